/*
 * Extends UserInfo with two more strings, subOpenId and vivoToken, each stored and returned as
 * given.
 */
package com.vivo.sdkplugin.account;

public class LoginResult extends UserInfo {

	protected String subOpenId;
	protected String vivoToken;

	public void setSubOpenId(String subOpenId)
	{
		this.subOpenId = subOpenId;
	}

	public String getSubOpenId()
	{
		return subOpenId;
	}

	public void setVivoToken(String vivoToken)
	{
		this.vivoToken = vivoToken;
	}

	public String getVivoToken()
	{
		return vivoToken;
	}
}

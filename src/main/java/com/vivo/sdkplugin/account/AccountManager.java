/*
 * Keeps this app's login sessions in memory as one lazily created instance. onRemoteLogin stores
 * sessions by openId and links the package to the current one, getSessionByPackage follows that
 * link, and onRemoteLogout drops only the link. init must run before onRemoteLogin, which reads
 * the package name from the stored context.
 */
package com.vivo.sdkplugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class AccountManager {
	private static AccountManager instance;
	
	/**
	 * Package name to the openId of its current session; a logout removes the package's entry.
	 */
	private HashMap<String, String> pkgToOpenId = new HashMap<>();
	/**
	 * Sessions by openId; nothing here removes entries, so a session stays reachable by openId
	 * after its package logs out.
	 */
	private HashMap<String, LoginResult> accountsByOpenId = new HashMap<>();
	
	private String currentUserId;
	private Context context;
	
	private AccountManager(){}

	public synchronized static AccountManager getInstance()
	{
		if(instance == null)
		{
			instance = new AccountManager();
		}
		return instance;
	}

	public synchronized LoginResult getSessionByOpenId(String openId)
	{
		return accountsByOpenId.get(openId);
	}

	public void setCurrentUserId(String userId)
	{
		this.currentUserId = userId;
	}

	public String getCurrentUserId()
	{
		return currentUserId;
	}

	public void init(Context context) {
		// Only the first call's context is kept, and it is the application context rather than the
		// caller's.
		if(this.context == null)
		{
			this.context = context.getApplicationContext();
		}
	}

	public synchronized void onRemoteLogin(String cliPkg, LoginResult current, LoginResult old)
	{
		LOG.i("UnionAccountManager", "sdk receive remote login，cliPkg = " + cliPkg + ", current = " + context.getPackageName());
		// Logins reported for any other package are ignored.
		if(context.getPackageName().equals(cliPkg))
		{
			synchronized(accountsByOpenId) {
				accountsByOpenId.put(current.getOpenId(), current);
				if(old != null)
				{
					accountsByOpenId.put(old.getOpenId(), old);
				}
			}
			pkgToOpenId.put(cliPkg, current.getOpenId());
		}
	}

	public synchronized void onRemoteLogout(String cliPkg, int userNo)
	{
		pkgToOpenId.remove(cliPkg);
	}

	public synchronized LoginResult getSessionByPackage(String callingPkg) 
	{
		LoginResult session = null;
		
		if(!TextUtils.isEmpty(callingPkg) && pkgToOpenId.size() > 0)
		{
			String openId = pkgToOpenId.get(callingPkg);
			if(!TextUtils.isEmpty(openId))
			{
				session = accountsByOpenId.get(openId);
			}
		}
		
		return session;
	}
	
	

}

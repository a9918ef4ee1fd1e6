/*
 * Holds an account's identity and credential fields and converts them to and from a string map
 * under fixed keys. fromMap and fillMap both skip empty values, so a round trip carries only
 * non-empty fields. The question list travels as one string with each item followed by "%;". The
 * resolved getters look up a parent session through AccountManager by parentOpenId and prefer its
 * name or token.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class UserInfo {

	protected String openId;
	protected String parentOpenId;
	protected String uuid;
	protected String userId;
	protected String authToken;
	protected String sk;
	protected String userName;
	protected String pwd;
	protected String nickName;
	protected String phoneNum;
	protected String email;
	protected ArrayList<String> questions;
	
	protected String opentoken;
	
	public void setOpenId(String openId)
	{
		this.openId = openId;
	}

	public String getOpenId()
	{
		return openId;
	}

	public String getOpentoken() {
		return opentoken;
	}

	public void setOpentoken(String opentoken) {
		this.opentoken = opentoken;
	}
	
	public void setParentOpenId(String parentOpenId)
	{
		this.parentOpenId = parentOpenId;
	}
	
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setAuthToken(String token)
	{
		this.authToken = token;
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * An empty sk is ignored, so the previous value is kept.
	 */
	public void setSk(String sk)
	{
		if(!TextUtils.isEmpty(sk))
		{
			this.sk =sk;
		}
	}
	
	public void setUserName(String uName)
	{
		this.userName = uName;
	}
	
	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}
	
	public void setNickName(String nName)
	{
		this.nickName = nName;
	}

	public String getNickname()
	{
		return nickName;
	}
	
	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setQuestions(ArrayList<String> questions)
	{
		this.questions = questions;
	}
	
	public String getParentOpenId() {
		return parentOpenId;
	}
	
	/**
	 * Copies only non-empty entries, leaving the object's other fields as they were, so a partial
	 * map can be layered over existing data. A null or empty map changes nothing; userInfo must
	 * not be null when the map has entries.
	 */
	public static void fromMap(Map<String, String> map, UserInfo userInfo)
	{
		if(map == null || map.size() <= 0)
			return;
		String key;
		
		key = "openId";
		String openId = map.get(key);
		if(!TextUtils.isEmpty(openId))
		{
			userInfo.setOpenId(openId);
		}
		
		key = "parentOpenId";
		String parentId = map.get(key);
		if(!TextUtils.isEmpty(parentId))
		{
			userInfo.setParentOpenId(parentId);
		}
		
		key = "uuid";
		String uuid = map.get(key);
		if(!TextUtils.isEmpty(uuid))
		{
			userInfo.setUuid(uuid);
		}
		
		key = "userId";
		String uId = map.get(key);
		if(!TextUtils.isEmpty(uId))
		{
			userInfo.setUserId(uId);
		}
		
		key = "authToken";
		String authToken = map.get(key);
		if(!TextUtils.isEmpty(authToken))
		{
			userInfo.setAuthToken(authToken);
		}
		
		key  = "sk";
		String sk = map.get(key);
		if(!TextUtils.isEmpty(sk))
		{
			userInfo.setSk(sk);
		}
		
		key  = "userName";
		String userName = map.get(key);
		if(!TextUtils.isEmpty(userName))
		{
			userInfo.setUserName(userName);
		}
		
		key  = "pwd";
		String pwd = map.get(key);
		if(!TextUtils.isEmpty(pwd))
		{
			userInfo.setPwd(pwd);
		}
		
		key  = "nickName";
		String nickName = map.get(key);
		if(!TextUtils.isEmpty(nickName))
		{
			userInfo.setNickName(nickName);
		}
		
		// The phone key is capitalized, matching the key fillMap writes.
		key  = "PhoneNum";
		String phoneNum = map.get(key);
		if(!TextUtils.isEmpty(phoneNum))
		{
			userInfo.setPhoneNum(phoneNum);
		}
		
		key  = "email";
		String email = map.get(key);
		if(!TextUtils.isEmpty(email))
		{
			userInfo.setEmail(email);
		}
		
		key  = "questions";
		String questions = map.get(key);
		if(!TextUtils.isEmpty(questions))
		{
			ArrayList<String> questionList = splitQuestions(questions);
			// A string made only of separators splits to an empty list, which is not stored, so
			// existing questions stay.
			if(questionList != null && questionList.size() > 0)
			{
				userInfo.setQuestions(questionList);
			}
		}
		
		key = "opentoken";
		String opentoken = map.get(key);
		if(!TextUtils.isEmpty(opentoken))
		{
			userInfo.setOpentoken(opentoken);
		}
		
	}
	
	/**
	 * Writes each non-empty field under the same keys fromMap reads, so fromMap on the filled map
	 * restores them. Keys already in the map are overwritten; null or empty fields leave existing
	 * entries untouched.
	 */
	protected void fillMap(Map<String, String> map)
	{
		if(!TextUtils.isEmpty(openId))
			map.put("openId", openId);
		
		if(!TextUtils.isEmpty(parentOpenId))
			map.put("parentOpenId", parentOpenId);
		
		if(!TextUtils.isEmpty(uuid))
			map.put("uuid", uuid);
		
		if(!TextUtils.isEmpty(userId))
			map.put("userId", userId);
		
		if(!TextUtils.isEmpty(this.authToken))
			map.put("authToken", this.authToken);
		
		if(!TextUtils.isEmpty(this.sk))
			map.put("sk", this.sk);
		
		if(!TextUtils.isEmpty(this.userName))
			map.put("userName", this.userName);
		
		if(!TextUtils.isEmpty(this.pwd))
			map.put("pwd", this.pwd);
		
		if(!TextUtils.isEmpty(this.nickName))
			map.put("nickName", this.nickName);
		
		if(!TextUtils.isEmpty(this.phoneNum))
			map.put("PhoneNum", this.phoneNum);
		
		if(!TextUtils.isEmpty(this.email))
			map.put("email", this.email);
		
		String questionStr = joinQuestions(this.questions);
		if(!TextUtils.isEmpty(questionStr))
		{
			map.put("questions", questionStr);
		}
		
		if(!TextUtils.isEmpty(this.opentoken))
			map.put("opentoken", this.opentoken);
	}
	
	/**
	 * Follows parentOpenId through AccountManager's stored sessions, recursing so a chain of
	 * parents yields the topmost found parent's name. It stops when no parentOpenId is set or no
	 * session is stored for it. When a parent is found its result is returned even if null.
	 */
	public String getResolvedUserName()
	{
		String name = userName;
		if(!TextUtils.isEmpty(parentOpenId))
		{
			UserInfo parentUser = AccountManager.getInstance().getSessionByOpenId(parentOpenId);
			if(parentUser != null)
			{
				name = parentUser.getResolvedUserName();
			}
		}
		return name;
	}
	
	/**
	 * Looks only one level up and takes the parent's own authToken, keeping this user's token when
	 * the parent is not stored or its token is empty.
	 */
	public String getResolvedAuthToken()
	{
		String token = authToken;
		if(!TextUtils.isEmpty(parentOpenId))
		{
			UserInfo parentUser = AccountManager.getInstance().getSessionByOpenId(parentOpenId);
			if(parentUser != null)
			{
				String parentToken  = parentUser.getAuthToken();
				
				if(!TextUtils.isEmpty(parentToken))
					token = parentToken;
			}
		}
		return token;
	}
	
	/**
	 * Appends each non-empty item followed by "%;", so ["a", "", "b"] becomes "a%;b%;". Returns
	 * null for a null or empty list, and an empty string when every item is empty.
	 */
	private static String joinQuestions(ArrayList<String> questions)
	{
		String questionStr = null;
		if(questions != null && questions.size() > 0)
		{
			StringBuilder str  = new StringBuilder();
			for(String item: questions)
			{
				if(!TextUtils.isEmpty(item))
				{
					str.append(item);
					str.append("%;");
				}
				
			}
			questionStr = str.toString();
		}
		
		return questionStr;
	}
	
	/**
	 * Inverse of joinQuestions: "a%;b%;" splits to ["a", "b"], and empty pieces from repeated
	 * separators are dropped.
	 */
	private static ArrayList<String> splitQuestions(String questions)
	{
		ArrayList<String> questionList = null; 
		
		if(!TextUtils.isEmpty(questions))
		{
			questionList = new ArrayList<String>();
			String[] strArgs = questions.split("%;");
			if(strArgs != null && strArgs.length > 0)
			{
				for(String item: strArgs)
				{
					if(!TextUtils.isEmpty(item))
						questionList.add(item);
				}
			}	
		}
		
		return questionList;
	}
}

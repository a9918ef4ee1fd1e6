/*
 * Sends one login event through EventReporter, built from a LoginResult and an app-wide context
 * that init sets.
 */
package com.vivo.sdkplugin.account;

import android.content.Context;

import com.vivo.unionsdk.report.EventReporter;

import java.util.HashMap;

public class LoginReporter {
	private static LoginReporter instance;

	private Context context;

	public synchronized static LoginReporter getInstance()
	{
		if(instance == null)
		{
			instance = new LoginReporter();
		}
		return instance;
	}

	public void init(Context context)
	{
		// Only the first context is kept, as its application context, so later init calls change
		// nothing.
		if(this.context == null)
		{
			this.context = context.getApplicationContext();
		}
	}

	// reports the account logged in on the web page
	public void report(int appType, LoginResult result, String tag)
	{
		// Before init, or with a null result, nothing is reported.
		if(context == null || result == null)
			return;
		HashMap<String, String> params = new HashMap<>();
		params.put("key", "196");
		// custom1 is 1 when getOpenId returns null and 0 otherwise.
		params.put("custom1", result.getOpenId() == null ? "1" : "0");
		EventReporter.reportWithTag(params, context, appType, context.getPackageName(), result.getOpentoken(), tag);
	}
}

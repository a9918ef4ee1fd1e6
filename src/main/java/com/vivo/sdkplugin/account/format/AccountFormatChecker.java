/*
 * Checks whether an account string has email or phone form; null or empty gives false.
 */
package com.vivo.sdkplugin.account.format;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountFormatChecker {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String account)
	{
		return !TextUtils.isEmpty(account) && EMAIL.matcher(account).matches();
	}

	// 11-digit mobile number
	public static boolean isPhone(String account)
	{
		return !TextUtils.isEmpty(account) && PHONE.matcher(account).matches();
	}
}

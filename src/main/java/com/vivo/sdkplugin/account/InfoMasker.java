/*
 * Masks an account name for display, picking a rule by whether AccountFormatChecker reports an
 * email, a phone number or neither.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import com.vivo.sdkplugin.account.format.AccountFormatChecker;

public class InfoMasker {
	public static String maskAccount(String userName)
	{
		if(TextUtils.isEmpty(userName))
			return "";
		if(AccountFormatChecker.isEmail(userName))
		{
			
			String[] emailParts = userName.split("@");
			int len = emailParts[0].length();
			if(len > 3)
			{
				// Keeps up to four leading characters and the last one, hiding at least two: local
				// part "abcdefgh" gives "abcd**h", "abcde" gives "ab**e".
				int pos = len - 3;
				if(pos > 4)
				{
					pos = 4;
				}
				userName = emailParts[0].substring(0, pos) + "**" + emailParts[0].substring(emailParts[0].length() - 1) + "@" + emailParts[1];
			}
		}
		else if(AccountFormatChecker.isPhone(userName))
		{
			// Keeps the first three characters and everything from index 7 on.
			userName = userName.substring(0, 3) + "****" + userName.substring(7);
		}
		else
		{
			int len = userName.length();
			if(len > 3)
			{
				int pos  = len -3;
				if(pos > 4)
				{
					pos = 4;
				}
				userName = userName.substring(0, pos) + "**" + userName.substring(userName.length() - 1);
			}
			else if(len == 3)
			{
				userName = userName.substring(0, 1) + "*" + userName.substring(userName.length() - 1);
			}
			else if(len ==2)
			{
				userName = userName.substring(0, 1) + "*";
			}
		}
		
		return userName;
		
	}
}

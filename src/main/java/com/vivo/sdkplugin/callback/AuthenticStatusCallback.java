/*
 * Handles the reply for command 50202 by parsing the authentication result code and storing it in
 * SdkSession.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.utils.LOG;

public class AuthenticStatusCallback extends Callback {
	public AuthenticStatusCallback() {
		super(50202);
	}

	@Override
	protected void doExec(Context context, boolean success) {
		// Nothing is stored when the call failed.
		if (success) {
			int authenticResult = 103;
			try {
				String origin = getParam("authenticOriginCode");
				String result = getParam("authenticResultCode");
				LOG.d("Authentic.QueryAuthenticStatusCallback", "doExec: origin = " + origin + "; result = " + result);
				authenticResult = Integer.valueOf(result);
			} catch (Exception e) {
				// A missing or non-numeric result code makes Integer.valueOf throw, so 104 is
				// stored; the finally block stores whichever value was reached.
				authenticResult = 104;
				LOG.e("Authentic.QueryAuthenticStatusCallback", "parser result is error. " + e);
			} finally {
				SdkSession.getInstance().setAuthenticResult(authenticResult);
			}
		}
	}
}

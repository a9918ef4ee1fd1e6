/*
 * Shows a long toast with the given text on the UI thread when asked, logging every call first.
 * One shared instance is created under a lock.
 */
package com.vivo.sdkplugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

public class AntiAddictionManager {
	private static AntiAddictionManager instance;

	public synchronized static AntiAddictionManager getInstance()
	{
		if(instance == null)
		{
			instance = new AntiAddictionManager();
		}
		return instance;
	}

	// the page tells the play-time limit; the warning is shown to the player when asked
	public void handleAntiAddiction(final Context context, final String extInfo, boolean showWarning)
	{
		LOG.i("AntiAddictionManager", "handleAntiAddiction, showWarning = " + showWarning + ", extInfo = " + extInfo);
		// Nothing is shown unless showWarning is true and extInfo has text; null or empty text is
		// ignored even when showWarning is set.
		if(!showWarning || TextUtils.isEmpty(extInfo))
			return;
		// Posting to the UI thread lets callers on any thread ask for the toast.
		ThreadUtils.runOnUiThread(new SafetyTask() {
			@Override
			public void doTask() {
				Toast.makeText(context, extInfo, Toast.LENGTH_LONG).show();
			}
		});
	}
}

/*
 * Asks the Huawei app market's content provider for the install channel of a package. It returns
 * the first column of the first row, or null.
 */
package com.gartavia.toufang;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class JuHeHuaWeiChannelTool {

    // The Huawei app market's provider of the install channel of a package
    private static final Uri CHANNEL_URI = Uri.parse("content://com.huawei.appmarket.channel/channel");

    public static String getChannelId(Context context, String pkg) {
        Cursor cursor = null;
        try {
            // The package goes in the selection arguments with no selection text; a missing
            // provider, an empty result or an exception all give null.
            cursor = context.getContentResolver().query(CHANNEL_URI, null, null, new String[]{pkg}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d("kxd", "huawei channel " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

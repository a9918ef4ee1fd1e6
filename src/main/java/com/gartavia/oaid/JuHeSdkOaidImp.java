/*
 * A single instance queries the content provider on its first getInstance call and caches the
 * first column of the first row. Later calls return the cached text even when they pass a
 * different context.
 */
package com.gartavia.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

// The device's OAID from the system id provider, read once; "" when the device gives none
public class JuHeSdkOaidImp {

    private static final Uri OAID_URI = Uri.parse("content://oaid.provider/oaid");
    private static JuHeSdkOaidImp instance;
    private final String oaid;

    private JuHeSdkOaidImp(Context context) {
        String value = null;
        Cursor cursor = null;
        try {
            // A missing provider, an empty cursor or any exception leaves value null, which is
            // then stored as empty.
            cursor = context.getContentResolver().query(OAID_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d("kxd", "oaid " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        oaid = value == null ? "" : value;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first call
     * uses its context.
     */
    public static synchronized JuHeSdkOaidImp getInstance(Context context) {
        if (instance == null) {
            instance = new JuHeSdkOaidImp(context);
        }
        return instance;
    }

    public String getOaid() {
        return oaid;
    }
}

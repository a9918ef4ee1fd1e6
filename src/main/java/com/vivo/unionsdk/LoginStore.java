/*
 * Saves a user id to private preferences through a lazily created singleton.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the id of the last logged-in user.
 */
public class LoginStore {
    private static LoginStore instance;

    private final Context context;

    private LoginStore(Context context) {
        // Keeps the application context, so the singleton holds no activity; the first caller's
        // context is used for good.
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginStore getInstance(Context context) {
        if (instance == null) {
            instance = new LoginStore(context);
        }
        return instance;
    }

    public void save(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // commit writes synchronously on the calling thread; null or empty ids return early, so a
        // stored id is never replaced by an empty one.
        context.getSharedPreferences("vivo_union_login", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
    }
}

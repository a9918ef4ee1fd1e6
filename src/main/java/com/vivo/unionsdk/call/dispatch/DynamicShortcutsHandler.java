/*
 * Adds or removes the game's launch shortcut through ShortcutManager, as the call's visibility
 * param asks, then reads back the dynamic shortcuts to report status 1 when the shortcut is listed
 * and 0 when it is not, or -1 on any exception. The call is answered in every case.
 */
package com.vivo.unionsdk.call.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.Collections;
import java.util.HashMap;

/**
 * 显示或移除启动游戏的动态快捷方式, status 为操作后的实际状态
 */
public class DynamicShortcutsHandler extends CallHandler {

    /**
     * One fixed id, so a second add updates the same shortcut and removal targets only this one.
     */
    private static final String SHORTCUT_ID = "vivo_union_game";

    @Override
    public void handle(SdkCall call) {
        HashMap<String, String> results = new HashMap<>();
        try {
            Context context = call.getContext();
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // false is the fallback value given to stringToBoolean; a false visibility removes the
            // shortcut.
            if (Helpers.stringToBoolean(call.getParam("visibility"), false)) {
                // Launch intent of this app's own package, so the shortcut opens the game's main
                // entry.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                        .setShortLabel(label).setIntent(launch).build();
                manager.addDynamicShortcuts(Collections.singletonList(shortcut));
            } else {
                manager.removeDynamicShortcuts(Collections.singletonList(SHORTCUT_ID));
            }
            // Status comes from the manager's list after the change, not from the request; e.g.
            // visibility true with the id listed gives 1.
            boolean shown = false;
            for (ShortcutInfo info : manager.getDynamicShortcuts()) {
                shown |= SHORTCUT_ID.equals(info.getId());
            }
            results.put("status", shown ? "1" : "0");
        } catch (Exception e) {
            LOG.e("DynamicShortcutsHandler", "handle", e);
            results.put("status", "-1");
        }
        // Outside the try, so the caller gets an answer on both paths.
        call.answer(results);
    }
}

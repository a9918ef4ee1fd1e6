/*
 * Measures the display cutout of an activity's window and sends its size in pixels to a Unity
 * object. The message is JSON with a resultCode and a data object holding width and height, sent
 * with UnitySendMessage to the given object and method names.
 */
package com.nordevik.android.platform;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.nordevik.android.platform.utils.SDKUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNotchSize {

    /**
     * 获取刘海屏大小并回调给Unity
     */
    public void GetAndroidNotchSize(Activity activity, String gameObject, String method) {
        int width = 0;
        int height = 0;
        // Cutout insets exist only on API 28 and later; older devices report 0x0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null while the decor view is not attached, which also leads
            // to 0x0.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                // Width and height are separate maxima over all rects, so cutouts of 80x40 and
                // 30x90 report 80x90, a box no single cutout has.
                for (Rect rect : cutout.getBoundingRects()) {
                    width = Math.max(width, rect.width());
                    height = Math.max(height, rect.height());
                }
            }
        }
        SDKUtils.LogInfo("notch size: " + width + "x" + height);
        try {
            JSONObject size = new JSONObject();
            size.put("width", width);
            size.put("height", height);
            JSONObject json = new JSONObject();
            json.put("resultCode", MainActivity.CODE_NOTCH_SIZE);
            json.put("data", size);
            UnityPlayer.UnitySendMessage(gameObject, method, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the Android support library's ActivityCompat (not served by any registry): hands on to
// the framework's own Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

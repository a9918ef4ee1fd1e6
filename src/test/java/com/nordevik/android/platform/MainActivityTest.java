/*
 * Robolectric tests of MainActivity's Unity-facing actions other than login and pay: init, the
 * channel label, box launch, game centre and age notice, notch size, gallery pick, runtime
 * permissions, lifecycle forwarding and exit. The helpers reach private state by reflection.
 * client reads the client SdkInitManager has loaded, and containerCalls swaps JuHeSdk's container
 * for a recording proxy for the length of one body. ageNotice looks for a TextView among the
 * activity's content views. ShellAccountRoleTest reuses client and containerCalls.
 */
package com.nordevik.android.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartavia.container.IContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.dynamic.client.internal.LocalSdkClient;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.sdk.init.SdkInitManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The vivo client SdkInitManager loaded (null while loading). */
    static LocalSdkClient client(SdkInitManager manager) throws Exception {
        // sdkClient is private, so it is read by reflection on the exact field name.
        Field f = SdkInitManager.class.getDeclaredField("sdkClient");
        f.setAccessible(true);
        return (LocalSdkClient) f.get(manager);
    }

    /** Runs body with JuHeSdk's container wrapped so that the container methods reached are recorded. */
    static List<String> containerCalls(Body body) throws Exception {
        List<String> calls = new ArrayList<>();
        Field f = JuHeSdk.class.getDeclaredField("container");
        f.setAccessible(true);
        IContainer real = (IContainer) f.get(JuHeSdk.getInstance());
        // Every container method goes through this dynamic proxy. It records the method's name
        // first and then invokes the same method on the real container with the same arguments, so
        // the container's behaviour is unchanged while the body runs.
        f.set(JuHeSdk.getInstance(), Proxy.newProxyInstance(IContainer.class.getClassLoader(),
                new Class<?>[] {IContainer.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return m.invoke(real, a);
                }));
        // The finally block puts the real container back even when the body throws, so later tests
        // never see the proxy.
        try {
            body.run();
        } finally {
            f.set(JuHeSdk.getInstance(), real);
        }
        // Names are kept in call order and with duplicates, so a test can assert an exact sequence
        // such as a single call.
        return calls;
    }

    interface Body {
        void run() throws Exception;
    }

    /**
     * This returns the data object of the reply carrying that code.
     */
    static JSONObject value(int code) throws Exception {
        return Game.reply(code).getJSONObject("data");
    }

    /**
     * Only direct children of the content view are checked, and the first TextView found decides
     * the result.
     */
    static boolean ageNotice(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initRepliesSuccessOnceInitDone() throws Exception {
        MainActivity activity = Game.start();
        Game.action(activity, "init");
        assertEquals(MainActivity.CODE_INIT_SUCCESS, Game.reply(MainActivity.CODE_INIT_SUCCESS).getInt("resultCode"));
    }

    @Test
    public void initBeforeSuccessReplies2ThenTheSuccessReplies1() throws Exception {
        Game.start();
        // Clearing the messages makes the reply count below include only this new activity's
        // replies.
        UnityPlayer.messages.clear();
        // The activity is built without setup, so init arrives before it has been created.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Game.action(controller.get(), "init");
        // Exactly one reply is expected at this point, CODE_INIT_FAILED; the success reply must
        // come later, as the second message, once setup has run.
        assertEquals(1, Game.replies().size());
        Game.reply(MainActivity.CODE_INIT_FAILED);
        controller.setup();
        Game.settle();
        assertEquals(MainActivity.CODE_INIT_SUCCESS, Game.replies().get(1).getInt("resultCode"));
    }

    @Test
    public void vivoCallBeforeClientLoadedIsDeliveredOnceLoaded() throws Exception {
        MainActivity game = Game.start();
        // The private constructor gives a manager of its own, so the client loaded for the game is
        // not reused and the call really comes before loading.
        Constructor<SdkInitManager> fresh = SdkInitManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        SdkInitManager manager = fresh.newInstance();
        manager.init(game, "105", new VivoConfigInfo(false));
        VivoRoleInfo role = new VivoRoleInfo("q1", "1", "Q", "1", "S1");
        // The role is reported through the proxy client before the real client exists.
        manager.getProxyClient().reportRoleInfo(role);
        // The client is still unloaded straight after init, which proves the role report above was
        // held rather than delivered.
        assertNull(client(manager));
        for (int i = 0; i < 40 && client(manager) == null; i++) {
            Game.settle();
        }
        // After loading, the client should hold the very same VivoRoleInfo object that was
        // reported, not a copy.
        assertSame(role, client(manager).getRoleInfo());
    }

    @Test
    public void channelLabelReplies666WithTheLabel() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "channelLabel");
        assertEquals("vivo", value(MainActivity.CODE_CHANNEL_LABEL).getString("value"));
        assertEquals("vivo", game.getChannelLabel());
    }

    @Test
    public void boxLaunchReplies667True() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "39_667");
        // A normal launch answers false.
        assertFalse(value(MainActivity.CODE_IS_39_667).getBoolean("value"));
        // A launch whose intent sets EXTRA_FROM_BOX to true should answer true.
        MainActivity box = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(JuHeSdk.EXTRA_FROM_BOX, true)).setup().get();
        Game.action(box, "39_667");
        assertTrue(value(MainActivity.CODE_IS_39_667).getBoolean("value"));
    }

    @Test
    public void gameCentreAgeNoticeAndActiveConfig() throws Exception {
        MainActivity game = Game.start();
        // The 39_668 action should reach the container exactly once, through
        // doChannelShowGameCenter and no other method.
        assertEquals(Arrays.asList("doChannelShowGameCenter"), containerCalls(() -> Game.action(game, "39_668")));
        assertTrue(value(MainActivity.CODE_39_668).getBoolean("value"));
        // Clearing the messages lets the later reply lookups see only replies sent after this
        // point.
        UnityPlayer.messages.clear();
        // The age notice is expected on screen before 39_669 and gone after it.
        assertTrue(ageNotice(game));
        Game.action(game, "39_669");
        assertFalse(ageNotice(game));
        Game.reply(MainActivity.CODE_39_669);
        Game.action(game, "39_700");
        // The reply value is a JSON string, parsed again here to read data.package_id.
        JSONObject config = new JSONObject(value(MainActivity.CODE_39_700).getString("value"));
        assertEquals("20001", config.getJSONObject("data").getString("package_id"));
    }

    @Test
    public void notchSizeRepliesCutoutSize() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "notchsize");
        JSONObject size = value(MainActivity.CODE_NOTCH_SIZE);
        // Width and height are both expected to be 0 here.
        assertEquals(0, size.getInt("width"));
        assertEquals(0, size.getInt("height"));
    }

    @Test
    public void galleryPickRepliesImagePath() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "OpenGallery");
        // The gallery action should start an ACTION_PICK intent for a result.
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A file URI is fed back as the picked image; the reply's imagePath is expected to be its
        // path part, /sdcard/DCIM/a.jpg.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        Game.settle();
        assertEquals("/sdcard/DCIM/a.jpg", value(MainActivity.CODE_PHOTO_PATH).getString("imagePath"));
    }

    @Test
    public void permissionsGrantHeldRequestRestAndHandResultOn() throws Exception {
        MainActivity game = Game.start();
        // CAMERA is already granted, so only RECORD_AUDIO should be requested.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] granted = {0};
        game.requestRuntimePermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                () -> granted[0]++);
        // The callback must wait for the permission result.
        assertEquals(0, granted[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The grant result 0 equals PackageManager.PERMISSION_GRANTED. The result should reach the
        // container once and then run the callback once.
        List<String> calls = containerCalls(() -> game.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[] {0}));
        assertEquals(Arrays.asList("onRequestPermissionsResult"), calls);
        assertEquals(1, granted[0]);
    }

    @Test
    public void lifecycleReachesTheContainer() throws Exception {
        Game.start();
        List<String> calls = containerCalls(() -> {
            // The proxy is already in place when the activity is built, so onCreate, onStart and
            // onResume are recorded too.
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            c.pause().stop().restart().newIntent(new Intent());
            // The request code 9 and null data are arbitrary; only the forwarding is checked.
            shadowOf(c.get()).callOnActivityResult(9, Activity.RESULT_OK, null);
            c.get().onBackPressed();
            c.pause().stop().destroy();
        });
        List<String> missing = new ArrayList<>(Arrays.asList("onCreate", "onStart", "onResume", "onPause",
                "onStop", "onRestart", "onNewIntent", "onActivityResult", "onBackPressed", "onDestroy"));
        // removeAll drops every name that was seen, so only presence is checked, not order or
        // count.
        missing.removeAll(calls);
        assertEquals("container not reached", new ArrayList<>(), missing);
    }

    @Test
    public void exitShowsVivoDialogAndCancelKeepsPlaying() throws Exception {
        MainActivity game = Game.start();
        Game.action(game, "exit");
        // The exit action should show an AlertDialog, whose positive button is checked by its
        // label.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Pressing the negative button should close the dialog and leave the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.settle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }
}

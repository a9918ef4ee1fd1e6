package com.vivo.unionsdk.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkCallAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();

    @Test
    public void dynamicShortcutFollowsVisibility() {
        // The status reaches the callback before the call returns: 1 when shown, 0 when hidden.
        SdkCallAdapter.setDynamicShortcuts(app, true, status -> got.add("shown " + status));
        SdkCallAdapter.setDynamicShortcuts(app, false, status -> got.add("hidden " + status));
        assertEquals(Arrays.asList("shown 1", "hidden 0"), got);
    }

    @Test
    public void notifiedTaskReachesRegisteredCallbackUnlessInvalid() {
        SdkCallAdapter.registerGameTaskCallback(app, new GameTaskCallback() {
            public void onGameTaskStart(String taskId) {
                got.add("start " + taskId);
            }

            public void onGameTaskFail(String taskId, int reason) {
                got.add("fail " + taskId + " " + reason);
            }

            public void onGameTaskEnd(String taskId, int reason) {
                got.add("end " + taskId + " " + reason);
            }
        });
        SdkCallAdapter.notifyGameTask(app, new GameTaskInfo("t1", "1", "start"));
        GameTaskInfo failed = new GameTaskInfo("t1", "1", "fail");
        // A fail's reason is read from the "reason" extra param.
        failed.setExtraParams(Collections.singletonMap("reason", "5"));
        SdkCallAdapter.notifyGameTask(app, failed);
        // Type "3" with no remind times is dropped.
        SdkCallAdapter.notifyGameTask(app, new GameTaskInfo("t2", "3", "end"));
        // An empty action is dropped.
        SdkCallAdapter.notifyGameTask(app, new GameTaskInfo("t3", "1", ""));
        GameTaskInfo offline = new GameTaskInfo("t4", "3", "end");
        offline.setRemindTimes(new long[]{60, 120});
        SdkCallAdapter.notifyGameTask(app, offline);
        // Only valid tasks arrive, and an end without a reason reports 0.
        assertEquals(Arrays.asList("start t1", "fail t1 5", "end t4 0"), got);
    }

    @Test
    public void faceVerifyResultIsTheSessionsOr2() {
        long[] result = new long[2];
        SdkSession.getInstance().clearSession();
        // With a cleared session, nothing has been recorded, so the code is 2.
        SdkCallAdapter.queryFaceVerifyResult(app, (code, time) -> result[0] = code);
        assertEquals(2, result[0]);
        // The reported time is taken at or after this moment.
        long before = System.currentTimeMillis();
        SdkSession.getInstance().setFaceVerifyResult(0);
        SdkCallAdapter.queryFaceVerifyResult(app, (code, time) -> {
            result[0] = code;
            result[1] = time;
        });
        assertEquals(0, result[0]);
        assertTrue(result[1] >= before);
    }
}

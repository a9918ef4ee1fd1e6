/*
 * Exposes SDK features as named SdkCall requests and converts the string map each result delivers
 * into typed callback arguments. Each method builds an SdkCallback that parses the fields it needs
 * with fixed defaults, attaches the context and any parameters, then calls call(). notifyGameTask
 * checks its input first and sends nothing when a check fails.
 */
package com.vivo.unionsdk.sdk.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkCallAdapter {
    /**
     * 查询用户实名状态
     *
     * @param callback 回调实名结果
     */
    public static void queryRealNameInfo(final Activity activity, final VivoRealNameInfoCallback callback) {
        SdkCallback sdkCallback = new SdkCallback() {
            @Override
            public void onSdkResult(Map<String, String> results) {
                // A missing or unparseable success counts as failure; on success a missing
                // isRealName reports false and a missing age reports 0.
                if (Helpers.stringToBoolean(results.get("success"), false)) {
                    boolean isRealName = Helpers.stringToBoolean(results.get("isRealName"), false);
                    int age = Helpers.stringToInt(results.get("age"), 0);
                    // The callback must be non-null; unlike the other methods in this class it is
                    // used without a null check.
                    callback.onGetRealNameInfoSucc(isRealName, age);
                } else {
                    callback.onGetRealNameInfoFailed();
                }
            }
        };

        SdkCall call = SdkCall.newCall("getRealNameInfo").withContext(activity).setCallback(sdkCallback);
        call.call();
    }

    /**
     * 设置动态快捷方式的可见性
     */
    public static void setDynamicShortcuts(Context context, boolean visibility, final DynamicShortcutsCallback callback) {
        SdkCallback sdkCallback = new SdkCallback() {
            @Override
            public void onSdkResult(Map<String, String> results) {
                // A missing or non-numeric status is passed on as 0.
                int status = Helpers.stringToInt(results.get("status"), 0);
                if (callback != null) {
                    callback.onDynamicShortcutsStatus(status);
                }
            }
        };

        // visibility is sent as the string "true" or "false".
        SdkCall call = SdkCall.newCall("setDynamicShortcuts").withContext(context).setCallback(sdkCallback).addParam("visibility", String.valueOf(visibility));
        call.call();
    }

    /**
     * 接入方调用本方法来注册任务状态回调接口
     */
    public static void registerGameTaskCallback(Context context, final GameTaskCallback callback) {
        SdkCallback sdkCallback = new SdkCallback() {
            @Override
            public void onSdkResult(Map<String, String> results) {
                String gameTaskStatus = results.get("gameTaskStatus");
                String taskId = results.get("taskId");
                // Only the three status strings below are dispatched; a missing or other
                // gameTaskStatus is ignored, and reason (default 0) is not passed to
                // onGameTaskStart.
                int reason = Helpers.stringToInt(results.get("reason"), 0);
                if(callback!=null) {
                    if (TextUtils.equals(gameTaskStatus, "onGameTaskStart")) {
                        callback.onGameTaskStart(taskId);
                    } else if (TextUtils.equals(gameTaskStatus, "onGameTaskFail")) {
                        callback.onGameTaskFail(taskId, reason);
                    } else if (TextUtils.equals(gameTaskStatus, "onGameTaskEnd")) {
                        callback.onGameTaskEnd(taskId, reason);
                    }
                }
            }
        };

        SdkCall call = SdkCall.newCall("registerGameTaskCallback").withContext(context).setCallback(sdkCallback);
        call.call();
    }

    /**
     * 接入方通知游戏任务的状态
     */
    public static void notifyGameTask(Context context, GameTaskInfo info) {
        // Checks run in order: null info, empty id, type and status, then for type "3" a
        // remindTimes array that must be non-null with at most 20 entries. Example: a type "3"
        // info with 21 remind times is rejected, while a type "1" info with null remindTimes
        // passes and sends an empty string.
        if(info == null){
            LOG.e("SdkCallAdapter", "onGameTaskNotify error: info is null");
            return;
        }else if(TextUtils.isEmpty(info.getId())){
            LOG.e("SdkCallAdapter", "onGameTaskNotify error: id is empty");
            return;
        }else if(TextUtils.isEmpty(info.getType())){
            LOG.e("SdkCallAdapter", "onGameTaskNotify error: type is empty");
            return;
        }else if(TextUtils.isEmpty(info.getStatus())){
            LOG.e("SdkCallAdapter", "onGameTaskNotify error: status is empty");
            return;
        }else if("3".equals(info.getType())){
            if(info.getRemindTimes() == null){
                LOG.e("SdkCallAdapter", "onGameTaskNotify offline notify error: remindTimes is null");
                return;
            }else if(info.getRemindTimes().length > 20){
                LOG.e("SdkCallAdapter", "onGameTaskNotify offline notify error: remindTimes is more than 20");
                return;
            }
        }
        try{
            // A null or empty remindTimes array and a null or empty extraParams map are both sent
            // as an empty string, not as "[]" or "{}".
            SdkCall call = SdkCall.newCall("onGameTaskNotify").withContext(context)
                    .addParam("id", info.getId())
                    .addParam("type", info.getType())
                    .addParam("status", info.getStatus())
                    .addParam("progress", String.valueOf(info.getProgress()))
                    .addParam("currentPart", String.valueOf(info.getCurrentPart()))
                    .addParam("totalPart", String.valueOf(info.getTotalPart()))
                    .addParam("leftTime", String.valueOf(info.getLeftTime()))
                    .addParam("remindTimes", (info.getRemindTimes() != null && info.getRemindTimes().length > 0? new JSONArray(info.getRemindTimes()).toString(): ""))
                    .addParam("extraParams", (info.getExtraParams() != null && !info.getExtraParams().isEmpty()? new JSONObject(info.getExtraParams()).toString(): ""));

            call.call();
        } catch (Exception e) {
            // JSON conversion errors and errors from building or sending the call are logged here
            // rather than thrown to the caller.
            LOG.e("SdkCallAdapter", "onGameTaskNotify", e);
        }
    }

    /**
     * 查询人脸识别结果
     */
    public static void queryFaceVerifyResult(Context context, final FaceVerifyCallback callback) {
        try {
            SdkCallback sdkCallback = new SdkCallback() {
                @Override
                public void onSdkResult(Map<String, String> results) {
                    String retCodeStr = results.get("retCode");
                    String timeStr = results.get("time");
                    long time = 0;
                    // Defaults: time stays 0 and resultCode stays 2 when the field is missing or
                    // does not parse; for example retCode "abc" is logged and reported as 2.
                    int resultCode = 2;
                    if (timeStr != null) {
                        try {
                            time = Long.parseLong(timeStr);
                        } catch(Exception e2) {
                            LOG.e("SdkCallAdapter", "onSdkResult", e2);
                        }
                    }
                    if (retCodeStr != null) {
                        try {
                            resultCode = Integer.parseInt(retCodeStr);
                        } catch(Exception e3) {
                            LOG.e("SdkCallAdapter", "onSdkResult", e3);
                        }
                    }
                    if(callback!=null){
                        callback.onGetFaceVerifyResult(resultCode, time);
                    }
                }
            };

            SdkCall call = SdkCall.newCall("queryFaceVerifyResult").withContext(context).setCallback(sdkCallback);
            call.call();
        } catch (Exception e) {
            // Exceptions from building or sending the call are logged, not rethrown.
            LOG.e("SdkCallAdapter", "queryFaceVerifyResult", e);
        }
    }
}

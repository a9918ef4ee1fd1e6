/*
 * Turns a game task status call into one result and answers every call currently held in
 * GameTaskRegisterHandler.registered with its own copy. start and end map to their events,
 * ignoring case; any other or missing status counts as a failure. The reason comes from the extra
 * params JSON. The notifying call itself is not answered here.
 */
package com.vivo.unionsdk.call.dispatch;

import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GameTaskNotifyHandler extends CallHandler {

    @Override
    public void handle(SdkCall call) {
        String status = call.getParam("status");
        HashMap<String, String> results = new HashMap<>();
        results.put("taskId", call.getParam("id"));
        if ("start".equalsIgnoreCase(status)) {
            results.put("gameTaskStatus", "onGameTaskStart");
        } else if ("end".equalsIgnoreCase(status)) {
            results.put("gameTaskStatus", "onGameTaskEnd");
        } else {
            results.put("gameTaskStatus", "onGameTaskFail");
        }
        results.put("reason", String.valueOf(readReason(call.getParam("extraParams"))));
        LOG.d("GameTaskNotifyHandler", "notify " + results + " to " + GameTaskRegisterHandler.registered.size());
        // Iterates a snapshot so changes to the registered list during answers cannot break the
        // loop; each receiver gets a fresh map so one's changes don't reach another.
        for (SdkCall registered : new ArrayList<>(GameTaskRegisterHandler.registered)) {
            registered.answer(new HashMap<>(results));
        }
    }

    // the reason is the "reason" entry of the task's extra params, 0 when absent
    private int readReason(String extraParams) {
        try {
            // e.g. {"reason":"3"} gives 3; malformed JSON throws and falls through to 0.
            return Helpers.stringToInt(new JSONObject(extraParams).optString("reason"), 0);
        } catch (Exception e) {
            return 0;
        }
    }
}

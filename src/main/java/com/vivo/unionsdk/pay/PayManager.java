/*
 * Drives one pay at a time. pay stores the request and callback, then opens the pay web page with
 * the order fields as URL parameters. The pay ends once, either through onPayResult or when
 * resumePay finds no pay page still open. finish clears the pending callback so later results are
 * ignored, stores orders with code 0 in SharedPreferences keyed by transaction number, and calls
 * back on the UI thread. Stored orders stay until completeOrders removes them, and queryMissOrders
 * hands those for an openId to the registered handler. init must run before any order is stored or
 * read.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.unionsdk.lifecycle.WebManager;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;
import com.vivo.unionsdk.web.WebCookieUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one pay at a time on the pay page and keeps the paid orders until the game confirms them.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static final String PAY_URL = "https://pay.portal.example/union/pay";
    /**
     * Code sent to the pay callback when the page is left without a result.
     */
    private static final int PAY_UNPAID = -1;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PayManager instance;

    private Context context;
    private String openId;
    private VivoPayInfo payInfo;
    private VivoPayCallback payCallback;
    /**
     * Counts the pay pages opened for the current pay: set to 0 in pay, raised by each openPayPage
     * and lowered by resumePay.
     */
    private int openPages;
    private MissOrderEventHandler missOrderHandler;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton never
        // holds an activity.
        this.context = context.getApplicationContext();
    }

    public void onAccountLogin(String data) {
        // Tags the orders recorded afterwards; it keeps its value until the next login.
        openId = WebCookieUtil.parseUserInfo(data).getOpenId();
    }

    public void setMissOrderHandler(MissOrderEventHandler handler) {
        this.missOrderHandler = handler;
    }

    /**
     * A new pay replaces any pending request and callback, and the old callback is never called.
     */
    public void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        payCallback = callback;
        openPages = 0;
        EventReporter.reportPayInfo(activity.getApplicationContext(), info);
        openPayPage(activity);
    }

    private void openPayPage(Activity activity) {
        // Extra params go in first so the named fields below override keys that match; empty or
        // null named fields are left out.
        HashMap<String, String> params = new HashMap<>(payInfo.getExtParams());
        putParam(params, "appId", payInfo.getAppId());
        putParam(params, "cpOrderNumber", payInfo.getCpOrderNo());
        putParam(params, "orderAmount", payInfo.getOrderAmount());
        putParam(params, "productName", payInfo.getProductName());
        putParam(params, "productDesc", payInfo.getProductDesc());
        putParam(params, "vivoSignature", payInfo.getVivoSignature());
        putParam(params, "extuid", payInfo.getExtUid());
        putParam(params, "notifyUrl", payInfo.getNotifyUrl());
        putParam(params, "expireTime", payInfo.getExpireTime());
        putParam(params, "extInfo", payInfo.getExtInfo());
        // Counted before the page opens so that resumePay balances it. For example, pay followed
        // by one restartPay gives 2, and the pay ends unpaid only after the second resumePay.
        openPages++;
        WebManager.getInstance().openWebPage(activity, UrlHelpers.appendParams(PAY_URL, params), 1);
    }

    private static void putParam(HashMap<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public boolean isPayPending() {
        // True from pay until finish runs, because finish nulls the callback.
        return payCallback != null;
    }

    public void onPayResult(int code, String transNo, String cpOrder) {
        LOG.i(TAG, "onPayResult, code = " + code + ", transNo = " + transNo + ", cpOrder = " + cpOrder);
        finish(code, transNo, cpOrder);
    }

    public void restartPay(Activity activity) {
        // Ignored once the pay has finished, so a late restart opens no page.
        if (isPayPending()) {
            openPayPage(activity);
        }
    }

    // the pay page was left: the pay ends unpaid once no pay page is open
    public void resumePay(Activity activity) {
        openPages--;
        // Values below zero from extra calls also count as closed; once the pay has finished,
        // finish ignores them.
        if (openPages <= 0) {
            LOG.i(TAG, "resumePay, pay page closed without result");
            finish(PAY_UNPAID, null, null);
        }
    }

    /**
     * Synchronized so the callback is taken and cleared once; a second result from onPayResult or
     * resumePay finds null and returns.
     */
    private synchronized void finish(final int code, String transNo, String cpOrder) {
        final VivoPayCallback callback = payCallback;
        if (callback == null) {
            return;
        }
        payCallback = null;
        // Empty values from the page fall back to the request: cpOrder to its order number and
        // transNo to the request's transNo, while the price is always the requested amount.
        final OrderResultInfo result = new OrderResultInfo(TextUtils.isEmpty(cpOrder) ? payInfo.getCpOrderNo() : cpOrder,
                TextUtils.isEmpty(transNo) ? payInfo.getTransNo() : transNo, payInfo.getOrderAmount());
        // Only code 0 is stored, as a paid order waiting for the game to confirm it.
        if (code == 0) {
            recordOrder(result);
        }
        // The result is built and stored on the caller's thread; only the callback itself runs on
        // the UI thread.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                callback.onVivoPayResult(code, result);
            }
        });
    }

    private SharedPreferences orders() {
        // One private preferences file holds all stored orders, one entry per transaction number.
        return context.getSharedPreferences("vivo_union_orders", Context.MODE_PRIVATE);
    }

    private void recordOrder(OrderResultInfo order) {
        try {
            JSONObject json = new JSONObject();
            // A null openId is stored as empty, matching how queryMissOrders compares a null
            // openId.
            json.put("openId", openId == null ? "" : openId);
            json.put("cpOrderNumber", order.getCpOrderNumber());
            json.put("transNo", order.getTransNo());
            json.put("productPrice", order.getProductPrice());
            // commit writes synchronously, and a second order with the same transNo overwrites the
            // first.
            orders().edit().putString(String.valueOf(order.getTransNo()), json.toString()).commit();
        } catch (JSONException e) {
            // A JSON failure is only logged, so finish still posts the pay callback.
            LOG.e(TAG, "recordOrder", e);
        }
    }

    /**
     * Removes every listed key in a single commit; numbers that were never recorded have no entry
     * to remove.
     */
    public void completeOrders(List<String> transNos) {
        SharedPreferences.Editor editor = orders().edit();
        for (String transNo : transNos) {
            editor.remove(String.valueOf(transNo));
        }
        editor.commit();
    }

    public void queryMissOrders(String openId) {
        List<OrderResultInfo> missed = new ArrayList<>();
        // Reads every stored entry and keeps those whose openId matches. For example, orders
        // recorded before any login have an empty openId and match a query with a null or empty
        // openId.
        for (Object value : orders().getAll().values()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(value));
                if (TextUtils.equals(json.optString("openId"), openId == null ? "" : openId)) {
                    missed.add(new OrderResultInfo(json.optString("cpOrderNumber"), json.optString("transNo"),
                            json.optString("productPrice")));
                }
            } catch (JSONException e) {
                // An entry that is not valid JSON is logged and skipped, and the remaining entries
                // are still read.
                LOG.e(TAG, "queryMissOrders", e);
            }
        }
        LOG.d(TAG, "queryMissOrders, openId = " + openId + ", missed = " + missed.size());
        // The handler is not called when nothing matched or when none is registered.
        if (!missed.isEmpty() && missOrderHandler != null) {
            missOrderHandler.process(missed);
        }
    }
}

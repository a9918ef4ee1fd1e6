/*
 * Routes a game's SDK calls to the vivo channel container and to the JuHe server. Activity
 * lifecycle calls pass straight to the container, while init, login and pay wrap its callbacks: a
 * channel login is first checked by the JuHe login endpoint, a payment first gets a JuHe order id,
 * and a successful init also shows the age notice and sends ad reports. One shared instance holds
 * the package id, app id and secret, which every signed request reads, plus the channel user and
 * JuHe user id, which login sets and logout clears. doJuHeInit or doJuHeSetNewParams has to run
 * before any signed request.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.container.JuHeSdkContainer_VIVO;
import com.gartavia.models.JuHeAdCtrl;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeSHA256;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JuHeSdk {

    // Intent extra (boolean) set when the game is launched from the JuHe box
    public static final String EXTRA_FROM_BOX = "juhe_box";
    /**
     * Sent as the channel value in the login verification, matching the vivo container below.
     */
    private static final String CHANNEL = "vivo";

    private static JuHeSdk instance;

    /**
     * The last activity given to onCreate or doJuHeInit; it is used for the ad reports and to post
     * the removal of the age notice to the UI thread.
     */
    private Activity activity;
    /**
     * Fixed channel adapter; every lifecycle and channel call in this class goes to it.
     */
    private final IContainer container = new JuHeSdkContainer_VIVO();
    /**
     * Set by doJuHeSetNewParams and null until then; signedBody turns null into an empty string.
     */
    private String packageId;
    private String appId;
    /**
     * Only ever appended to the signed text and never placed in a request body.
     */
    private String appSecret;
    /**
     * Set when a channel login succeeds and cleared on channel logout; verification fails with
     * code -1 while it is null.
     */
    private ChannelUserInfo channelUser;
    /**
     * JuHe account id from the last successful verification, read by pay and by the ad reports; it
     * is empty before login and after logout.
     */
    private String juheUserId = "";
    /**
     * Latest game login callback; verifyChannelUser reads it when each request starts.
     */
    private OnLoginCallBack loginCallBack;
    private OnBoxOpenListener boxOpenListener;
    /**
     * True once any intent has carried the box flag; only onCreate resets it.
     */
    private boolean fromBox;
    /**
     * The age notice currently on screen, or null when there is none.
     */
    private TextView ageFitView;

    public static JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        // Reset first so that a box flag from an earlier activity does not carry over.
        fromBox = false;
        // Checked before the container sees onCreate, so a listener that is already set fires
        // first.
        checkFromBox(activity.getIntent());
        container.onCreate(activity);
    }

    public void onStart(Activity activity) {
        container.onStart(activity);
    }

    public void onStop(Activity activity) {
        container.onStop(activity);
    }

    public void onPause(Activity activity) {
        container.onPause(activity);
    }

    public void onRestart(Activity activity) {
        container.onRestart(activity);
    }

    public void onResume(Activity activity) {
        container.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        container.onDestroy(activity);
    }

    public void onBackPressed(Activity activity) {
        container.onBackPressed(activity);
    }

    /**
     * A relaunch through a new intent can also turn fromBox on and fire the listener again.
     */
    public void onNewIntent(Intent intent) {
        checkFromBox(intent);
        container.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fires at once if the launch already carried the box flag, so the listener is told whether it
     * is set before or after the intent arrives; passing null clears it.
     */
    public void setJuHeBoxOpenListener(OnBoxOpenListener listener) {
        boxOpenListener = listener;
        if (fromBox && listener != null) {
            listener.openFromBox();
        }
    }

    /**
     * A missing extra reads as false, and a false flag never clears fromBox.
     */
    private void checkFromBox(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_BOX, false)) {
            fromBox = true;
            if (boxOpenListener != null) {
                boxOpenListener.openFromBox();
            }
        }
    }

    /**
     * Loads the three JuHe params from juhe_config.xml and then starts the channel init, so the
     * params are in place for any later signed request.
     */
    public void doJuHeInit(final Activity activity, final OnInitCallBack cb) {
        this.activity = activity;
        doJuHeSetNewParams(JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id"),
                JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"),
                JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret"));
        Log.d("kxd", "doJuHeInit package_id = " + packageId + " appid = " + appId);
        // On success the age notice comes first, then the game's callback, then the ad install
        // report and the update check; a failure is passed through unchanged.
        container.doChannelInit(activity, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject obj) {
                showAgeFitView(activity);
                cb.onInitSuccess(obj);
                JuHeAdCtrl.instance().doNewAdInstall(activity, 0);
                JuHeAdCtrl.instance().doNewAdCheckUpdate(activity);
            }

            @Override
            public void onInitFailed(String errorcode, String errormsg, String errorext) {
                cb.onInitFailed(errorcode, errormsg, errorext);
            }
        });
    }

    /**
     * Replaces the signing params; they apply from the next signed request on, including a
     * re-check by doJuHeInsideLogin.
     */
    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        this.packageId = packageId;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Stores the callback, then starts the channel login. The JuHe result arrives later through
     * verifyChannelUser, and a later channel logout goes to whichever callback is stored at that
     * time.
     */
    public void doJuHeLogin(OnLoginCallBack cb) {
        loginCallBack = cb;
        container.doChannelLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo userInfo) {
                // Kept so that doJuHePay and doJuHeInsideLogin can reuse the channel account.
                channelUser = userInfo;
                verifyChannelUser();
            }

            @Override
            public void onLoginFailed(String errorcode, String errormsg, String errorext) {
                loginCallBack.onLoginFailed(errorcode, errormsg, errorext);
            }

            @Override
            public void onLogoutSuccess(String logoutinfo) {
                // Clearing both means later pay requests carry empty user ids until the next
                // login.
                channelUser = null;
                juheUserId = "";
                loginCallBack.onLogoutSuccess(logoutinfo);
            }
        });
    }

    // Verifies the cached channel user under the current params, without the channel's login
    public void doJuHeInsideLogin(OnLoginCallBack cb) {
        loginCallBack = cb;
        verifyChannelUser();
    }

    // The JuHe server checks the channel account and answers with the JuHe account
    private void verifyChannelUser() {
        // Captured now so that a later login call which swaps the field does not redirect this
        // pending answer.
        final OnLoginCallBack cb = loginCallBack;
        ChannelUserInfo user = channelUser;
        if (user == null) {
            cb.onLoginFailed("-1", "juhe login: no channel user", "");
            return;
        }
        // Only the values are signed, in this order: channel, user id, token, username, device id,
        // then time and secret.
        String body = signedBody("channel", CHANNEL, "channel_userid", user.getChannel_userid(),
                "channel_token", user.getChannel_token(), "channel_username", user.getChannel_username(),
                "channel_deviceid", user.getChannel_deviceid());
        JuHeWebAction.getInstance().doPostAction(JuHeConstants.JUHE_LOGIN_URL, body, new JuHeWebResult() {
            @Override
            public void result(String res) {
                // These defaults report code -1 with a generic message when the body is not JSON
                // or has no code.
                JuHeUserInfo info = null;
                boolean isNew = false;
                String code = "-1";
                String msg = "juhe login verify failed";
                try {
                    JSONObject obj = new JSONObject(res);
                    code = obj.getString("code");
                    msg = obj.optString("msg");
                    // Only code "0" counts as success; any other code keeps the server's msg for
                    // the failure callback.
                    if ("0".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        info = new JuHeUserInfo();
                        info.setCode(code);
                        info.setMsg(msg);
                        info.setChannel_id(data.getString("channel_id"));
                        info.setChannel_name(data.getString("channel_name"));
                        info.setChannel_userid(data.getString("channel_userid"));
                        info.setJuhe_userid(data.getString("userid"));
                        info.setJuhe_username(data.getString("username"));
                        info.setJuhe_nickname(data.optString("nickname"));
                        info.setJuhe_token(data.getString("token"));
                        // A missing is_new reads as 0, so only an explicit 1 triggers the register
                        // report.
                        isNew = data.optInt("is_new") == 1;
                    }
                } catch (Exception e) {
                    info = null;
                    // If parsing fails after a "0" code, for example because the data field is
                    // missing, the game gets -1 instead of a success code; any other code is kept.
                    code = "0".equals(code) ? "-1" : code;
                }
                if (info == null) {
                    Log.d("kxd", "juhe login verify failed: " + res);
                    // The raw response goes out as the extra detail, or an empty string when the
                    // response is null.
                    cb.onLoginFailed(code, msg, res == null ? "" : res);
                    return;
                }
                // Stored before the success callback, so pay and ad reports made from inside that
                // callback already see the id.
                juheUserId = info.getJuhe_userid();
                // The ad register report is sent only for accounts that the server marks as new.
                if (isNew) {
                    JuHeAdCtrl.instance().doNewAdRegister(activity, juheUserId);
                }
                cb.onLoginSuccess(info);
            }
        });
    }

    /**
     * This call does not clear channelUser or juheUserId; they reset only through the login
     * callback's onLogoutSuccess.
     */
    public void doJuHeLogout(OnLogoutCallBack cb) {
        container.doChannelLogout(cb);
    }

    // Creates the JuHe order, then pays it through the channel
    public void doJuHePay(final JuHePayInfo payInfo, final OnPayCallBack cb) {
        // Every JuHePayInfo field except the JuHe order id is sent and signed in this order, with
        // null fields sent as empty strings; with no channel user, channel_userid is empty.
        String body = signedBody("userid", juheUserId,
                "channel_userid", channelUser == null ? "" : channelUser.getChannel_userid(),
                "cp_order_id", payInfo.getCpOrderId(), "product_id", payInfo.getProductId(),
                "product_name", payInfo.getProductName(), "product_desc", payInfo.getProductDesc(),
                "product_price", payInfo.getProductPrice(), "product_number", payInfo.getProductNumber(),
                "role_id", payInfo.getRoleId(), "role_name", payInfo.getRoleName(), "role_level", payInfo.getRoleLevel(),
                "server_id", payInfo.getServerId(), "server_name", payInfo.getServerName(), "extra", payInfo.getExtra());
        JuHeWebAction.getInstance().doPostAction(JuHeConstants.JUHE_ORDER_URL, body, new JuHeWebResult() {
            @Override
            public void result(String res) {
                String orderId = null;
                try {
                    JSONObject obj = new JSONObject(res);
                    // Success needs both code "0" and data.order_id; anything else, including a
                    // null or non-JSON response, fails with -1.
                    if ("0".equals(obj.getString("code"))) {
                        orderId = obj.getJSONObject("data").getString("order_id");
                    }
                } catch (Exception e) {
                    orderId = null;
                }
                if (orderId == null) {
                    cb.onPayFailed("-1", "juhe create order failed", res == null ? "" : res);
                    return;
                }
                // The same payInfo object is updated, so both the channel pay and the caller see
                // the JuHe order id.
                payInfo.setJuHeOrderId(orderId);
                // The channel's pay result goes straight to cb; this class adds nothing to it.
                container.doChannelPay(payInfo, cb);
            }
        });
    }

    /**
     * The channel always receives the data; only the role login and level-up types also go to the
     * ad reports, with the current JuHe user id, which is empty before login.
     */
    public void doJuHeSubmitGameData(JuHeGameData gameData, String type) {
        container.doChannelSubmitGameData(gameData, type);
        if (JuHeConstants.JUHE_DATA_ROLE_LOGIN.equals(type)) {
            // The two ad calls take their arguments in different orders; keep each one matched to
            // its own parameter list.
            JuHeAdCtrl.instance().doNewAdRoleLogin(activity, juheUserId, gameData.getServerId(), gameData.getServerName(),
                    gameData.getRoleId(), gameData.getRoleName(), gameData.getRoleLevel());
        } else if (JuHeConstants.JUHE_DATA_ROLE_LEVELUP.equals(type)) {
            JuHeAdCtrl.instance().doNewAdLevelUp(activity, juheUserId, gameData.getRoleId(), gameData.getServerId(),
                    gameData.getRoleLevel());
        }
    }

    public void doJuHeAppExit(OnAppExitCallBack cb) {
        container.doChannelAppExit(cb);
    }

    public void doJuHeShowFloat() {
        container.doChannelShowFloat();
    }

    public void doJuHeHideFloat() {
        container.doChannelHideFloat();
    }

    public void doJuHeShowGameCenter() {
        container.doChannelShowGameCenter();
    }

    // The JuHe server's active configuration of this package, as sent (null on failure)
    public void getJuHeActiveConfiguration(Activity activity, JuHeWebResult cb) {
        // Signs only package_id, appid and time, and hands the raw response straight to cb.
        JuHeWebAction.getInstance().doPostAction(JuHeConstants.JUHE_ACTIVE_CONFIG_URL, signedBody(), cb);
    }

    // The age-fit notice shown over the game from init until the game hides it
    private void showAgeFitView(Activity activity) {
        // Removes any earlier notice first, so that repeated init successes do not stack two
        // notices.
        hideJuHeAgeFitView();
        TextView view = new TextView(activity);
        view.setText("适龄提示：请合理安排游戏时间，注意休息");
        view.setTextColor(Color.WHITE);
        // Semi-transparent black: an alpha of 0x99 out of 0xFF, which is 153/255, about 60
        // percent.
        view.setBackgroundColor(0x99000000);
        view.setPadding(24, 12, 24, 12);
        // Added on top of the activity's content, sized to fit its text.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ageFitView = view;
    }

    /**
     * Can be called from any thread: the field is cleared at once and the removal runs on the UI
     * thread of the stored activity, so a second call finds null and does nothing.
     */
    public void hideJuHeAgeFitView() {
        final TextView view = ageFitView;
        ageFitView = null;
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = view.getParent();
                    // Skips the removal when the view has already left its parent.
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                }
            });
        }
    }

    // package_id, appid, the given name/value pairs, time, and sign = SHA-256 of the values in order + secret
    private String signedBody(String... pairs) {
        // Names go out as written and only values are URL-encoded; the pairs must alternate name
        // and value, since an odd count reads past the end. Example with package p, app a, pairs
        // (channel, vivo), time T and secret s: the body is
        // package_id=p&appid=a&channel=vivo&time=T&sign=H, where H is the SHA-256 of "pavivoTs".
        StringBuilder body = new StringBuilder("package_id=" + enc(packageId) + "&appid=" + enc(appId));
        StringBuilder signed = new StringBuilder(str(packageId) + str(appId));
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(enc(pairs[i + 1]));
            signed.append(str(pairs[i + 1]));
        }
        // Seconds since the epoch; the same value is both signed and sent.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        signed.append(time).append(str(appSecret));
        return body.append("&time=").append(time).append("&sign=").append(JuHeSHA256.shaEncrypt(signed.toString())).toString();
    }

    /**
     * Null becomes empty, so a null value and an empty one sign the same way.
     */
    private static String str(String value) {
        return value == null ? "" : value;
    }

    /**
     * UTF-8 form encoding, so "a b&c" becomes a+b%26c; an encoding error gives an empty value.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(str(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

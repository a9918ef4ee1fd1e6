/*
 * Connects a Unity game running in this activity to the JuHe SDK. doAction takes a JSON string of
 * the form {"type":"action","data":{"id":...}} and routes it by id to methods that mostly post
 * work to the UI thread and call JuHeSdk. The SDK callbacks build a JSON reply with a resultCode,
 * a data field and sometimes a msg field, and SendMessage hands it to the SDKMsgDecoder object's
 * DataDecoder method. Account, role and server details live in static UserInfo fields, which
 * doAction, SetData and the login callbacks fill and which pay and the role reports read, so role
 * and server data must be set before reporting or paying. onCreate starts Init, and login does
 * nothing until an init success has set isInit.
 */
package com.nordevik.android.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.nordevik.android.platform.utils.SDKUtils;
import com.nordevik.android.platform.utils.XMUtils;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeXmlTools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.update.utils.Boostrap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Unity player and forwards every lifecycle event it overrides to the JuHe SDK
 * singleton, calling super first.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * These resultCode values go into every JSON reply sent through SendMessage. The init action
     * answers with 1 when the SDK is ready and with 2 while it is not.
     */
    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_INIT_FAILED = 2;

    /**
     * The login callbacks send 100 and 101. Both the login callback's onLogoutSuccess and logout()
     * send 102.
     */
    public static final int CODE_LOGIN_FAILED = 100;
    public static final int CODE_LOGIN_SUCCESS = 101;
    public static final int CODE_LOGINOUT_SUCCESS = 102;

    /**
     * Pay replies carry only the code and an empty data string. The SDK's order id and error text
     * are only logged.
     */
    public static final int CODE_PAY_FAILED = 200;
    public static final int CODE_PAY_SUCCESS = 201;

    /**
     * These are the replies to the "39_667", "39_668", "39_669" and "39_700" action ids. Each
     * reply puts its answer under data.value.
     */
    public static final int CODE_IS_39_667 = 667;
    public static final int CODE_39_668 = 668;
    public static final int CODE_39_669 = 669;
    public static final int CODE_39_700 = 700;

    public static final int CODE_NOTCH_SIZE = 6001;

    // 安卓沙盒领域用到的code
    public static final int CODE_INNER_LOGIN_FAILED = 300;
    /**
     * These are used only by the loginSubGame callbacks, in place of the 100–102 codes that login
     * uses.
     */
    public static final int CODE_INNER_LOGIN_SUCCESS = 301;
    public static final int CODE_INNER_LOGINOUT_SUCCESS = 302;

    /**
     * This is the reply to the "channelLabel" action, with the label under data.value.
     */
    public static final int CODE_CHANNEL_LABEL = 666;

    public static final int CODE_PHOTO_PATH = 5001; // 图片路径回调码



    /**
     * This one value serves both the gallery pick and the runtime-permission request, so
     * onActivityResult and onRequestPermissionsResult each treat a code of 1 as their own.
     */
    private static final int PHOTO_REQUEST_CODE = 1;

    /**
     * Each pay call overwrites this with the orderId parsed from its request.
     */
    private String orderId;

    /**
     * Only the Init callbacks change this flag. login() checks it and silently skips the SDK login
     * while it is false.
     */
    private boolean isInit = false;
    /**
     * The init action sets this when it arrives before the SDK has finished initialising.
     * onInitSuccess then sends the late success reply that Unity was not given earlier.
     */
    private boolean m_loginCalled = false;

    /**
     * These two paths are read from the launching intent only in Il2cpp mode. Otherwise they keep
     * their empty defaults.
     */
    private String m_installedPath = "";
    private String m_cachedPath = "";
    private Boolean m_isIl2Cpp = false;  // 是否是IL2cpp模式，false为正常模式
    protected Boolean m_is39_667 = false;  // 是否是39玩砍号行为
    protected Boolean m_isLauncher = false;  //是否是聚合启动器
    private static int notchwidth28 = 0;
    private static int notchheight28 = 0;
    private int isEnterServer = 0;

    private static String[] PERMISSIONS_STORAGE = {

            /*存储空间读写权限*/Manifest.permission.WRITE_EXTERNAL_STORAGE ,

            /*录音权限*/Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            /*照相权限*/Manifest.permission.CAMERA
    };
    /**
     * This static field holds the listener from the latest requestRuntimePermissions call. A later
     * call replaces it, and granted() is called on whichever listener is stored when the result
     * arrives.
     */
    private static PermissionListener mListener;
    /**
     * onCreate reads this from juhe_config.xml. The main login's productCode includes it.
     */
    public static String juhe_appid = "";
    /**
     * loginSubGame sets this. Its productCode uses it instead of juhe_appid.
     */
    protected static String m_subAppId = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order of steps matters here: the Il2cpp native setup must finish before
        // super.onCreate starts the Unity player, and SDK setup comes after the window exists.
        SDKUtils.LogInfo("onCreate");
        Intent mIntent = getIntent();
        // The flag is false when the intent has no "Il2cpp" extra, which skips the native-library
        // step completely.
        m_isIl2Cpp = mIntent.getBooleanExtra("Il2cpp", false);
        if (m_isIl2Cpp) {
            m_installedPath = mIntent.getStringExtra("installpath");
            m_cachedPath = mIntent.getStringExtra("cachedpath");
            SDKUtils.LogInfo("执行H O O K");
            // This is called with the installpath and cachedpath extras exactly as given. If
            // either extra is missing, it receives null.
            Boostrap.InitNativeLibBeforeUnityPlay(m_installedPath, m_cachedPath);
        }
        super.onCreate(savedInstanceState);
        //  系统版本28及以上时设置刘海屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            SDKUtils.LogInfo("28以上设置刘海显示");
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The id is read before the SDK's onCreate. It stays in a static field so the login
        // success callback can build productCode.
        juhe_appid = SDKUtils.readXmlConfig(this, "juhe_config.xml", "JuHe_AppId");
        SDKUtils.LogInfo("JuHe_AppId = " + juhe_appid);
        JuHeSdk.getInstance().onCreate(this);
        // The SDK calls openFromBox when the app is opened from its box, which flips m_is39_667 to
        // true. The "39_667" and "39_669" actions later report that flag.
        JuHeSdk.getInstance().setJuHeBoxOpenListener(new OnBoxOpenListener() {
            @Override
            public void openFromBox() {
                m_is39_667 = true;
            }
        });
        // Init runs last and is posted to the UI thread, so the SDK has already received onCreate
        // when doJuHeInit is called.
        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                XMUtils.getManifestMeta(MainActivity.this, "Bugly_AppID");
                SDKUtils.LogInfo("正式调用sdk初始化" );
                Init();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The SDK is told about the back press only after the activity's own handling has run.
        JuHeSdk.getInstance().onBackPressed(this);
    }

    @Override
    protected void onResume() {
        // Lifecycle callbacks already run on the UI thread, so runOnUiThread runs the SDK call
        // right away rather than queueing it.
        super.onResume();
        SDKUtils.LogInfo("onResume");
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onResume(MainActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.LogInfo("onPause");
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onPause(MainActivity.this);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtils.LogInfo("onStop");
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onStop(MainActivity.this);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtils.LogInfo("onRestart");
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onRestart(MainActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Here the SDK receives onDestroy after the activity's own teardown, unlike onCreate,
        // where SDK setup comes after super.
        super.onDestroy();
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onDestroy(MainActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onStart(MainActivity.this);
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The new intent is handed to the SDK as is. This activity does not read it itself.
        super.onNewIntent(intent);
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onNewIntent(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every activity result goes to the SDK first. Only a gallery result (request code 1) that
        // carries non-null data produces a reply to Unity, so a cancelled pick with null data
        // sends nothing.
        super.onActivityResult(requestCode, resultCode, data);
        runOnUiThread(new Runnable() {
            public void run() {
                JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
                switch (requestCode) {
                    case PHOTO_REQUEST_CODE:
                        if (data != null) {
                            try {
                                Uri imageUri = data.getData();
                                // getImagePath can return null. org.json's put drops a key whose
                                // value is null, so Unity then gets data as {} with no imagePath.
                                String absolutePath = getImagePath(imageUri);
                                SDKUtils.LogInfo(absolutePath);
                                JSONObject jData = new JSONObject();
                                JSONObject json = new JSONObject();
                                json.put("imagePath", absolutePath);
                                // The reply has the shape
                                // {"resultCode":5001,"data":{"imagePath":"/path/to/img.jpg"}}.
                                jData.put("resultCode", CODE_PHOTO_PATH);
                                jData.put("data", json);
                                SendMessage(jData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }

    private String getImagePath(Uri uri) {
        if (null == uri) {
            return null;
        }
        String path = null;
        final String scheme = uri.getScheme();
        if (null == scheme) {
            path = uri.getPath();
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // query may return null, for example when no provider answers. In that case path stays
            // null and there is no cursor to close.
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the column is absent, and moveToFirst is false on
                // an empty cursor. Either case leaves path null, and the cursor is still closed.
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return path;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * This is the main entry for Unity requests, and it runs on the caller's thread. JSON that is
     * not type "action" is ignored. Malformed JSON, or a required key that is missing, is caught
     * by the outer handler and only printed, so Unity gets no reply. Example:
     * {"type":"action","data":{"id":"logout"}} calls logout().
     */
    public void doAction(String jData) {
        SDKUtils.LogInfo("doAction jData:" + jData);
        try {
            JSONObject jsonData = new JSONObject(jData);
            // getString throws if "type" is missing, and the outer catch turns that into a silent
            // no-op.
            if (jsonData.getString("type").equals("action")) {
                JSONObject data = jsonData
                        .getJSONObject("data");
                String methodId = data.getString("id");
                SDKUtils.LogInfo("Unity called method (" + methodId + ")");
                switch (methodId) {
                    case "init": {
                        // The init reply reuses the request's data object, so Unity receives
                        // something like {"id":"init","resultCode":1,"data":""}. The reply's data
                        // key is set to "" on that same object.
                        if (this.isInit) {
                            try {
                                data.put("resultCode", CODE_INIT_SUCCESS);
                                data.put("data", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(data.toString());
                            }
                            SendMessage(data.toString());
                        } else {
                            try {
                                // A "not ready" answer also marks that Unity is waiting. Init's
                                // success callback then sends resultCode 1. So a request made
                                // before the SDK is ready gets 2 now and 1 later.
                                data.put("resultCode", CODE_INIT_FAILED);
                                data.put("data", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(data.toString());
                            }
                            SendMessage(data.toString());
                            this.m_loginCalled = true;
                        }
                    }
                    break;
                    case "login": {
                        SDKUtils.LogInfo("this.login()");
                        m_isLauncher = false;
                        // Only the value "1" turns launcher mode on. org.json's getString turns a
                        // numeric 1 into "1", so that works too, while "true" does not. Every
                        // login call resets the flag first.
                        if(data.has("launcher") && data.getString("launcher").equals("1")){
                            m_isLauncher = true;
                        }
                        SDKUtils.isOpenLog = false;
                        // The log flag follows the same rule. Like the launcher flag, it is reset
                        // on each login request.
                        if(data.has("openlog") && data.getString("openlog").equals("1")){
                            SDKUtils.isOpenLog = true;
                        }
                        SDKUtils.LogInfo("this.login====> " + data.has("launcher"));
                        SDKUtils.LogInfo("this.login " + m_isLauncher + " " + data.optString("launcher"));
                        this.login();
                    }
                    break;
                    case "innerlogin": {
                        SDKUtils.LogInfo("login sub game");
                        // The whole data object is passed on, because loginSubGame reads
                        // packageId, appid and appSecret from it.
                        this.loginSubGame(data);
                    }
                    break;
                    case "logout": {
                        this.logout();
                    }
                    break;
                    case "pay": {
                        // The original string is passed rather than data, because pay parses the
                        // envelope again and reads data.value.
                        this.pay(jData);
                    }
                    break;
                    case "exit": {
                        this.exit();
                    }
                    break;
                    case "createrole": {
                        // rName, rId and cTime are required. If cTime is missing, the exception is
                        // thrown after the role name and id have already been stored in UserInfo,
                        // and CreateRole is not called.
                        UserInfo.m_RoleName = data.getString("rName");
                        UserInfo.m_RoleUid = data.getString("rId");
                        // When rLevel is absent, UserInfo keeps the level from an earlier request
                        // or from SetData.
                        if (data.has("rLevel")) {
                            UserInfo.m_Level = data.getInt("rLevel");
                        }
                        String cTime = data.getString("cTime");
                        this.CreateRole(UserInfo.m_RoleName, UserInfo.m_RoleUid, cTime);
                    }
                    break;
                    case "register":
                        this.Register();
                        break;
                    case "loginrole":
                        // Each optional field overwrites UserInfo only when it is present. Absent
                        // fields keep their earlier values, so these reports can carry values from
                        // earlier calls.
                        UserInfo.m_RoleName = data.getString("rName");
                        UserInfo.m_RoleUid = data.getString("rId");
                        if (data.has("rLevel")) {
                            UserInfo.m_Level = data.getInt("rLevel");
                        }
                        if (data.has("rRLevel")) {
                            UserInfo.m_RLevel = data.getInt("rRLevel");
                        }
                        if (data.has("vipLv")) {
                            UserInfo.m_VIPLevel = data.getInt("vipLv");
                        }
                        if (data.has("fightPower")) {
                            UserInfo.fightPower = data.getInt("fightPower");
                        }
                        if (data.has("ybSum")) {
                            UserInfo.ybSum = data.getInt("ybSum");
                        }
                        if (data.has("guildName")) {
                            UserInfo.m_GuildName = data.getString("guildName");
                        }
                        if (data.has("joinGuildTime")) {
                            UserInfo.joinGuildTime = data.getString("joinGuildTime");
                        }
                        // cTime and uTime are read here, after UserInfo has been updated. If
                        // either is missing, the fields stay changed but no login report is sent.
                        this.LoginRole(data.getString("cTime"), data.getString("uTime"));

                        break;
                    case "logoutrole":
                        this.LogoutRole();
                        break;
                    // This updates the same UserInfo fields as loginrole. nTime is read as a long,
                    // and org.json also accepts a numeric string such as "1700000000".
                    case "levelup":
                        UserInfo.m_RoleName = data.getString("rName");
                        UserInfo.m_RoleUid = data.getString("rId");
                        if (data.has("rLevel")) {
                            UserInfo.m_Level = data.getInt("rLevel");
                        }
                        if (data.has("rRLevel")) {
                            UserInfo.m_RLevel = data.getInt("rRLevel");
                        }
                        if (data.has("vipLv")) {
                            UserInfo.m_VIPLevel = data.getInt("vipLv");
                        }
                        if (data.has("fightPower")) {
                            UserInfo.fightPower = data.getInt("fightPower");
                        }
                        if (data.has("ybSum")) {
                            UserInfo.ybSum = data.getInt("ybSum");
                        }
                        if (data.has("guildName")) {
                            UserInfo.m_GuildName = data.getString("guildName");
                        }
                        if (data.has("joinGuildTime")) {
                            UserInfo.joinGuildTime = data.getString("joinGuildTime");
                        }
                        this.LevelUp(data.getLong("nTime"));
                        break;
                    // Role name and id are not touched here. JoinGuild reports only when guildName
                    // and joinGuildTime are both non-empty after this update.
                    case "joinguild":
                        if (data.has("vipLv")) {
                            UserInfo.m_VIPLevel = data.getInt("vipLv");
                        }
                        if (data.has("fightPower")) {
                            UserInfo.fightPower = data.getInt("fightPower");
                        }
                        if (data.has("ybSum")) {
                            UserInfo.ybSum = data.getInt("ybSum");
                        }
                        if (data.has("guildName")) {
                            UserInfo.m_GuildName = data.getString("guildName");
                        }
                        if (data.has("joinGuildTime")) {
                            UserInfo.joinGuildTime = data.getString("joinGuildTime");
                        }
                        this.JoinGuild();
                        break;
                    // This id is accepted without any action, so it avoids the unknown-method
                    // error log.
                    case "prower":

                        break;
                    case "OpenGallery":
                        // There is no reply here. The picked path arrives later through
                        // onActivityResult with resultCode 5001.
                        OpenGallery();
                        break;
                    //回调刘海屏大小
                    case "notchsize":
                        // The helper gets the same Unity object and method names that SendMessage
                        // uses, so it can reply directly.
                        deviceNotchSize.GetAndroidNotchSize(MainActivity.this, "SDKMsgDecoder", "DataDecoder");
                        break;
                    //简单获取channellabel
                    case "channelLabel":
                        // These puts are outside any inner try, so a JSONException here goes to
                        // the outer handler and no reply is sent.
                        String value = XMUtils.getChannelLabel(this);
                        JSONObject json = new JSONObject();
                        JSONObject json2 = new JSONObject();
                        json2.put("value", value);
                        json.put("resultCode", CODE_CHANNEL_LABEL);
                        json.put("data", json2);
                        this.SendMessage(json.toString());
                        SDKUtils.LogInfo("获取channellabel=" + value);
                        break;
                    case "39_667":
                        JSONObject jsonis39 = new JSONObject();
                        JSONObject jsonis39_2 = new JSONObject();
                        // The value stays false unless the SDK's box-open listener has fired
                        // during this activity's life.
                        jsonis39_2.put("value", m_is39_667);
                        jsonis39.put("resultCode", CODE_IS_39_667);
                        jsonis39.put("data", jsonis39_2);
                        this.SendMessage(jsonis39.toString());
                        SDKUtils.LogInfo("39_667" + m_is39_667);
                        break;
                    case "39_668":
                        // The reply always carries true, whatever happens when the game center is
                        // shown.
                        JuHeSdk.getInstance().doJuHeShowGameCenter();

                        JSONObject aJson668_1 = new JSONObject();
                        JSONObject aJson668_2 = new JSONObject();
                        aJson668_2.put("value", true);
                        aJson668_1.put("resultCode", CODE_39_668);
                        aJson668_1.put("data", aJson668_2);
                        this.SendMessage(aJson668_1.toString());

                        SDKUtils.LogInfo("invoke 39_668");
                        break;
                    case "39_669":
                        // After hiding the view, the reply echoes the same m_is39_667 flag as the
                        // "39_667" action, under a different resultCode.
                        JuHeSdk.getInstance().hideJuHeAgeFitView();

                        JSONObject aJson669_1 = new JSONObject();
                        JSONObject aJson669_2 = new JSONObject();
                        aJson669_2.put("value", m_is39_667);
                        aJson669_1.put("resultCode", CODE_39_669);
                        aJson669_1.put("data", aJson669_2);
                        this.SendMessage(aJson669_1.toString());

                        SDKUtils.LogInfo("invoke 39_669");
                        break;
                    case "39_700":
                        SDKUtils.LogInfo("invoke 39_700");
                        // This action does not reply at once. The reply is sent from the SDK
                        // callback, with the returned string as data.value.
                        JuHeSdk.getInstance().getJuHeActiveConfiguration(this, new JuHeWebResult() {
                            @Override
                            public void result(String s) {
                                try {
                                    JSONObject aJson700_1 = new JSONObject();
                                    JSONObject aJson700_2 = new JSONObject();
                                    aJson700_2.put("value", s);
                                    aJson700_1.put("resultCode", CODE_39_700);
                                    aJson700_1.put("data", aJson700_2);
                                    MainActivity.this.SendMessage(aJson700_1.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    default:
                        // An unknown id is only logged. Unity receives no reply for it.
                        SDKUtils.LogError("Can't find method (" + methodId
                                + ") the unity has called");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DeviceNotchSize is created with the activity and kept for reuse by every "notchsize"
     * request.
     */
    private DeviceNotchSize deviceNotchSize = new DeviceNotchSize();

    public void Init() {
        // UserInfo is cleared before the SDK init starts, so any role data left from an earlier
        // run is gone before Unity sends new data. A failure only logs and leaves isInit false.
        // Nothing here retries, so login stays a no-op after a failed init.
        runOnUiThread(new Runnable() {
            public void run() {

                UserInfo.ClearData();
                SDKUtils.LogInfo("sdkInit");
                JuHeSdk.getInstance().doJuHeInit(MainActivity.this, new OnInitCallBack() {
                    @Override
                    public void onInitSuccess(JSONObject obj) {
                        JSONObject jData = new JSONObject();
                        SDKUtils.LogInfo("onInitSuccess");
                        MainActivity.this.isInit = true;
                        // A success reply is sent only if Unity already asked through the init
                        // action and got 2. Otherwise Unity finds out by asking again and getting
                        // 1.
                        if (MainActivity.this.m_loginCalled) {
                            try {
                                jData.put("resultCode", CODE_INIT_SUCCESS);
                                jData.put("data", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                SendMessage(jData.toString());
                            }
                            SendMessage(jData.toString());
                        }
                    }

                    @Override
                    public void onInitFailed(String erorcode, String errormsg,
                                             String errorext) {
                        MainActivity.this.isInit = false;
                        SDKUtils.LogInfo("onInitFailure:" + errormsg);
                    }
                });
            }
        });
    }

    /**
     * 登陆接口
     */
    public void login() {
        // If the SDK is not initialised, this does nothing and sends no reply. Launcher mode first
        // reloads the package id, app id and secret from juhe_config.xml and hands them to the SDK
        // before logging in. The secret is masked in the log.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("SDK Login" + isInit);
                if (isInit) {
                    SDKUtils.LogInfo("Do SDK Login");
                    if (m_isLauncher){  //如果是聚合启动器，要动态设置新的Param
                        String jId = JuHeXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml",
                                "JuHe_Package_Id");
                        String juheAppId = JuHeXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml",
                                "JuHe_AppId");
                        String juheAppSec = JuHeXmlTools.readXmlMsg(MainActivity.this, "juhe_config.xml",
                                "JuHe_AppSecret");
                        JuHeSdk.getInstance().doJuHeSetNewParams(jId,juheAppId,juheAppSec);
                        String jId_log = " JuHe_Package_Id = " + jId ;
                        String juheAppId_log = " JuHe_AppId = " + juheAppId;
                        String juheAppSec_log = " JuHe_AppSecret = ***";

                        SDKUtils.LogInfo("Do launcher Login " + jId_log + juheAppId_log + juheAppSec_log);
                    }
                    // On success, the callbacks store the SDK user id, name and token in UserInfo
                    // and send 101 with userName, uid, token, channelLabel and productCode. On
                    // failure they send 100 with the error text in msg. An SDK-initiated logout
                    // sends 102 and hides the float.
                    JuHeSdk.getInstance().doJuHeLogin(
                            new OnLoginCallBack() {
                                @Override
                                public void onLoginSuccess(JuHeUserInfo juhe_userinfo) {
                                    String str_ret_val_log = " getChannel_id = "
                                            + juhe_userinfo.getChannel_id() + " getChannel_name = " + juhe_userinfo.getChannel_name()
                                            + " getChannel_userid = " + juhe_userinfo.getChannel_userid() + " getCode = " + juhe_userinfo.getCode()
                                            + " getMsg = " + juhe_userinfo.getMsg() + " getJuhe_nickname = " + juhe_userinfo.getJuhe_nickname()
                                            + " getJuhe_token = ***" + " getJuhe_userid = " + juhe_userinfo.getJuhe_userid()
                                            + " getJuhe_username = " + juhe_userinfo.getJuhe_username();
                                    SDKUtils.LogInfo(str_ret_val_log);
                                    String channelUserId = juhe_userinfo.getChannel_userid();
                                    UserInfo.m_UserID = juhe_userinfo.getJuhe_userid();
                                    UserInfo.m_UserName = juhe_userinfo.getJuhe_username();
                                    UserInfo.m_Token = juhe_userinfo.getJuhe_token();
                                    JSONObject jdata = new JSONObject();
                                    try {
                                        JSONObject cJson = new JSONObject();
                                        jdata.put("resultCode", CODE_LOGIN_SUCCESS);
                                        String channelLabel = XMUtils.getChannelLabel(MainActivity.this);
                                        // Example: user id "u1", app id "a9" and channel user id
                                        // "c3" give "u1&a9&c3&juhe". A null part becomes the text
                                        // "null".
                                        String productCode = juhe_userinfo.getJuhe_userid() +"&"+juhe_appid +"&"+ channelUserId + "&" + "juhe";
                                        cJson.put("userName", UserInfo.m_UserName);
                                        cJson.put("uid", UserInfo.m_UserID);
                                        cJson.put("token", UserInfo.m_Token);
                                        cJson.put("channelLabel", channelLabel);
                                        cJson.put("productCode", productCode); //"productCode" 的值为聚合userid + AppId + ChannelUserId + juhe
                                        jdata.put("data", cJson);
                                    } catch (JSONException e) {
                                        // If building the success payload fails, resultCode is
                                        // changed to 100 and data to "", and that failure reply is
                                        // still sent below.
                                        try {
                                            jdata.put("resultCode", CODE_LOGIN_FAILED);
                                            jdata.put("data", "");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        e.printStackTrace();
                                    }
                                    // 调用Unity回调
                                    MainActivity.this.SendMessage(jdata.toString());
                                    //登陆后显示浮点
                                    JuHeSdk.getInstance().doJuHeShowFloat();
                                }

                                @Override
                                public void onLoginFailed(String erorcode, String errormsg,
                                                          String errorext) {
                                    JSONObject jdata = new JSONObject();

                                    SDKUtils.LogError("SDK Login Failed, erorcode="
                                            + erorcode + " errormsg=" + errormsg
                                            + " errorext=" + errorext);
                                    // 传递失败回调
                                    try {
                                        jdata.put("resultCode", CODE_LOGIN_FAILED);
                                        jdata.put("data", "");
                                        jdata.put("msg", "erorcode=" + erorcode
                                                + " errormsg=" + errormsg + " errorext="
                                                + errorext);
                                        MainActivity.this.SendMessage(jdata.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLogoutSuccess(String logoutinfo) {
                                    // 注销成功(切换账号、回到登录界面);

                                    SDKUtils.LogInfo("onLogoutSuccess " + logoutinfo);
                                    // 传递注销回调
                                    JSONObject jdata = new JSONObject();
                                    try {
                                        jdata.put("resultCode", CODE_LOGINOUT_SUCCESS);
                                        jdata.put("data", "");
                                        jdata.put("msg", logoutinfo);
                                        MainActivity.this.SendMessage(jdata.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JuHeSdk.getInstance().doJuHeHideFloat(); //切换账号时候隐藏浮点
                                }
                            });
                }
            }
        });
    }

    /**
     * 登陆SubGame接口（安卓沙盒）
     */
    public void loginSubGame(JSONObject data) {

        // Unlike login, this runs on the calling thread and does not check isInit. The keys are
        // read in order, so if "appid" is missing, packageId is already set, m_subAppId keeps its
        // previous value and appSecret stays "". All of them are still passed to the SDK.
        String packageId = "";
        String appSecret = "";
        try {
            packageId = data.getString("packageId");
            m_subAppId = data.getString("appid");
            appSecret = data.getString("appSecret");
        }catch (Exception e){
            SDKUtils.LogError("loginsubGame " + e.toString());
        }
        SDKUtils.LogInfo("packageId = " + packageId + " appid = " + m_subAppId + " appSecret = ***");
        JuHeSdk.getInstance().doJuHeSetNewParams(packageId, m_subAppId, appSecret);
         // These callbacks mirror the ones in login but send codes 300–302, and productCode uses
         // m_subAppId in place of juhe_appid.
         JuHeSdk.getInstance().doJuHeInsideLogin(new OnLoginCallBack() {
                    @Override
                    public void onLoginSuccess(JuHeUserInfo juhe_userinfo) {
                        String str_ret_val_log = " getChannel_id = "
                                + juhe_userinfo.getChannel_id() + " getChannel_name = " + juhe_userinfo.getChannel_name() +
                                " getChannel_userid = " + juhe_userinfo.getChannel_userid() + " getCode = " + juhe_userinfo.getCode() +
                                " getMsg = " + juhe_userinfo.getMsg() + " getJuhe_nickname = " + juhe_userinfo.getJuhe_nickname() +
                                " getJuhe_token = ***" + " getJuhe_userid = " + juhe_userinfo.getJuhe_userid() +
                                " getJuhe_username = " + juhe_userinfo.getJuhe_username();
                        SDKUtils.LogInfo(str_ret_val_log);
                        String channelUserId = juhe_userinfo.getChannel_userid();
                        UserInfo.m_UserID = juhe_userinfo.getJuhe_userid();
                        UserInfo.m_UserName = juhe_userinfo.getJuhe_username();
                        UserInfo.m_Token = juhe_userinfo.getJuhe_token();
                        JSONObject jdata = new JSONObject();
                        try {
                            JSONObject cJson = new JSONObject();
                            jdata.put("resultCode", CODE_INNER_LOGIN_SUCCESS);
                            String channelLabel = XMUtils.getChannelLabel(MainActivity.this);
                            // For example, user "u1", sub app "s2" and channel user "c3" give
                            // "u1&s2&c3&juhe".
                            String productCode = juhe_userinfo.getJuhe_userid() +"&"+m_subAppId +"&"+  channelUserId + "&" + "juhe";
                            cJson.put("userName", UserInfo.m_UserName);
                            cJson.put("uid", UserInfo.m_UserID);
                            cJson.put("token", UserInfo.m_Token);
                            cJson.put("channelLabel", channelLabel);
                            cJson.put("productCode", productCode);
                            jdata.put("data", cJson);
                        } catch (JSONException e) {
                            try {
                                // A failure while building the payload swaps in 300 and an empty
                                // data field before the reply is sent.
                                jdata.put("resultCode", CODE_INNER_LOGIN_FAILED);
                                jdata.put("data", "");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                        // 调用Unity回调
                        MainActivity.this.SendMessage(jdata.toString());
                        JuHeSdk.getInstance().doJuHeShowFloat();
                    }

                    @Override
                    public void onLoginFailed(String erorcode, String errormsg,
                                              String errorext) {
                        JSONObject jdata = new JSONObject();

                        SDKUtils.LogError("SDK Login Failed, erorcode="
                                + erorcode + " errormsg=" + errormsg
                                + " errorext=" + errorext);
                        // 传递失败回调
                        try {
                            jdata.put("resultCode", CODE_INNER_LOGIN_FAILED);
                            jdata.put("data", "");
                            jdata.put("msg", "erorcode=" + erorcode
                                    + " errormsg=" + errormsg + " errorext="
                                    + errorext);
                            MainActivity.this.SendMessage(jdata.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLogoutSuccess(String logoutinfo) {
                        // 注销成功(切换账号、回到登录界面);

                        SDKUtils.LogInfo("onLogoutSuccess " + logoutinfo);
                        // 传递注销回调
                        JSONObject jdata = new JSONObject();
                        try {
                            jdata.put("resultCode", CODE_INNER_LOGINOUT_SUCCESS);
                            jdata.put("data", "");
                            jdata.put("msg", logoutinfo);
                            MainActivity.this.SendMessage(jdata.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JuHeSdk.getInstance().doJuHeHideFloat(); //切换账号时候隐藏浮点
                    }
                });


    }











    /**
     * 支付接口
     *
     * @param jData 一个包含支付数据的JSON字符串
     */
    public void pay(final String jData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKUtils.LogInfo("Pay " + jData);
                    // The payload is read from data.value of the full envelope. orderId, itemName,
                    // chargeName, descri, itemCount and money are all required. A missing key or a
                    // non-integer count or money ends in the catch below, and no reply is sent.
                    JSONObject allJson = new JSONObject(jData)
                            .getJSONObject("data")
                            .getJSONObject("value");
                    orderId = allJson.getString("orderId");
                    // Role and server details come from UserInfo, so loginrole, createrole or
                    // SetData must have filled them before a payment.
                    String currentUserId = UserInfo.m_RoleUid;
                    String rolename = UserInfo.m_RoleName;
                    String serverId = "" + UserInfo.m_ServerId;
                    String itemName = allJson.getString("itemName");
                    // chargeName must be present, but its value is not used.
                    allJson.getString("chargeName");
                    String descri = allJson.getString("descri");
                    final int itemCount = allJson.getInt("itemCount");
                    final int realPayMoney = allJson.getInt("money");
                    // The product id is the manifest's PRODUCTID_STR meta value followed by the
                    // money figure. For example, a meta value of "item_" and money 600 give
                    // "item_600".
                    String productId = XMUtils.getManifestMeta(MainActivity.this, "PRODUCTID_STR")
                            + realPayMoney;

                    SDKUtils.LogInfo(orderId + "***" + currentUserId + "***"
                            + rolename + "***" + serverId + "***" + itemName + "***"
                            + productId + "***" + descri + "***" + itemCount + "*"
                            + "realPayMoney=*" + realPayMoney);

                    // This is integer division, so money 600 gives price "6", and 650 also gives
                    // "6".
                    int amount = realPayMoney / 100;
                    JuHePayInfo mPayInfo = new JuHePayInfo();
                    //支付信息
                    mPayInfo.setProductName(""+descri+"");//上传商品名称
                    mPayInfo.setProductId(""+productId+"");//上传商品ID
                    mPayInfo.setCpOrderId(""+orderId+"");//上传cp订单ID
                    mPayInfo.setProductDesc(""+descri+"");//上传商品具体信息
                    mPayInfo.setProductPrice(amount+"");//真实充值
                    mPayInfo.setProductNumber("1");//上传商品数量
                    // The order id is sent both as the CP order id and as the extra field.
                    mPayInfo.setExtra(""+orderId+"");
                    //角色信息
                    mPayInfo.setRoleId(UserInfo.m_RoleUid);//上传角色ID
                    mPayInfo.setRoleName(UserInfo.m_RoleName);//上传角色名
                    mPayInfo.setRoleLevel(""+UserInfo.m_Level);//上传的角色等级
                    //区服信息
                    mPayInfo.setServerId(""+UserInfo.m_ServerId);//上传区服ID
                    mPayInfo.setServerName(UserInfo.m_ServerName);//上传区服名
                    // The result callbacks send only 201 or 200 with empty data. The SDK order id
                    // and the error code and message appear only in the log.
                    JuHeSdk.getInstance().doJuHePay(mPayInfo, new OnPayCallBack() {
                        @Override
                        public void onPaySuccess(String orderId) {
                            SDKUtils.LogInfo("pay_success:" + orderId);
                            JSONObject jData = new JSONObject();
                            try {
                                jData.put("resultCode", CODE_PAY_SUCCESS);
                                jData.put("data", "");
                                SendMessage(jData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPayFailed(String erorcode, String errormsg, String errorext) {
                            SDKUtils.LogInfo("pay_failure errormsg = " + errormsg + " errorcode = " + erorcode);
                            JSONObject jData = new JSONObject();
                            try {
                                jData.put("resultCode", CODE_PAY_FAILED);
                                jData.put("data", "");
                                SendMessage(jData.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure is printed and logged, and Unity gets no pay reply.
                    e.printStackTrace();
                    SDKUtils.LogInfo(e.getMessage());
                }
            }
        });
    }

    /**
     * 切换账号接口
     */
    public void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful logout clears all UserInfo data before telling Unity with 102, so
                // role data must be sent again before the next report or payment. A failed logout
                // sends nothing.
                JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
                    @Override
                    public void onLogoutSuccess(String info) {
                        SDKUtils.LogInfo("onLogoutSuccess");
                        // 注销成功(切换账号、回到登录界面)，执行相应方法;
                        UserInfo.ClearData();
                        JSONObject jData = new JSONObject();
                        try {
                            jData.put("resultCode", CODE_LOGINOUT_SUCCESS);
                            jData.put("data", "");
                            SendMessage(jData.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JuHeSdk.getInstance().doJuHeHideFloat(); //切换账号时候隐藏浮点
                    }
                    @Override
                    public void onLogoutFailed(String info) {
                    }
                });
            }
        });
    }

    /**
     * 退出接口
     */
    public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK decides which exit path runs. In GameExit the game shows its own
                // confirmation dialog. ChannelSDKExit leaves the prompt to the channel.
                JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {

                    @Override
                    public void GameExit() {
                        // 游戏通过此处弹出游戏退出弹出框
                        SDKUtils.LogInfo("GameExit");
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MainActivity.this);

                        builder.setTitle("退出游戏");
                        builder.setMessage("确认现在退出游戏吗？");
                        // The positive button, "再玩一会", does nothing but dismiss the dialog. Only
                        // the negative button exits.
                        builder.setPositiveButton("再玩一会",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.setNegativeButton("确认退出",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 实现退出功能，关闭应用程序
                                        MainActivity.this.finish();
                                        android.os.Process
                                                .killProcess(android.os.Process
                                                        .myPid());
                                        System.exit(0);
                                    }
                                });

                        // Because the dialog is cancelable, back or an outside tap simply
                        // dismisses it and the game keeps running.
                        builder.setCancelable(true);
                        builder.show();
                    }

                    @Override
                    public void ChannelSDKExit() {
                        SDKUtils.LogInfo("ChannelSDKExit");
                        // 渠道有退出弹出框，此处无需做处理
                    }
                });
            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param jData 包含用户信息的JSON字符串
     */
    public void UpdateUserGoods(String jData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 注册函数
     */
    public void Register() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 角色登录数据上报
     */
    public void LoginRole(final String cTime, final String uTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The role-login report is sent only when role uid, role name and server name are
                // all non-empty. If any is still "", nothing reaches the SDK and nothing is
                // logged.
                if(UserInfo.m_RoleUid.equals("") == false && UserInfo.m_RoleName.equals("") == false && UserInfo.m_ServerName.equals("") == false){
                    SDKUtils.LogInfo("LoginRole:"+UserInfo.m_RoleUid+"---"+UserInfo.m_RoleName+"---"+UserInfo.m_Level+"---"+
                            UserInfo.m_ServerId+"---"+UserInfo.m_ServerName+"---"+UserInfo.m_GuildName+"---"+UserInfo.joinGuildTime);
                    SDKUtils.LogInfo("LoginRole:createRoleTime="+cTime +"  updateRoleTime=" + uTime);
                    //如果游戏中有角色创建时间,上传真实创建时间
                    JuHeGameData gameData =new JuHeGameData();
                    // The cTime string from Unity is passed through unchanged as the role create
                    // time.
                    gameData.setRoleCreateTime(""+cTime);
                    gameData.setRoleId(""+UserInfo.m_RoleUid);
                    gameData.setRoleLevel(""+UserInfo.m_Level);
                    gameData.setRoleName(""+UserInfo.m_RoleName);
                    gameData.setServerId(""+UserInfo.m_ServerId);
                    gameData.setServerName(""+UserInfo.m_ServerName);
                    gameData.setRoleVip(""+UserInfo.m_VIPLevel);
                    gameData.setRolePower(""+UserInfo.fightPower);
                    gameData.setRoleParty(""+UserInfo.m_GuildName);
                    gameData.setRoleBalance(""+ UserInfo.ybSum);
                    gameData.setRoleReincarnation(""+ UserInfo.m_RLevel);
                    // The guild join time is attached as enter_party_time only when both guild
                    // name and join time are non-empty. A role without a guild has no extend info.
                    if(!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)){
                        //加入行会的角色需要添加该扩展字段
                        JSONObject extendInfo = new JSONObject();
                        try {
                            extendInfo.put("enter_party_time",UserInfo.joinGuildTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gameData.setExtendInfo(extendInfo);
                    }
                    JuHeSdk.getInstance().doJuHeSubmitGameData(gameData,JuHeConstants.JUHE_DATA_ROLE_LOGIN);
                }
            }
        });
    }

    /**
     * 登出角色接口
     */

    public void LogoutRole() {
        runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {
                // Role logout is only logged. Nothing is reported to the SDK.
                SDKUtils.LogInfo("LogoutRole:");

            }
        });
    }

    /**
     * 创建角色数据上报
     */
    public void CreateRole(final String roleName,final String roleId, String cTime) {
        // Unlike LoginRole, this reports without checking for empty fields. The role name and id
        // come from the arguments, and the level, server, VIP and other values come from UserInfo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SDKUtils.LogInfo("CreateRole:"+roleName+":"+roleId+":"+cTime+
                        ":"+UserInfo.m_ServerId+":"+UserInfo.m_ServerName+":"+ UserInfo.m_Level);

                String createRoleTime = cTime;

                // If the value is "action" or "0", the current time in whole seconds is used
                // instead. For example, 1700000000123 ms becomes "1700000000".
                if(cTime.equals("action") || cTime.equals("0")){
                    createRoleTime = ""+System.currentTimeMillis()/1000;
                }
                SDKUtils.LogInfo("CreateRole:"+createRoleTime);

                JuHeGameData gameData =new JuHeGameData();
                gameData.setRoleCreateTime(""+createRoleTime);
                gameData.setRoleId(""+roleId);
                gameData.setRoleLevel(""+UserInfo.m_Level);
                gameData.setRoleName(""+roleName);
                gameData.setServerId(""+UserInfo.m_ServerId);
                gameData.setServerName(UserInfo.m_ServerName);
                gameData.setRoleVip(""+UserInfo.m_VIPLevel);
                gameData.setRolePower(""+UserInfo.fightPower);
                gameData.setRoleParty(""+UserInfo.m_GuildName);
                gameData.setRoleBalance(""+ UserInfo.ybSum);
                gameData.setRoleReincarnation(""+ UserInfo.m_RLevel);
                JuHeSdk.getInstance().doJuHeSubmitGameData(gameData,JuHeConstants.JUHE_DATA_CREATE_ROLE);
            }
        });
    }

    /**
     * 升级接口
     */
    public void LevelUp(final long nowTime)
    {
        // The nTime passed in fills the create-time field of the level-up report. The other fields
        // come from UserInfo as loginrole or levelup left them.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SDKUtils.LogInfo("LevelUp:"+UserInfo.m_Level +"  ntime="+nowTime);
                JuHeGameData gameData =new JuHeGameData();
                gameData.setRoleCreateTime(String.valueOf(nowTime));
                gameData.setRoleId(""+UserInfo.m_RoleUid);
                gameData.setRoleLevel(""+UserInfo.m_Level);
                gameData.setRoleName(""+UserInfo.m_RoleName);
                gameData.setServerId(""+UserInfo.m_ServerId);
                gameData.setServerName(UserInfo.m_ServerName);
                gameData.setRoleVip(""+UserInfo.m_VIPLevel);
                gameData.setRolePower(""+UserInfo.fightPower);
                gameData.setRoleParty(""+UserInfo.m_GuildName);
                gameData.setRoleBalance(""+ UserInfo.ybSum);
                gameData.setRoleReincarnation(""+ UserInfo.m_RLevel);
                // The extend info is attached only when the role has both a guild name and a join
                // time, as in LoginRole.
                if(!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)){
                    //加入行会的角色需要添加该扩展字段
                    JSONObject extendInfo = new JSONObject();
                    try {
                        extendInfo.put("enter_party_time",UserInfo.joinGuildTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gameData.setExtendInfo(extendInfo);
                }
                JuHeSdk.getInstance().doJuHeSubmitGameData(gameData,JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
            }
        });

    }

    /**
     * 加入行会数据上报
     */
    public void JoinGuild() {
        // This sends nothing unless both guild name and join time are non-empty. Unlike the other
        // reports, it sets no role create time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKUtils.LogInfo("上报申请行会成功：" + UserInfo.m_GuildName+","+UserInfo.joinGuildTime);
                if(!"".equals(UserInfo.m_GuildName) && !"".equals(UserInfo.joinGuildTime)){
                    JuHeGameData gameData =new JuHeGameData();
                    gameData.setRoleId(UserInfo.m_RoleUid);
                    gameData.setRoleLevel(""+UserInfo.m_Level);
                    gameData.setRoleName(UserInfo.m_RoleName);
                    gameData.setServerId(""+UserInfo.m_ServerId);
                    gameData.setServerName(UserInfo.m_ServerName);
                    gameData.setRoleVip(""+UserInfo.m_VIPLevel);
                    gameData.setRolePower(""+UserInfo.fightPower);
                    gameData.setRoleParty(""+UserInfo.m_GuildName);
                    gameData.setRoleBalance(""+ UserInfo.ybSum);
                    gameData.setRoleReincarnation(""+ UserInfo.m_RLevel);
                    //加入行会的角色需要添加该扩展字段
                    JSONObject extendInfo = new JSONObject();
                    try {
                        extendInfo.put("enter_party_time",UserInfo.joinGuildTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gameData.setExtendInfo(extendInfo);
                    JuHeSdk.getInstance().doJuHeSubmitGameData(gameData,JuHeConstants.JUHE_DATA_ROLE_ENTER_PARTY);
                }
            }
        });
    }

    //向Unity发送消息接口
    private void SendMessage(String message) {
        // Every reply to Unity goes through here as one JSON string, to the method DataDecoder on
        // the GameObject SDKMsgDecoder.
        SDKUtils.LogInfo("SendMsg2Unity: " + message);
        UnityPlayer.UnitySendMessage("SDKMsgDecoder", "DataDecoder", message);
    }

    /**
     * 给SDK赋值
     *
     * @param allData 包含数据的JSON字符串
     */
    public void SetData(String allData) {
        // This expects {"data":{"id":...,"value":...}}, with value read as a string. Example: id
        // "level" and value "35" set m_Level to 35. Unknown ids are ignored.
        SDKUtils.LogInfo("SetData:" + allData);
        try {
            JSONObject allJson = new JSONObject(allData).getJSONObject("data");
            String type = allJson.getString("id");
            String svalue = allJson.getString("value");

            SDKUtils.LogInfo("SetData === " + type + "----------" + svalue);
            switch (type) {
                case "roleGold": {
                    UserInfo.roleGold = svalue;
                    break;
                }
                case "guildName": {
                    UserInfo.m_GuildName = svalue;
                    break;
                }
                case "rolevip": {
                    // Integer.parseInt throws NumberFormatException for text such as "abc". That
                    // exception is not a JSONException, so the catch below does not handle it.
                    UserInfo.m_VIPLevel = Integer.parseInt(svalue);
                    break;
                }
                case "level": {
                    UserInfo.m_Level = Integer.parseInt(svalue);
                    break;
                }
                case "rolename": {
                    UserInfo.m_RoleName = svalue;
                    break;
                }
                case "roleid": {
                    UserInfo.m_RoleUid = svalue;
                    break;
                }
                case "serverid": {
                    // The server id is stored as an int. pay and the role reports turn it back
                    // into text, so "007" is sent as "7".
                    UserInfo.m_ServerId = Integer.parseInt(svalue);
                    break;
                }
                case "servername": {
                    UserInfo.m_ServerName = svalue;
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SDKUtils.LogInfo(e.getMessage());
        }
    }

    /**
     * 获取渠道标签
     *
     * @return 渠道标签
     */
    public String getChannelLabel() {
        // The label is looked up twice, once for the log and once for the return value.
        SDKUtils.LogInfo("getChannelLabel:" + XMUtils.getChannelLabel(this));
        return XMUtils.getChannelLabel(this);
    }

    private void OpenGallery() {
        SDKUtils.LogInfo("OpenGallery");
        // This asks for any image from external MediaStore images. The choice comes back in
        // onActivityResult under PHOTO_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_CODE);
    }


    //动态申请权限
    public void requestRuntimePermissions(String[] permissions,PermissionListener listener) {
        // Only permissions that are not yet granted are requested. If all are already granted,
        // granted() is called at once. Otherwise the system dialog is shown and
        // onRequestPermissionsResult decides later.
        mListener = listener;

        List<String> permissionList = new ArrayList<String>();
        for (String permission : permissions) {
            SDKUtils.LogInfo("需要申请的权限=" + permission);
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        SDKUtils.LogInfo("动态申请权限长度：" + permissionList.size());
        if (!permissionList.isEmpty()) {
            SDKUtils.LogInfo("" + permissionList.size());
            // The request reuses code 1, which onRequestPermissionsResult checks before calling
            // the listener.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PHOTO_REQUEST_CODE);
        } else {
            SDKUtils.LogInfo("动态权限列表为空,正式调用sdk初始化" );
            if(mListener != null) {
                mListener.granted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtils.LogInfo("权限结果：" + permissions);
        // The SDK sees every permission result before this activity checks its own request.
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An empty results array, as from an interrupted request, counts as not granted. For
        // example, results [0, -1] give false, because -1 is PERMISSION_DENIED.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // On denial, or for any other request code, the listener is not called at all. No denial
        // callback is made.
        if (requestCode == PHOTO_REQUEST_CODE && allGranted && mListener != null) {
            mListener.granted();
        }

    }

}

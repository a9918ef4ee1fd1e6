/*
 * Collects analytics state for one Android activity and posts events and user properties through
 * NortaLorWebApi. One shared instance caches the account, role, channel user, super properties and
 * the last reported user properties. initImp must run first, because each setter and report is
 * gated on HyAppApis.getAppId(activity), which dereferences the cached activity. When the manifest
 * has no usable NortaLor_AppID, each gated call does nothing. Reports are built by layering device
 * presets, super properties, identity fields and the caller's properties, with later layers
 * overwriting earlier keys.
 */
package com.nortalor;

import android.app.Activity;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;
import com.nortalor.tools.HyAppApis;
import com.nortalor.tools.NortaLorDefine;
import com.nortalor.tools.NortaLorUtils;
import com.nortalor.tools.NortaLorWebApi;
import com.nortalor.tools.HyDeviceApis;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NortaLorImp {
    // 缓存accountID
    private String accountId;
    // 缓存roleId
    private String roleId;
    // 缓存channelUserId
    private String channelUserId;
    // 缓存superProperty
    private JSONObject superProperty;
    // 缓存userProperty
    private JSONObject userProperty;
    // 缓存activity
    private Activity activity;
    public String debugMode;

    public static NortaLorImp imp;
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards;
     * because imp is public, assigning it directly replaces the shared instance.
     */
    public static NortaLorImp instance(){
        if(imp == null){
            imp = new NortaLorImp();
        }
        return imp;
    }

    /**
     * Must be called before any gated method. When an app ID is configured, it builds the preset
     * properties once, and a JSONException from that is rethrown as a RuntimeException.
     */
    public void initImp(Activity activity, String debugMode){
        this.activity = activity;
        this.debugMode = debugMode;
        if(HyAppApis.getAppId(this.activity) != null){
            try {
                this.getPreSetProperties();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Any second call clears superProperty and roleId, even if the id is unchanged. For example,
     * setting "A" and then "A" again still drops the super properties and role.
     */
    public void setAccountIdImp(String accountId){
        if(HyAppApis.getAppId(this.activity) != null){
            // 第一次设置account_id
            if(this.accountId == null){
                this.accountId = accountId;
            }else{
                // 再次设置account_id时，重置super_property、role_id
                this.superProperty = null;
                this.roleId = null;
                this.accountId = accountId;
            }

        }
    }

    /**
     * Unlike the account setter, this clears no other cached state.
     */
    public void setChannelUserIdImp(String channelUserId){
        if(HyAppApis.getAppId(this.activity) != null){
            this.channelUserId = channelUserId;
        }
    }

    /**
     * superProperty is cleared only when the new role differs from the stored one. For example,
     * "r1" then "r1" keeps it, while "r1" then "r2" clears it. Passing null after a role is set
     * also clears it and stores null, so the next call is treated as a first setting.
     */
    public void setRoleIdImp(String roleId){
        if(HyAppApis.getAppId(this.activity) != null){
            // 第一次设置role_id
            if(this.roleId == null){
                this.roleId = roleId;
            }else{
                // 如果两次角色ID不一样，则清除super_property
                if(!this.roleId.equals(roleId)){
                   this.superProperty = null;
                }
                this.roleId = roleId;
            }
        }
    }

    /**
     * event_property must be non-null, because getEventProperties iterates its keys. The post
     * callback is empty, so the request outcome is not handled here.
     */
    public void eventImp(String event_name, JSONObject event_property) {
        Log.d("NortaLor", "event_name = " + event_name + ", event_property = " + event_property);
        if(HyAppApis.getAppId(this.activity) != null){
            try {
                JSONObject eventProperties = this.getEventProperties(event_name, event_property);
                NortaLorWebApi.instance().doPostAction(this.activity, eventProperties, new NortaLorWebResult() {
                    @Override
                    public void result(String msg) {

                    }
                });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * user_property must be non-null, because its keys are iterated. The payload is {type:
     * reportUser, eventName, data: {#action_type, zl_distinct_id, times, properties}}, and both
     * times come from one clock reading.
     */
    public void setUserPropertyImp(JSONObject user_property) {
        if(HyAppApis.getAppId(this.activity) != null){
            try {
                JSONObject data = new JSONObject();
                data.put("type", NortaLorDefine.Hy_ReportType_User);
                data.put("eventName", "用户属性");
                JSONObject properties = new JSONObject();
                properties.put("#action_type", "userSet");
                properties.put("zl_distinct_id", HyDeviceApis.getDistinctId(activity));
                long currentTimeMillis = System.currentTimeMillis();
                properties.put("zl_update_time", NortaLorUtils.getTimeFormate(currentTimeMillis, null));
                properties.put("zl_client_time", NortaLorUtils.getTimeFormate(currentTimeMillis, null));
                // 初始化preProperty
                JSONObject preProperty = null;
                // 用户自定义的superProperty非空，以用户自定义的为准
                if(this.superProperty != null){
                    // The toString round trip gives a separate object, so the identity keys added
                    // below never reach the cached superProperty.
                    preProperty = new JSONObject(this.superProperty.toString());
                }else{
                    preProperty = new JSONObject();
                }
                // org.json removes a key when put is given null, so a null accountId or
                // channelUserId removes any account_id or channel_userid that came from
                // superProperty.
                preProperty.put("account_id", this.accountId);
                preProperty.put("channel_userid", this.channelUserId);
                if(this.roleId != null) {
                    preProperty.put("role_id", this.roleId);
                }
                // 真正上报的property
                JSONObject reportProperty = new JSONObject();
                Iterator<String> iterFirst = preProperty.keys();
                Iterator<String> iterSecond = user_property.keys();
                while(iterFirst.hasNext()) {
                    String key = iterFirst.next();
                    reportProperty.put(key, preProperty.get(key));
                }
                // Caller keys are copied last and win. For example, super {vip:1}, accountId "A"
                // and user {vip:2} give {vip:2, account_id:"A"}.
                while(iterSecond.hasNext()) {
                    String key = iterSecond.next();
                    reportProperty.put(key, user_property.get(key));
                }
                // 缓存用户属性
                this.userProperty = reportProperty;
                properties.put("properties", reportProperty);
                data.put("data", properties);
                Log.d("NortaLor", "UserProperties = " + data.toString());
                NortaLorWebApi.instance().doPostAction(this.activity, data, new NortaLorWebResult() {
                    @Override
                    public void result(String msg) {

                    }
                });

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * If super properties exist, the incoming keys are merged into them and matching keys are
     * overwritten. Otherwise the caller's object itself is stored, so later merges add keys to
     * that same object.
     */
    public void setSuperPropertyApi(JSONObject superProperty) {
        Log.d("NortaLor", "setSuperPropertyApi, , befroe set = " + this.superProperty);
        Log.d("NortaLor", "setSuperPropertyApi, , superProperty = " + superProperty);
        if(HyAppApis.getAppId(this.activity) != null){
            if(this.superProperty != null) {
                Iterator<String> iter = superProperty.keys();
                while(iter.hasNext()) {
                    String key = iter.next();
                    try {
                        this.superProperty.put(key, superProperty.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                this.superProperty = superProperty;
            }
            Log.d("NortaLor", "setSuperPropertyApi, , after set = " + this.superProperty);
        }
    }

    /**
     * Builds {type: reportEvent, eventName, data: properties}. The layers go in this order: device
     * presets, then superProperty, then distinct id and times, then role, account and channel,
     * then event_property. For example, super {role_id:"old"} with roleId "r2" reports "r2", and
     * with a null roleId it keeps "old".
     */
    private JSONObject getEventProperties(String event_name,  JSONObject event_property) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("type", NortaLorDefine.Hy_ReportType_Event);
        data.put("eventName", event_name);
        JSONObject properties = this.getPreSetProperties();
        // 预定义属性占用前缀zl_
        // 合并superProperty

        if(this.superProperty != null) {
            Iterator<String> iter = this.superProperty.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                properties.put(key, this.superProperty.get(key));
            }
        }

        // These zl_ fields are written after superProperty, so a super property with the same key
        // cannot replace them.
        properties.put("zl_distinct_id", HyDeviceApis.getDistinctId(activity));

        long currentTimeMillis = System.currentTimeMillis();
        properties.put("zl_update_time", NortaLorUtils.getTimeFormate(currentTimeMillis, null));
        properties.put("zl_client_time", NortaLorUtils.getTimeFormate(currentTimeMillis, null));
        // 以下参数为用户自定义属性
        if(this.roleId != null) {
            properties.put("role_id", this.roleId);
        }
        // Unlike role_id, this is written even when null, which removes any account_id carried in
        // from superProperty.
        properties.put("account_id", this.accountId);
        properties.put("channel_userid", this.channelUserId);

        // 将事件属性写入字段中
        Iterator<String> iter = event_property.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            properties.put(key, event_property.get(key));
        }

        data.put("data", properties);
        Log.d("NortaLor", "EventProperties = " + data.toString());

        return data;
    }

    /**
     * Returns a new object on every call, so each event reads the device and app fields again.
     */
    public JSONObject getPreSetProperties() throws JSONException {
        JSONObject preSet = new JSONObject();
        preSet.put("zl_os_version", HyDeviceApis.getSystemVersion());
        preSet.put("zl_manufacturer", HyDeviceApis.getDeviceBrand());
        preSet.put("zl_os", HyDeviceApis.getOsType());
        preSet.put("zl_device_id", HyDeviceApis.getAndroidID(activity));
        preSet.put("zl_screen_height", HyDeviceApis.getScreenHeight(activity));
        preSet.put("zl_screen_width", HyDeviceApis.getScreenWidth(activity));
        preSet.put("zl_device_model", HyDeviceApis.getDeviceModel());
        preSet.put("zl_device_type", HyDeviceApis.getDeviceType(activity));
        preSet.put("zl_app_version", HyAppApis.getAppVersionName(activity));
        preSet.put("zl_bundle_id", HyAppApis.getBundleId(activity));
        preSet.put("zl_lib", NortaLorDefine.Type);
        preSet.put("zl_lib_version", NortaLorDefine.Version);
        preSet.put("zl_network_type", HyDeviceApis.getNetworkType(activity));
        preSet.put("zl_carrier", HyDeviceApis.getCarrier(activity));
        preSet.put("zl_zone_offset", HyDeviceApis.getZoneOffset());
        preSet.put("zl_install_time", HyAppApis.getAppInstallTime(activity));
        preSet.put("zl_simulator", HyDeviceApis.getIsEmulator(activity));
        preSet.put("zl_system_language", HyDeviceApis.getSystemLanguageType(activity));

        return preSet;
    }

    /**
     * Returns the cached object itself, so changes made by a caller alter what later reports
     * merge.
     */
    public JSONObject getSuperPropertyApi() {
        return this.superProperty;
    }

    /**
     * Null until setUserPropertyImp has run with a configured app ID.
     */
    public JSONObject getUserPropertyApi() {
        return this.userProperty;
    }

}

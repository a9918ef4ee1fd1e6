/*
 * Posts the package name and channel info to the channel query URL and reports one status and
 * channelInfo pair to the callback. The parser keeps only the response's data object. A 200
 * response with data passes its status; a non-200 code or missing data passes the response code
 * with null info; a network failure passes -1.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataResult;
import com.vivo.unionsdk.network.HttpError;
import com.vivo.unionsdk.network.HttpRequester;
import com.vivo.unionsdk.network.ResponseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端核对渠道信息: status 1 已核对, 0 未核对 (返回服务端的渠道信息), 其他为查询失败
 */
public class ChannelQueryRequest {

    public static void request(String packageName, String channelInfo, final ChannelInfoManager.ChannelQueryCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("channelInfo", channelInfo);
        HttpRequester.post(SdkConstants.CHANNEL_QUERY_URL, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                JSONObject data = (JSONObject) result.getData();
                // e.g. a 500 response reaches the callback as status 500, which the class comment
                // counts as a query failure.
                if (result.getRespCode() != 200 || data == null) {
                    callback.onResult(result.getRespCode(), null);
                } else {
                    // Data without status gives -1; optString yields an empty string, not null,
                    // when channelInfo is absent.
                    callback.onResult(data.optInt("status", -1), data.optString("channelInfo"));
                }
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                callback.onResult(-1, null);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject jsonObject) throws JSONException {
                DataResult result = newResult(jsonObject);
                // Absent data leaves null, which onDataLoadSucceeded checks.
                result.setData(jsonObject.optJSONObject("data"));
                return result;
            }
        });
    }
}

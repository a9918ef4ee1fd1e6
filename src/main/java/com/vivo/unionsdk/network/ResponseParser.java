/*
 * Base for turning a JSON answer into a DataResult: subclasses implement parseData and can start
 * from newResult, which reads the common code and message fields.
 */
package com.vivo.unionsdk.network;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser {

    protected abstract DataResult parseData(JSONObject jsonObject) throws JSONException;

    // a result holding the answer's respCode and respMsg
    protected static DataResult newResult(JSONObject jsonObject) throws JSONException {
        DataResult result = new DataResult();
        // getInt throws JSONException when respCode is missing, while a missing respMsg becomes an
        // empty string through optString.
        result.setRespCode(jsonObject.getInt("respCode"));
        result.setRespMsg(jsonObject.optString("respMsg"));
        return result;
    }
}

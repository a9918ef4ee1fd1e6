/*
 * Plain holder for a parsed server answer: the payload object plus the response code and message
 * that ResponseParser.newResult fills in.
 */
package com.vivo.unionsdk.network;

public class DataResult {

    private Object data;
    private int respCode;
    private String respMsg;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    /**
     * Returns the value stored by setRespMsg; no getter is named after the field itself.
     */
    public String getMessage() {
        return respMsg;
    }
}

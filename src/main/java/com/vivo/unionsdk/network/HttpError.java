/*
 * Describes why a network load failed as an integer type, with a fixed English message per type
 * that toString also uses.
 */
package com.vivo.unionsdk.network;

public class HttpError {

    private final int type;

    // 0 request failed, 1 parse failed, 2 bad response
    public HttpError(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        // Types 0 and 1 have their own message; every other value, negatives included, reads as a
        // response error.
        switch (type) {
            case 0:
                return "request error";
            case 1:
                return "parse error";
            default:
                return "response error";
        }
    }

    @Override
    public String toString() {
        return "HttpError{" + type + ", " + getMessage() + "}";
    }
}

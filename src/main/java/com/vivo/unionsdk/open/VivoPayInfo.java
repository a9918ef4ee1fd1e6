/*
 * Pay request assembled through the nested Builder, whose setters write straight into the one
 * instance that build returns. The private constructor leaves Builder as the only way to create
 * one. PayManager turns the named fields plus extParams into pay page parameters. transNo has no
 * builder setter, so it stays null; PayManager falls back to it when the pay result carries no
 * transaction number.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

public class VivoPayInfo {
    private String appId;
    private String cpOrderNo;
    private String orderAmount;
    private String productName;
    private String productDesc;
    private String vivoSignature;
    private String extUid;
    private String notifyUrl;
    private String expireTime;
    private String extInfo;
    private String transNo;
    /**
     * Extra key/value pairs. PayManager copies these first, so a key such as appId is replaced by
     * the named field whenever that field is non-empty.
     */
    private final Map<String, String> extParams = new HashMap<>();

    private VivoPayInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getTransNo() {
        return transNo;
    }

    /**
     * Returns the live map rather than a copy, so edits made after build change what a reopened
     * pay page receives.
     */
    public Map<String, String> getExtParams() {
        return extParams;
    }

    public static class Builder {
        /**
         * One instance per Builder: build returns the same object each time, and setters called
         * after build still modify it.
         */
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        /**
         * Kept as a string and passed on unchanged; PayManager also reports it as the price in
         * OrderResultInfo.
         */
        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            info.productDesc = productDesc;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setExpireTime(String expireTime) {
            info.expireTime = expireTime;
            return this;
        }

        /**
         * A repeated key keeps the last value given.
         */
        public Builder appendExtParams(String key, String value) {
            info.extParams.put(key, value);
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            info.extInfo = extInfo;
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}

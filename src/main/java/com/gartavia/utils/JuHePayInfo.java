/*
 * Order data that the game fills in before JuHeSdk.doJuHePay. Every field except JuHeOrderId is
 * sent to the JuHe order endpoint as text, with null sent as empty. After a code "0" answer,
 * JuHeSdk writes the returned order id into JuHeOrderId and passes this same object on to the
 * channel pay.
 */
package com.gartavia.utils;

public class JuHePayInfo {
    private String ProductName;
    private String ProductId;
    /**
     * Sent as cp_order_id, alongside the JuHe order id that is created for it.
     */
    private String CpOrderId;
    private String ProductDesc;
    /**
     * Text that is sent and signed unchanged; no unit or format is checked here.
     */
    private String ProductPrice;
    private String ProductNumber;
    /**
     * Sent as extra; null becomes empty.
     */
    private String Extra;
    private String RoleId;
    private String RoleName;
    private String RoleLevel;
    private String ServerId;
    private String ServerName;
    /**
     * Null until JuHeSdk stores the server's order_id; it stays null when order creation fails,
     * because the channel pay is then never called.
     */
    private String JuHeOrderId;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String ProductId) {
        this.ProductId = ProductId;
    }

    public String getCpOrderId() {
        return CpOrderId;
    }

    public void setCpOrderId(String CpOrderId) {
        this.CpOrderId = CpOrderId;
    }

    public String getProductDesc() {
        return ProductDesc;
    }

    public void setProductDesc(String ProductDesc) {
        this.ProductDesc = ProductDesc;
    }

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String ProductPrice) {
        this.ProductPrice = ProductPrice;
    }

    public String getProductNumber() {
        return ProductNumber;
    }

    public void setProductNumber(String ProductNumber) {
        this.ProductNumber = ProductNumber;
    }

    public String getExtra() {
        return Extra;
    }

    public void setExtra(String Extra) {
        this.Extra = Extra;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void setRoleId(String RoleId) {
        this.RoleId = RoleId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String RoleName) {
        this.RoleName = RoleName;
    }

    public String getRoleLevel() {
        return RoleLevel;
    }

    public void setRoleLevel(String RoleLevel) {
        this.RoleLevel = RoleLevel;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String ServerName) {
        this.ServerName = ServerName;
    }

    public String getJuHeOrderId() {
        return JuHeOrderId;
    }

    public void setJuHeOrderId(String JuHeOrderId) {
        this.JuHeOrderId = JuHeOrderId;
    }
}

/*
 * Immutable record of one order, handed to pay callbacks and missed-order handlers: the game's
 * order number, the transaction number and the price.
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private String cpOrderNumber;
    private String transNo;
    private String productPrice;

    /**
     * In PayManager the price is always the requested order amount, and empty order or transaction
     * numbers from the page are replaced by the request's values.
     */
    public OrderResultInfo(String cpOrderNumber, String transNo, String productPrice) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.productPrice = productPrice;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductPrice() {
        return productPrice;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", transNo=" + transNo + ", productPrice=" + productPrice + "}";
    }
}

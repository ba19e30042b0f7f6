/*
 * Stand-in for the com.quicksdk channel SDK, a sign-in and billing service that cannot be had
 * here. Only the members that the game's bridge calls, plus the settings its caller gives it.
 */
package com.quicksdk.entity;

/** The game's order handed to the channel's payment. */
public class OrderInfo {
    private String cpOrderID;
    private String goodsName;
    private int count;
    private double amount;
    private String goodsID;
    private String extrasParams;

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getExtrasParams() {
        return extrasParams;
    }
}

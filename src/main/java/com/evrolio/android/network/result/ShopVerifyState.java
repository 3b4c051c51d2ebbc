/*
 * Carries the name and shop verification states as strings, which are checked against the four
 * state constants.
 */
package com.evrolio.android.network.result;

/**
 * 认证状态
 */
public class ShopVerifyState {

    public static final String VERIFY_STATE_SUCCESS = "success";//认证成功
    public static final String VERIFY_STATE_NO_VERIFY = "noVerify";//未进行认证
    public static final String VERIFY_STATE_IN_PROCESS = "inProcess";//认证中
    public static final String VERIFY_STATE_FAILED = "failed";//认证失败

    /**
     * name : success
     * shop : noVerify
     */

    private String name;
    private String shop;

    public String getName() {
        return name;
    }

    public String getShop() {
        return shop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    /**
     * Calling equals on the constant means a null name returns false instead of throwing.
     * noVerify, inProcess and failed also give false, so only success counts. isShopVerified
     * applies the same test to shop.
     */
    public boolean isNameVerified() {
        return VERIFY_STATE_SUCCESS.equals(name);
    }

    public boolean isShopVerified() {
        return VERIFY_STATE_SUCCESS.equals(shop);
    }
}

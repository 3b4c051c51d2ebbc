/*
 * Describes one invited account with its mobile number, two review flags stored as ints and a
 * signup time string.
 */
package com.evrolio.android.network.result;

public class InviteRecordItem {
    private String mobile;//手机号码
    private int name;//是否姓名是否审核
    private int shop;//是否店铺已审核
    private String signup_time;//注册时间

    public String getMobile() {
        return mobile;
    }

    public int getName() {
        return name;
    }

    public int getShop() {
        return shop;
    }

    public String getSignup_time() {
        return signup_time;
    }

    /**
     * Only the value 1 counts as verified. A value of 0, which is the default when the value is
     * absent, or any other number returns false.
     */
    public boolean isNameVerified() {
        return name == 1;
    }

    /**
     * Applies the same rule as isNameVerified, to shop.
     */
    public boolean isShopVerified() {
        return shop == 1;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    public void setSignup_time(String signup_time) {
        this.signup_time = signup_time;
    }
}

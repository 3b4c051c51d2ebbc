/*
 * Holds a Shop together with fan and finished-order counts and a banner string, each exposed
 * through a getter and a setter.
 */
package com.evrolio.android.network.result;

public class ShopSettingInfo {
    private Shop shop;
    /**
     * This count is kept apart from the nested Shop's fans_num field, and nothing in the class
     * keeps the two in step.
     */
    private int fans_num;
    private int finish_order_num;
    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public int getFinish_order_num() {
        return finish_order_num;
    }

    public void setFinish_order_num(int finish_order_num) {
        this.finish_order_num = finish_order_num;
    }
}

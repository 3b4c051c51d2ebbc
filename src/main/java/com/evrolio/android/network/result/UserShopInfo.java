package com.evrolio.android.network.result;

/**
 * The shop part of the user profile. shop_id is 0 when the user has no shop.
 */
public class UserShopInfo {
    private int shop_id;
    private boolean is_seller;

    public int getShop_id() {
        return shop_id;
    }

    public boolean is_seller() {
        return is_seller;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public void setIs_seller(boolean is_seller) {
        this.is_seller = is_seller;
    }
}

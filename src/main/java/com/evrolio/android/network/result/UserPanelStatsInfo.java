/*
 * Holds a user's favorite-shop, favorite-service and view-history counts, together with two
 * UserBoughtSoldInfo objects. Those objects give the same five order-stage counts for bought and
 * for sold orders. The int counts stay 0 when left out of the parsed data, and bought or sold
 * stays null.
 */
package com.evrolio.android.network.result;

public class UserPanelStatsInfo {
    private int favorite_shop;
    private int favorite_service;
    private int history_view_num;
    private UserBoughtSoldInfo bought;
    private UserBoughtSoldInfo sold;

    public int getFavorite_shop() {
        return favorite_shop;
    }

    public void setFavorite_shop(int favorite_shop) {
        this.favorite_shop = favorite_shop;
    }

    public int getFavorite_service() {
        return favorite_service;
    }

    public void setFavorite_service(int favorite_service) {
        this.favorite_service = favorite_service;
    }

    public int getHistory_view_num() {
        return history_view_num;
    }

    public void setHistory_view_num(int history_view_num) {
        this.history_view_num = history_view_num;
    }

    public UserBoughtSoldInfo getBought() {
        return bought;
    }

    public void setBought(UserBoughtSoldInfo bought) {
        this.bought = bought;
    }

    public UserBoughtSoldInfo getSold() {
        return sold;
    }

    public void setSold(UserBoughtSoldInfo sold) {
        this.sold = sold;
    }
}

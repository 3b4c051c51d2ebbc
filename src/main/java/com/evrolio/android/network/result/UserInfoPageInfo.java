/*
 * Carries a banner string, a Shop and ShareArgs together as one result; the setters do no checks,
 * so any of them may be null.
 */
package com.evrolio.android.network.result;

public class UserInfoPageInfo {
    private String banner;
    private Shop shop;

    private ShareArgs share;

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

    public ShareArgs getShare() {
        return share;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }
}

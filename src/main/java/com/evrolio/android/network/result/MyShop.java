/*
 * Pairs a shop's MyShopDetail with a ShareArgs object. Both are kept by reference and stay null
 * until set.
 */
package com.evrolio.android.network.result;

public class MyShop {
    private MyShopDetail details;
    private ShareArgs share;

    public MyShopDetail getDetails() {
        return details;
    }

    public ShareArgs getShare() {
        return share;
    }

    public void setDetails(MyShopDetail details) {
        this.details = details;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }
}

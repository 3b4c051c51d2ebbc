/*
 * Wraps one MyShopInfo; its only constructor requires that value, so no no-argument constructor
 * exists.
 */
package com.evrolio.android.network.result;

public class PublishServiceStats {

    private MyShopInfo service;

    public PublishServiceStats(MyShopInfo service) {
        this.service = service;
    }

    public MyShopInfo getService() {
        return service;
    }

    public void setService(MyShopInfo service) {
        this.service = service;
    }
}

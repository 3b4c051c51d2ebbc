/*
 * Groups a verify state, a publish state and a MyShopInfo. The class has getters only, and none of
 * its methods assigns these fields.
 */
package com.evrolio.android.network.result;

public class ShopStats {
    private ShopVerifyState verify;
    private PublishServiceState publish_state;
    private MyShopInfo service;

    public ShopVerifyState getVerify() {
        return verify;
    }

    public PublishServiceState getPublish_state() {
        return publish_state;
    }

    public MyShopInfo getService() {
        return service;
    }
}

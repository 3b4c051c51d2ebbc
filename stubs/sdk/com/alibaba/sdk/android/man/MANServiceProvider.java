// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}

// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man;

public class MANAnalytics {

    private final MANTracker tracker = new MANTracker();

    MANAnalytics() {
    }

    public void userRegister(String userNick) {
    }

    public void updateUserAccount(String userNick, String userId) {
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}

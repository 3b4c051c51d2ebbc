// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man;

import android.app.Activity;

public class MANPageHitHelper {

    MANPageHitHelper() {
    }

    public void pageAppear(Activity activity) {
    }

    public void pageDisAppear(Activity activity) {
    }
}

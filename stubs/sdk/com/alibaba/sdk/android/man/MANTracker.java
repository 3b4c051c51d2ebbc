// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man;

import java.util.Map;

public class MANTracker {

    MANTracker() {
    }

    /**
     * Takes a hit made by one of the hit builders and drops it.
     */
    public void send(Map<String, String> hit) {
    }
}

// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man.network;

import java.util.HashMap;
import java.util.Map;

public class MANNetworkPerformanceHitBuilder {

    private final Map<String, String> hit = new HashMap<>();
    private long startTime;

    public MANNetworkPerformanceHitBuilder(String host, String method) {
        hit.put("host", host);
        hit.put("method", method);
    }

    public void hitRequestStart() {
        startTime = System.currentTimeMillis();
    }

    public void hitRequestEndWithLoadBytes(long loadBytes) {
        hit.put("loadBytes", String.valueOf(loadBytes));
        hit.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
    }

    public void hitRequestEndWithError(MANNetworkErrorInfo errorInfo) {
        hit.put("error", errorInfo == null ? "" : errorInfo.code);
        hit.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}

// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// the app's Weibo key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "AuthInfo{appKey=" + appKey + "}";
    }
}

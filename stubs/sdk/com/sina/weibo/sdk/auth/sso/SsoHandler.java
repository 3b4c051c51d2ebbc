// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// Weibo sign-in. authorize signs in at once and hands onSuccess a valid token whose uid and token
// it makes for each sign-in; authorizeCallBack is the SDK's hook and has nothing to deliver here.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.utils.Utility;

import java.util.concurrent.ThreadLocalRandom;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        String uid = String.valueOf(ThreadLocalRandom.current().nextLong(1000000000L, 10000000000L));
        listener.onSuccess(new Oauth2AccessToken(uid, Utility.generateGUID(), Utility.generateGUID(),
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// keeps the Weibo access token in the app's shared preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private AccessTokenKeeper() {
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        preferences(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token; one that is not valid when nothing was stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return new Oauth2AccessToken("", "", "", 0);
        }
        SharedPreferences preferences = preferences(context);
        return new Oauth2AccessToken(preferences.getString("uid", ""),
                preferences.getString("access_token", ""),
                preferences.getString("refresh_token", ""),
                preferences.getLong("expires_in", 0));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

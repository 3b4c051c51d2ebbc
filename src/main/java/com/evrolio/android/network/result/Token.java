/*
 * Holds a user token and a refresh token, each with its own expiry value stored as a long.
 */
package com.evrolio.android.network.result;

public class Token {

    /**
     * refresh_expire_in : 125828
     * refresh_token : REFRESH_TOKEN_PLACEHOLDER
     * token_expire_in : 59
     * user_token : USER_TOKEN_PLACEHOLDER
     */

    private long refresh_expire_in;
    private String refresh_token;
    private long token_expire_in;
    private String user_token;

    public long getRefresh_expire_in() {
        return refresh_expire_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getToken_expire_in() {
        return token_expire_in;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setRefresh_expire_in(long refresh_expire_in) {
        this.refresh_expire_in = refresh_expire_in;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setToken_expire_in(long token_expire_in) {
        this.token_expire_in = token_expire_in;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}

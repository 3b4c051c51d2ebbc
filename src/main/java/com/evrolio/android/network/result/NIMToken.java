/*
 * Holds an accid and its token as two strings. Both are null until set, and nothing checks that
 * they belong together.
 */
package com.evrolio.android.network.result;

public class NIMToken {
    private String accid;
    private String token;

    public String getAccid() {
        return accid;
    }

    public String getToken() {
        return token;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

package com.evrolio.android.network.result;

/**
 * The account the app binds to Alibaba cloud push.
 */
public class AliPushInfo {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

package com.evrolio.android.network.result;

/**
 * The bound withdraw account (Alipay) and its holder's real name. WithdrawCardCache keeps the
 * last one read or bound.
 */
public class WithdrawCard {
    private String account;
    private String truename;

    public String getAccount() {
        return account;
    }

    public String getTruename() {
        return truename;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }
}

/*
 * Plain holder for one verification item's account, mobile, score, truename and verify_url, with a
 * getter and a setter for each field and no logic of its own.
 */
package com.evrolio.android.network.result;

public class VerifyItemData {
    private String account;//昵称
    private String mobile;//手机号

    /**
     * Because score is an int, it reads 0 when it was never set, so 0 cannot be told apart from a
     * missing score.
     */
    private int score;//芝麻信用分
    private String truename;//认证姓名
    private String verify_url;


    public String getAccount() {
        return account;
    }

    public String getMobile() {
        return mobile;
    }

    public int getScore() {
        return score;
    }

    public String getTruename() {
        return truename;
    }

    public String getVerify_url() {
        return verify_url;
    }


    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setVerify_url(String verify_url) {
        this.verify_url = verify_url;
    }
}

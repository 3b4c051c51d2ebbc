package com.evrolio.android.network.result;

public class BuyerInfoPageUserInfo {

    private String nickname ;
    private String face ;
    private int user_id ;
    /**
     * Nested object that stays null until setVerify is called.
     */
    private ShopVerifyInfo verify ;

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUser_id() {
        return user_id;
    }

    public ShopVerifyInfo getVerify() {
        return verify;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setVerify(ShopVerifyInfo verify) {
        this.verify = verify;
    }
}

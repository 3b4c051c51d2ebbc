package com.evrolio.android.network.result;

public class Buyer {

    /**
     * Primitive int, so it reads 0, not null, when never set.
     */
    private int buyer_id ;
    private String nickname ;
    private String face ;
    private String mobile ;

    public int getBuyer_id() {
        return buyer_id;
    }

    public String getFace() {
        return face;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

package com.evrolio.android.network.result;

/**
 * The author of an information item.
 */
public class InformationMpInfo {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

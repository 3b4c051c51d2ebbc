package com.evrolio.android.network.result;

import com.evrolio.android.nim.online.OnlineStateCode;

public class CustomerService {
    private String face;
    private String nickname;
    private OnlineStateCode online;
    private String accid;

    public String getAccid() {
        return accid;
    }

    public String getFace() {
        return face;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnlineStateDesc(){
        // Online gives the online label 在线 and Busy the busy label 忙碌; any other state, null
        // included, falls through to the offline label 离线.
        return (online==OnlineStateCode.Online?"在线":(online==OnlineStateCode.Busy?"忙碌":"离线"));
    }

    public OnlineStateCode getOnline() {
        return online;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(OnlineStateCode online) {
        this.online = online;
    }
}

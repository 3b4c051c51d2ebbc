/*
 * Holds one client's type, network state and online state, built either from raw integer codes or
 * from already resolved enum values; only the online state is read back.
 */
package com.evrolio.android.nim.online;

/**
 * 描述用户状态
 */
public class ClientOnlineInfo {

    private NetworkState netState;
    private OnlineStateCode onlineState;
    private int clientType;

    /**
     * Raw codes are mapped through the enums; an online code other than 0, 1 or 2 leaves
     * onlineState null.
     */
    public ClientOnlineInfo(int clientType, int netState, int onlineState) {
        this.clientType = clientType;
        this.netState = NetworkState.getNetworkState(netState);
        this.onlineState = OnlineStateCode.getOnlineStateCode(onlineState);
    }

    public ClientOnlineInfo(int clientType, NetworkState netState, OnlineStateCode onlineState) {
        this.clientType = clientType;
        this.netState = netState;
        this.onlineState = onlineState;
    }

    public OnlineStateCode getOnlineState() {
        return onlineState;
    }
}

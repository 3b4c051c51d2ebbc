package com.evrolio.android.nim.online;

/**
 * 在线状态里客户端的网络状态。数值沿用 NetworkStateManager：0 移动网络，1 wifi，其他值为不明
 */
public enum NetworkState {
    /**
     * 不明
     */
    Unkown(-1),
    /**
     * 移动网络
     */
    Mobile(0),
    /**
     * wifi
     */
    Wifi(1);

    private int value;

    NetworkState(int value) {
        this.value = value;
    }

    /**
     * Maps a wire value to its constant. Any other value gives Unkown.
     */
    public static NetworkState getNetworkState(int value) {
        switch (value) {
            case 0:
                return Mobile;
            case 1:
                return Wifi;
            default:
                return Unkown;
        }
    }

    public int getValue() {
        return value;
    }
}

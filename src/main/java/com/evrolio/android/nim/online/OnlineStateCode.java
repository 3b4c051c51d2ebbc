/*
 * Maps the online-state codes 0, 1 and 2 to Online, Busy and Offline, and back through getValue.
 */
package com.evrolio.android.nim.online;

/**在线状态码
 */
public enum OnlineStateCode {
    Online(0),
    /**
     * 忙碌
     */
    Busy(1),
    /**
     * 离线
     */
    Offline(2);

    private int value;

    OnlineStateCode(int value) {
        this.value = value;
    }

    /**
     * Looks the code up with a switch rather than by scanning the values; any code other than 0, 1
     * or 2, for example 5, returns null.
     */
    public static OnlineStateCode getOnlineStateCode(int value) {
        OnlineStateCode state = null;
        switch (value) {
            case 0:
                state = Online;
                break;
            case 1:
                state = Busy;
                break;
            case 2:
                state = Offline;
                break;
            default:
                break;
        }
        return state;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Pairs a boolean state with a reason string; four REASON codes are listed, but setReason stores
 * any string, and isState returns false until setState(true).
 */
package com.evrolio.android.network.result;

public class PublishServiceState {

    public static final String REASON_SHOP_NOT_VERIFIED = "shop_not_verified";
    public static final String REASON_NAME_NOT_VERIFIED = "name_not_verified";
    public static final String REASON_SHOP_CLOSED = "shop_closed";
    public static final String REASON_ARRIVED_MAXIMUM = "arrived_maximum";

    private String reason;
    private boolean state;

    public String getReason() {
        return reason;
    }

    public boolean isState() {
        return state;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}

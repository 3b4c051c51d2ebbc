/*
 * Holds two separate unread counts, spread_num and system_num, each 0 until set. No total is
 * computed here, so callers add them if they need one.
 */
package com.evrolio.android.network.result;

public class UnReadNotificationCount {

    /**
     * spread_num : 0
     * system_num : 3
     */

    private int spread_num;
    private int system_num;

    public int getSpread_num() {
        return spread_num;
    }

    public int getSystem_num() {
        return system_num;
    }

    public void setSpread_num(int spread_num) {
        this.spread_num = spread_num;
    }

    public void setSystem_num(int system_num) {
        this.system_num = system_num;
    }
}

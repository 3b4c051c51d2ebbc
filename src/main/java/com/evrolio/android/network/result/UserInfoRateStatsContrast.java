/*
 * Pairs an efficiency and a consistency float, the same two fields as UserInfoRateStats, which
 * holds one of these as its contrast.
 */
package com.evrolio.android.network.result;

public class UserInfoRateStatsContrast {
    private float efficiency;
    private float consistency;

    public float getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(float efficiency) {
        this.efficiency = efficiency;
    }

    public float getConsistency() {
        return consistency;
    }

    public void setConsistency(float consistency) {
        this.consistency = consistency;
    }
}

/*
 * Holds two float scores, efficiency and consistency, plus a UserInfoRateStatsContrast carrying
 * the same pair; UserInfoCommentsTmp exposes this through getStats.
 */
package com.evrolio.android.network.result;

public class UserInfoRateStats {
    private float efficiency;
    private float consistency;

    private UserInfoRateStatsContrast contrast;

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

    public UserInfoRateStatsContrast getContrast() {
        return contrast;
    }

    public void setContrast(UserInfoRateStatsContrast contrast) {
        this.contrast = contrast;
    }
}

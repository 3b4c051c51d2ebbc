/*
 * Holds the settled and unsettled reward totals as doubles, each 0.0 until set, with plain getters
 * and setters.
 */
package com.evrolio.android.network.result;

public class AwardRecordResultStats {

    /**
     * 已转账金额
     */
    private double settled_amount;

    /**
     * 未转账金额
     */
    private double unsettled_amount;

    public double getSettled_amount() {
        return settled_amount;
    }

    public double getUnsettled_amount() {
        return unsettled_amount;
    }

    public void setSettled_amount(double settled_amount) {
        this.settled_amount = settled_amount;
    }

    public void setUnsettled_amount(double unsettled_amount) {
        this.unsettled_amount = unsettled_amount;
    }
}

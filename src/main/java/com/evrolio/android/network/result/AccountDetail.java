/*
 * Holds an account's balance and frozen amount as doubles, with plain accessors; both are 0.0
 * until set.
 */
package com.evrolio.android.network.result;

public class AccountDetail {

    /**
     * 玄晶余额
     */
    private double amount;

    /**
     * 冻结玄晶
     */
    private double frozen_amount;

    public double getAmount() {
        return amount;
    }

    public double getFrozen_amount() {
        return frozen_amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setFrozen_amount(double frozen_amount) {
        this.frozen_amount = frozen_amount;
    }
}

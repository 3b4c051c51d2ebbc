/*
 * Holds one deposit amount as a double, which is 0.0 until set.
 */
package com.evrolio.android.network.result;

/**
 * 保证金金额
 */
public class Deposit {
    private double deposit;

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }
}

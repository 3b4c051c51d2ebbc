/*
 * Holds a long withdraw_no and an arrival_info string with plain accessors. withdraw_no reads 0
 * when it was never set, so 0 cannot be told apart from an absent number.
 */
package com.evrolio.android.network.result;

public class WithdrawResult {
    private long withdraw_no;
    private String arrival_info;

    public String getArrival_info() {
        return arrival_info;
    }

    public long getWithdraw_no() {
        return withdraw_no;
    }

    public void setArrival_info(String arrival_info) {
        this.arrival_info = arrival_info;
    }

    public void setWithdraw_no(long withdraw_no) {
        this.withdraw_no = withdraw_no;
    }
}

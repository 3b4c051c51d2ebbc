/*
 * Carries a single long refund_no, 0 until set; the same shape as RefundNumber.
 */
package com.evrolio.android.network.result;

public class RefundNoWrapper {

    private long refund_no;

    public long getRefund_no() {
        return refund_no;
    }

    public void setRefund_no(long refund_no) {
        this.refund_no = refund_no;
    }
}

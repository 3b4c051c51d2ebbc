/*
 * Declares loading a refund's details by id, reading the cached result, and cancelling or agreeing
 * to it.
 */
package com.evrolio.android.module.refund.view;

import com.evrolio.android.network.result.RefundDetail;

public interface RefundDetailContract {
    void loadRefundDetail();

    void setRefundId(long refundId);

    void cancelRefund();

    void agreeRefund();

    RefundDetail getRefundDetail();
}

/*
 * Declares the four refund actions: edit a refund, submit one for an order, request intervention,
 * and reject a refund.
 */
package com.evrolio.android.module.refund.view;

public interface RefundActionContract {

    void editRefund(Double refundMoney, String refundReason, String refundDesc, String refundPhotos, long refundId);

    void commitRefund(String refundMoney, String refundReason, String reason, String refundPhotos, long orderId);

    void applyIntervene(String refundNo, String interveneReason, String interveneDesc, long orderId);

    void disagreeRefund(String refundNo, String disagreeReason, long orderId);
}

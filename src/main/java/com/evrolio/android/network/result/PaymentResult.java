/*
 * Holds a payment outcome as a trade_status plus a trade_msg text. The constants name the status
 * values: success, fail, a wrong paid amount, a timeout, an order cancelled during payment, and
 * waiting for a callback. trade_status is stored as given and is never checked against them here.
 */
package com.evrolio.android.network.result;

public class PaymentResult {
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String PAID_AMOUNT_WRONG = "paidAmountWrong";
    public static final String PAY_TIMEOUT = "payTimeout";
    public static final String WHEN_PAY_ORDER_CANCELD = "whenPayOrderCanceled";
    public static final String WAIT_CALLBACK = "waitCallback";

    private String trade_status;
    private String trade_msg;

    public String getTrade_msg() {
        return trade_msg;
    }

    public String getTrade_status() {
        return trade_status;
    }

    public void setTrade_msg(String trade_msg) {
        this.trade_msg = trade_msg;
    }

    public void setTrade_status(String trade_status) {
        this.trade_status = trade_status;
    }
}

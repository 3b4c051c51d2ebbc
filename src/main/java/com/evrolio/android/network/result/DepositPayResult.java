package com.evrolio.android.network.result;

public class DepositPayResult {

    private double amount ;
    /**
     * Null until setPayment_paras is called, so callers must check it before reading its fields.
     */
    private PayParams payment_paras ;
    private String trade_no ;

    public double getAmount() {
        return amount;
    }

    public PayParams getPayment_paras() {
        return payment_paras;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPayment_paras(PayParams payment_paras) {
        this.payment_paras = payment_paras;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}

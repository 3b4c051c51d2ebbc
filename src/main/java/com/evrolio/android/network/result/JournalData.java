/*
 * Holds the amount figures attached to a journal entry (amount, buyer_amount, seller_amount and
 * refund_amount) plus a buyer refund code and name. All amounts are doubles, and nothing links
 * them, so buyer_amount plus seller_amount need not equal amount. An amount that is never set
 * reads as 0.0.
 */
package com.evrolio.android.network.result;

public class JournalData {
    private double amount;
    private double buyer_amount;
    private String buyer_refund_code;
    private String buyer_refund_name;
    private double refund_amount;
    private double seller_amount;

    public double getAmount() {
        return amount;
    }

    public double getBuyer_amount() {
        return buyer_amount;
    }

    public String getBuyer_refund_code() {
        return buyer_refund_code;
    }

    public String getBuyer_refund_name() {
        return buyer_refund_name;
    }

    public double getRefund_amount() {
        return refund_amount;
    }

    public double getSeller_amount() {
        return seller_amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBuyer_amount(double buyer_amount) {
        this.buyer_amount = buyer_amount;
    }

    public void setBuyer_refund_code(String buyer_refund_code) {
        this.buyer_refund_code = buyer_refund_code;
    }

    public void setBuyer_refund_name(String buyer_refund_name) {
        this.buyer_refund_name = buyer_refund_name;
    }

    public void setRefund_amount(double refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setSeller_amount(double seller_amount) {
        this.seller_amount = seller_amount;
    }
}

package com.evrolio.android.network.result;

public class BillJournalData {
    private int order_id;
    /**
     * Kept as a long rather than an int, so values above 2147483647 still fit.
     */
    private long order_no;
    private int seller_id;

    public int getOrder_id() {
        return order_id;
    }

    public long getOrder_no() {
        return order_no;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }
}

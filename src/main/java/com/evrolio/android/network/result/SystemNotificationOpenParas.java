/*
 * Holds the parameters attached to a system notification: buyer and seller ids as int, and order
 * and refund numbers as long.
 */
package com.evrolio.android.network.result;

/**
 * 系统通知打开参数
 */

public class SystemNotificationOpenParas {

    /**
     * buyer_id : 12
     * order_no : 0
     * refund_no : 0
     * seller_id : 12
     */

    private int buyer_id;
    /**
     * Order and refund numbers are long, so they can go beyond the int range used for the two ids;
     * the sample leaves both at 0.
     */
    private long order_no;
    private long refund_no;
    private int seller_id;

    public int getBuyer_id() {
        return buyer_id;
    }

    public long getOrder_no() {
        return order_no;
    }

    public long getRefund_no() {
        return refund_no;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }

    public void setRefund_no(long refund_no) {
        this.refund_no = refund_no;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }
}

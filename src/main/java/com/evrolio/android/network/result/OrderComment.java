/*
 * Holds an order's two ratings side by side, one written by the buyer and one by the seller. Each
 * is a CommentDetail that stays null until it is set.
 */
package com.evrolio.android.network.result;

public class OrderComment {
    //买家评价
    private CommentDetail buyer_rate;
    //卖家评价
    private CommentDetail seller_rate;

    public CommentDetail getBuyer_rate() {
        return buyer_rate;
    }

    public CommentDetail getSeller_rate() {
        return seller_rate;
    }

    public void setBuyer_rate(CommentDetail buyer_rate) {
        this.buyer_rate = buyer_rate;
    }

    public void setSeller_rate(CommentDetail seller_rate) {
        this.seller_rate = seller_rate;
    }
}

package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.result.PayResult;
import com.evrolio.android.network.result.RefundDetail;

import d.d_2;

import java.util.List;

/**
 * order_no is a long in most methods but a boxed Long in rateOrder and pay, where the type allows
 * null.
 */
public interface OrderApi {

    /**
     * This takes the same fields as getBoughtList. Its paging values are boxed Integers, unlike
     * the int paging in FinancialApi.
     */
    @e
    @o(a = "/api/app/v1/order/sold_list")
    d_2<BaseResult<List<Order>>> getSoldList(@c_2(a = "order_type") String orderType,@c_2(a = "page")Integer page,
                                                 @c_2(a = "pagesize") Integer pageSize,@c_2(a = "state") String state,@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/order/bought_list")
    d_2<BaseResult<List<Order>>> getBoughtList(@c_2(a = "order_type") String orderType,@c_2(a = "page")Integer page,
                                                  @c_2(a = "pagesize") Integer pageSize,@c_2(a = "state") String state,@c_2(a = "token") String token);

    /**
     * Every parameter is a String or a boxed Integer, so none is forced to carry a value. Both
     * this method and pay return PayResult.
     */
    @e
    @o(a = "/api/app/v1/order/checkout")
    d_2<BaseResult<PayResult>> checkoutOrder(@c_2(a = "client")String client,@c_2(a = "contact")String contact,
                                                         @c_2(a = "goods_id")Integer goods_id,@c_2(a = "mobile")String mobile,@c_2(a = "note")String note,
                                                         @c_2(a = "order_num") Integer orderNum,@c_2(a = "order_type")String order_type,
                                                         @c_2(a = "service_id") Integer serviceId,@c_2(a = "token") String token);

    /**
     * anonymous, consistency and efficiency are boxed Integers. Any range limits on them are not
     * enforced here.
     */
    @e
    @o(a = "/api/app/v1/order/rate")
    d_2<BaseResult<Object>> rateOrder(@c_2(a = "anonymous")Integer anonymous,@c_2(a = "comment")String comment,
                                                       @c_2(a = "consistency")Integer consistency,@c_2(a = "efficiency")Integer efficiency,@c_2(a = "order_no") Long orderNo,
                                                       @c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/order/change_amount")
    d_2<BaseResult<Object>> changePrice(@c_2(a = "amount")Double amount,@c_2(a = "order_no")long orderNo,@c_2(a = "token")String token);

    /**
     * smscode is an int, so a code with leading zeros loses them: "0427" is sent as 427.
     */
    @e
    @o(a = "/api/app/v1/order/confirm")
    d_2<BaseResult<Object>> confirmOrder(@c_2(a = "order_no")long orderNo,@c_2(a = "smscode")int smsCode,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/order/deliver")
    d_2<BaseResult<Object>> finishOrder(@c_2(a = "order_no")long orderNo,@c_2(a = "token")String token);


    @e
    @o(a = "/api/app/v1/order/pay")
    d_2<BaseResult<PayResult>> pay(@c_2(a = "order_no")Long orderNo,@c_2(a = "payment_code")String paymentCode,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/order/info")
    d_2<BaseResult<Order>> getOrderDetail(@c_2(a = "order_no")long orderNo,@c_2(a = "token")String token);


    /**
     * The seller cancel sends a note, but the buyer cancel below does not.
     */
    @e
    @o(a = "/api/app/v1/order/cancel_by_seller")
    d_2<BaseResult<Object>> shutDownOrder(@c_2(a = "note")String note,@c_2(a = "order_no")long orderNo,
                                              @c_2(a = "reason")String reason,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/order/cancel_by_buyer")
    d_2<BaseResult> shutDownOrderByBuyer(@c_2(a = "order_no")long orderNo,
                                              @c_2(a = "reason")String reason,@c_2(a = "token")String token);

    /**
     * proof_list is a single String, so callers must join several proofs into it themselves. This
     * call is keyed by order_no, while the later refund calls use refund_no.
     */
    @e
    @o(a = "/api/app/v1/order/apply_refund")
    d_2<BaseResult> commitRefund(@c_2(a = "refund_amount") double refundAmount,@c_2(a = "message") String message, @c_2(a = "proof_list") String proofList,
                                 @c_2(a = "reason") String reason, @c_2(a = "order_no") long orderNo, @c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/order/refund_apply_intervene")
    d_2<BaseResult> applyIntervene(@c_2(a = "message") String message,@c_2(a = "proof_list") String proof_list,
                                   @c_2(a = "reason") String reason,@c_2(a = "refund_no") long refundNo,@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/order/refund_commit_proof")
    d_2<BaseResult> commitProofs(@c_2(a = "message") String message,@c_2(a = "proof_list") String proof_list,
                                 @c_2(a = "refund_no") long refundNo,@c_2(a = "token") String token);

    /**
     * current_time is a caller-supplied long, and this signature does not fix its unit.
     */
    @e
    @o(a = "/api/app/v1/order/refund_change_amount")
    d_2<BaseResult> changeRefundAmount(@c_2(a = "current_time")long current_time,@c_2(a = "refund_amount")double refundAmount,@c_2(a = "refund_no") long
            refundNo,@c_2(a = "token")String token);

    /**
     * action is a free String, and no enum here restricts which values may be passed.
     */
    @e
    @o(a = "/api/app/v1/order/refund_seller_handle")
    d_2<BaseResult> refundSellerHandle(@c_2(a = "action")String action,@c_2(a = "message")String message,@c_2(a = "reason")String reason,
                                       @c_2(a = "refund_no") long refundNo,@c_2(a = "token") String token);

    /**
     * This mirrors commitRefund but targets an existing refund_no instead of an order_no.
     */
    @e
    @o(a = "/api/app/v1/order/edit_refund")
    d_2<BaseResult> editRefund(@c_2(a = "refund_amount") double refundAmount,@c_2(a = "message") String message, @c_2(a = "proof_list") String proofList,
                                 @c_2(a = "reason") String reason, @c_2(a = "refund_no") long refundNo, @c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/order/refund_buyer_handle")
    d_2<BaseResult> refundBuyerHandle(@c_2(a = "action")String action,@c_2(a = "refund_no")long refundNo,
                                   @c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/order/refund_journal")
    d_2<BaseResult<RefundDetail>> getRefundDetail(@c_2(a = "refund_no")long refundNo,
                                        @c_2(a = "token")String token);
}

/*
 * Drives the order lifecycle over form posts: listing sold and bought orders, checkout, payment,
 * price change, confirmation with an SMS code, delivery, rating, cancellation by either side, and
 * the refund flow with proofs, amount edits, intervention and handling by buyer or seller. Orders
 * are addressed by order_no and refunds by refund_no. Each call carries token. No state transition
 * is checked here; the methods only shape the request.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.result.PayResult;
import com.evrolio.android.network.result.RefundDetail;

import rx.Observable;

import java.util.List;

public interface OrderApi {

    /**
     * page and pageSize are boxed, so a null leaves that key out of the body; a null orderType or
     * state is dropped the same way.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/sold_list")
    Observable<BaseResult<List<Order>>> getSoldList(@Field("order_type") String orderType,@Field("page")Integer page,
                                                 @Field("pagesize") Integer pageSize,@Field("state") String state,@Field("token") String token);

    /**
     * Takes the same fields and null handling as getSoldList, but against the bought list.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/bought_list")
    Observable<BaseResult<List<Order>>> getBoughtList(@Field("order_type") String orderType,@Field("page")Integer page,
                                                  @Field("pagesize") Integer pageSize,@Field("state") String state,@Field("token") String token);

    /**
     * goods_id, order_num and service_id are boxed and dropped when null, so a checkout sends only
     * the ids it is given; the PayResult carries the payment data.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/checkout")
    Observable<BaseResult<PayResult>> checkoutOrder(@Field("client")String client,@Field("contact")String contact,
                                                         @Field("goods_id")Integer goods_id,@Field("mobile")String mobile,@Field("note")String note,
                                                         @Field("order_num") Integer orderNum,@Field("order_type")String order_type,
                                                         @Field("service_id") Integer serviceId,@Field("token") String token);

    /**
     * anonymous, consistency and efficiency are boxed Integers and orderNo is a boxed Long, so any
     * null among them is omitted.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/rate")
    Observable<BaseResult<Object>> rateOrder(@Field("anonymous")Integer anonymous,@Field("comment")String comment,
                                                       @Field("consistency")Integer consistency,@Field("efficiency")Integer efficiency,@Field("order_no") Long orderNo,
                                                       @Field("token") String token);

    /**
     * amount is a boxed Double sent via toString, so 99.9 goes as 99.9 and 100 as 100.0; a null
     * amount drops the key.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/change_amount")
    Observable<BaseResult<Object>> changePrice(@Field("amount")Double amount,@Field("order_no")long orderNo,@Field("token")String token);

    /**
     * orderNo is a primitive long and always sent; a null smsCode is left out.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/confirm")
    Observable<BaseResult<Object>> confirmOrder(@Field("order_no")long orderNo,@Field("smscode")String smsCode,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/deliver")
    Observable<BaseResult<Object>> finishOrder(@Field("order_no")long orderNo,@Field("token")String token);


    /**
     * orderNo is a boxed Long here, unlike the primitive long of most other order calls, so a null
     * omits it.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/pay")
    Observable<BaseResult<PayResult>> pay(@Field("order_no")Long orderNo,@Field("payment_code")String paymentCode,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/info")
    Observable<BaseResult<Order>> getOrderDetail(@Field("order_no")long orderNo,@Field("token")String token);


    /**
     * This seller-side cancel sends a free-text note and a reason; the buyer-side cancel below
     * takes no note.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/cancel_by_seller")
    Observable<BaseResult<Object>> shutDownOrder(@Field("note")String note,@Field("order_no")long orderNo,
                                              @Field("reason")String reason,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/cancel_by_buyer")
    Observable<BaseResult> shutDownOrderByBuyer(@Field("order_no")long orderNo,
                                              @Field("reason")String reason,@Field("token")String token);

    /**
     * proof_list is a single string field, so the caller must encode several proofs into one
     * value.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/apply_refund")
    Observable<BaseResult> commitRefund(@Field("refund_amount") double refundAmount,@Field("message") String message, @Field("proof_list") String proofList,
                                 @Field("reason") String reason, @Field("order_no") long orderNo, @Field("token") String token);

    /**
     * Like every refund call after commitRefund, this one is addressed by refund_no.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_apply_intervene")
    Observable<BaseResult> applyIntervene(@Field("message") String message,@Field("proof_list") String proof_list,
                                   @Field("reason") String reason,@Field("refund_no") long refundNo,@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_commit_proof")
    Observable<BaseResult> commitProofs(@Field("message") String message,@Field("proof_list") String proof_list,
                                 @Field("refund_no") long refundNo,@Field("token") String token);

    /**
     * current_time is a primitive long sent as decimal text, and the caller sets its unit.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_change_amount")
    Observable<BaseResult> changeRefundAmount(@Field("current_time")long current_time,@Field("refund_amount")double refundAmount,@Field("refund_no") long
            refundNo,@Field("token")String token);

    /**
     * action is a free string, and this signature does not fix the accepted values.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_seller_handle")
    Observable<BaseResult> refundSellerHandle(@Field("action")String action,@Field("message")String message,@Field("reason")String reason,
                                       @Field("refund_no") long refundNo,@Field("token") String token);

    /**
     * Takes the same fields as commitRefund but is keyed by refund_no, to change a refund that was
     * already applied for.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/order/edit_refund")
    Observable<BaseResult> editRefund(@Field("refund_amount") double refundAmount,@Field("message") String message, @Field("proof_list") String proofList,
                                 @Field("reason") String reason, @Field("refund_no") long refundNo, @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_buyer_handle")
    Observable<BaseResult> refundBuyerHandle(@Field("action")String action,@Field("refund_no")long refundNo,
                                   @Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/order/refund_journal")
    Observable<BaseResult<RefundDetail>> getRefundDetail(@Field("refund_no")long refundNo,
                                        @Field("token")String token);
}

/*
 * Models one order: ids, contact data, timestamps, amounts, the Payment used, goods, buyer and
 * shop details, a state string and a refund_state string. The string constants are the values
 * those two state fields are compared against. The description methods map state to a Chinese
 * label, and the boolean helpers test refund_state, apply_intervene or user ids. isBuyer reads the
 * signed-in user id from UserManager, so its result depends on who is logged in at the time of the
 * call.
 */
package com.evrolio.android.network.result;

import com.evrolio.android.manager.UserManager;

import java.util.List;

public class Order {
    public static final String ORDER_STATE_STRING_ALL = "all";
    public static final String ORDER_STATE_STRING_WAIT_RECEIVE = "waitReceive";
    public static final String ORDER_STATE_STRING_WAIT_DELIVER = "waitDeliver";
    public static final String ORDER_STATE_STRING_WAIT_CONFIRM = "waitConfirm";
    public static final String ORDER_STATE_STRING_WAIT_PAY = "waitPay";
    public static final String ORDER_STATE_STRING_WAIT_RATE = "waitRate";
    public static final String ORDER_STATE_STRING_CANCEL = "cancel";
    /**
     * COMPLETE and FINISH hold the same text, so a finished order compares equal to either
     * constant.
     */
    public static final String ORDER_STATE_STRING_COMPLETE = "finish";
    public static final String ORDER_STATE_STRING_FINISH = "finish";
    public static final String ORDER_STATE_STRING_SYSTEM_CLOSE = "systemClose";

    public static final String BUYER = "buyer";
    public static final String SELLER = "seller";

    /**
     * inProcess is not among the values the description methods test, so a state of inProcess
     * falls through to the 已完成 label.
     */
    public static final String ORDER_STATE_STRING_IN_PROCESS = "inProcess";

    public static final int REFUNDED=1;

    /**
     * Values for refund_state. REFUND_STATE_SUCCESS has the same text as the finished order state,
     * finish.
     */
    public static final String REFUND_STATE_NOT_APPLIED = "notApplied";
    public static final String REFUND_STATE_APPLIED = "applied";
    public static final String REFUND_STATE_REFUNDING = "refunding";
    public static final String REFUND_STATE_FAILED="refundFailed";
    public static final String REFUND_STATE_SUCCESS = "finish";
    public static final String REFUND_STATE_CLOSE = "closeRefund";


    private long order_no;
    private int order_id;
    private String note;
    private String contact;
    private String contact_phone;
    /**
     * Timestamps are longs whose unit comes from the data source; an unset one reads as 0.
     */
    private long order_time;
    private int seller_id;
    private String order_type;
    private long pay_time;
    //发货时间
    private long deliver_time;
    //收货时间
    private long receive_time;
    //系统关闭时间
    private long system_close_time;
    private int buyer_id;
    private int paid;
    private int refunded;
    private int apply_refund;
    private Payment payment;
    private List<Goods> goods_list;
    /**
     * amount and original_amount are doubles; this class does no rounding or currency handling.
     */
    private double amount;
    /**
     * isInrervene treats only the value 1 as set.
     */
    private int apply_intervene;
    //买家用户详情
    private Buyer buyer;
    //店铺详情
    private Shop shop;
    //状态
    private String state;
    //状态原因描述
    private String state_reason;
    //退单状态
    private String refund_state;
    //退款信息
    private Refund refund;
    //原价
    private double original_amount;
    //申请退款时间
    private long refund_apply_time;
    //退款单号
    private long refund_no;
    //超时处理倒计时
    private OrderTimeout handle_timeout;

    public double getAmount() {
        return amount;
    }

    public int getApply_intervene() {
        return apply_intervene;
    }

    public int getApply_refund() {
        return apply_refund;
    }

    /**
     * When buyer is non-null, isBuyer checks it and ignores buyer_id, so the two values can differ
     * without changing that result.
     */
    public Buyer getBuyer() {
        return buyer;
    }

    /**
     * Tests state against seven constants in turn, calling equals on the constant so a null state
     * does not throw. Null, finish, inProcess or any other unmatched value falls through to 已完成.
     * Example: waitDeliver returns 待完成, and waitReceive returns 待接单.
     */
    public String getBuyerStateDescription() {
        if (ORDER_STATE_STRING_CANCEL.equals(state)) {
            return "已取消";
        }
        if (ORDER_STATE_STRING_WAIT_PAY.equals(state)) {
            return "待支付";
        }
        if (ORDER_STATE_STRING_WAIT_RECEIVE.equals(state)) {
            return "待接单";
        }
        if(ORDER_STATE_STRING_WAIT_DELIVER.equals(state)){
            return "待完成";
        }
        if(ORDER_STATE_STRING_WAIT_CONFIRM.equals(state)){
            return "待确认";
        }
        if(ORDER_STATE_STRING_WAIT_RATE.equals(state)){
            return "待评价";
        }
        if(ORDER_STATE_STRING_SYSTEM_CLOSE.equals(state)){
            return "系统关闭";
        }
        return "已完成";
    }

    public int getBuyer_id() {
        return buyer_id;
    }

    public String getContact() {
        return contact;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public long getDeliver_time() {
        return deliver_time;
    }

    public List<Goods> getGoods_list() {
        return goods_list;
    }

    /**
     * Null when the order carries no countdown; otherwise the OrderTimeout holds both the end time
     * and the interval.
     */
    public OrderTimeout getHandle_timeout() {
        return handle_timeout;
    }

    public String getNote() {
        return note;
    }

    public int getOrder_id() {
        return order_id;
    }

    public long getOrder_no() {
        return order_no;
    }

    public long getOrder_time() {
        return order_time;
    }

    public String getOrder_type() {
        return order_type;
    }

    public double getOriginal_amount() {
        return original_amount;
    }

    public int getPaid() {
        return paid;
    }

    public long getPay_time() {
        return pay_time;
    }

    public Payment getPayment() {
        return payment;
    }

    public long getReceive_time() {
        return receive_time;
    }

    public Refund getRefund() {
        return refund;
    }

    public long getRefund_apply_time() {
        return refund_apply_time;
    }

    public long getRefund_no() {
        return refund_no;
    }

    public String getRefund_state() {
        return refund_state;
    }

    public int getRefunded() {
        return refunded;
    }

    /**
     * Uses the same seven checks and labels as getBuyerStateDescription but is a separate copy, so
     * editing one mapping leaves the other unchanged.
     */
    public String getSellerStateDescription() {
        if (ORDER_STATE_STRING_CANCEL.equals(state)) {
            return "已取消";
        }
        if (ORDER_STATE_STRING_WAIT_PAY.equals(state)) {
            return "待支付";
        }
        if (ORDER_STATE_STRING_WAIT_RECEIVE.equals(state)) {
            return "待接单";
        }
        if(ORDER_STATE_STRING_WAIT_DELIVER.equals(state)){
            return "待完成";
        }
        if(ORDER_STATE_STRING_WAIT_CONFIRM.equals(state)){
            return "待确认";
        }
        if(ORDER_STATE_STRING_WAIT_RATE.equals(state)){
            return "待评价";
        }
        if(ORDER_STATE_STRING_SYSTEM_CLOSE.equals(state)){
            return "系统关闭";
        }
        return "已完成";
    }

    public int getSeller_id() {
        return seller_id;
    }

    public Shop getShop() {
        return shop;
    }

    public String getState() {
        return state;
    }

    public String getState_reason() {
        return state_reason;
    }

    public long getSystem_close_time() {
        return system_close_time;
    }

    /**
     * True only when refund_state is exactly applied; a null refund_state gives false.
     */
    public boolean isApplyRefund(){
        return REFUND_STATE_APPLIED.equals(refund_state);
    }

    /**
     * Picks its test in order. If a buyer object is present, the current user must match its buyer
     * id. Otherwise, if a shop is present, any user who is not that shop's seller counts as the
     * buyer. Only when both objects are null is the flat buyer_id compared. Example: buyer null,
     * shop seller id 7, current user 12, so the result is true.
     */
    public boolean isBuyer() {
        if (buyer != null) {
            return UserManager.getInstance().getUserId() == buyer.getBuyer_id();
        }else if(shop != null){
            return UserManager.getInstance().getUserId() != shop.getSeller_id();
        }
        return UserManager.getInstance().getUserId() == buyer_id;
    }

    /**
     * Only apply_intervene equal to 1 gives true; 0 or any other number gives false.
     */
    public boolean isInrervene() {
        return apply_intervene == 1;
    }

    /**
     * True only for refund_state refunding; applied, finish and every other refund state give
     * false.
     */
    public boolean isRefunded(){
        return REFUND_STATE_REFUNDING.equals(refund_state);
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setApply_intervene(int apply_intervene) {
        this.apply_intervene = apply_intervene;
    }

    public void setApply_refund(int apply_refund) {
        this.apply_refund = apply_refund;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setDeliver_time(long deliver_time) {
        this.deliver_time = deliver_time;
    }

    public void setGoods_list(List<Goods> goods_list) {
        this.goods_list = goods_list;
    }

    public void setHandle_timeout(OrderTimeout handle_timeout) {
        this.handle_timeout = handle_timeout;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setOrder_no(long order_no) {
        this.order_no = order_no;
    }

    public void setOrder_time(long order_time) {
        this.order_time = order_time;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOriginal_amount(double original_amount) {
        this.original_amount = original_amount;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public void setPay_time(long pay_time) {
        this.pay_time = pay_time;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setReceive_time(long receive_time) {
        this.receive_time = receive_time;
    }

    public void setRefund(Refund refund) {
        this.refund = refund;
    }

    public void setRefund_apply_time(long refund_apply_time) {
        this.refund_apply_time = refund_apply_time;
    }

    public void setRefund_no(long refund_no) {
        this.refund_no = refund_no;
    }

    public void setRefund_state(String refund_state) {
        this.refund_state = refund_state;
    }

    public void setRefunded(int refunded) {
        this.refunded = refunded;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    /**
     * No check limits state to the constants above; the new value changes what both description
     * methods return.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setState_reason(String state_reason) {
        this.state_reason = state_reason;
    }

    public void setSystem_close_time(long system_close_time) {
        this.system_close_time = system_close_time;
    }
}

/*
 * Describes one refund case: amounts, times, a refund state string, and the state and opinions of
 * an intervention, each with a plain getter and setter and no checks. Beside these sit string
 * codes for refund states, buyer and seller operations, intervention states and causes, and seller
 * disagreement causes, several paired with a description. Three static helpers turn a cause code
 * into its description, and each treats unknown codes by a different rule.
 */
package com.evrolio.android.network.result;

import java.util.HashMap;

public class Refund {
    /**
     * Refund state codes; setState stores whatever string it gets without matching it against
     * these.
     */
    public static final String REFUND_STATE_DISAGREE = "sellerDisagree"; // 卖家拒绝退款
    public static final String REFUND_STATE_CANCEL = "buyerCancel";     // 买家取消退款
    public static final String REFUND_STATE_AGREE = "agreeRefund";      // 卖家同意退款
    public static final String REFUND_STATE_CLOSE_REFUND = "closeRefund";      //关闭退款
    public static final String REFUND_STATE_FINISH = "finish";      //退款完成
    public static final String REFUND_STATE_APPLY_REFUND = "applyRefund";      //申请退款
    public static final String REFUND_STATE_EDIT_REFUND = "editRefund";
    public static final String REFUND_STATE_CREATE = "createReturnNo";       //创建退款号

    /**
     * Operation codes for a buyer cancelling or a seller agreeing or disagreeing; only these three
     * are defined.
     */
    public static final String REFUND_BUYER_OP_CANCEL = "cancel";
    public static final String REFUND_SELLER_OP_AGREE = "agree";
    public static final String REFUND_SELLER_OP_DISAGREE = "disagree";


    /**
     * INTERVENE_STATE_NEED_CHANGE_AMOUNT has the same value as DISAGREE_CAUSE_CHANGE_AMOUNT and
     * KE_FU_OPINION_NEED_CHANGE_AMOUNT, so the string alone does not show which group it belongs
     * to.
     */
    public static final String INTERVENE_STATE_NOT_APPLIED = "notApplied";
    public static final String INTERVENE_STATE_APPLIED = "applied";
    public static final String INTERVENE_STATE_AMOUNT_CHANGED = "amountChanged";
    public static final String INTERVENE_STATE_NEED_CHANGE_AMOUNT = "needChangeAmount";
    public static final String INTERVENE_STATE_KEFU_ADJUDGED = "kefuAdjudged";

    /**
     * Intervention cause codes, each followed by its description; all five pairs go into sMap,
     * which is the only path getRefundCauseDescrip uses.
     */
    public static final String INTERVENE_CAUSE_NOT_BEGIN = "notStarted";
    public static final String INTERVENE_CAUSE_NOT_BEGIN_DESCRIP = "未开始执行服务";
    public static final String INTERVENE_CAUSE_TIMEOUT = "notFinished";
    public static final String INTERVENE_CAUSE_TIMEOUT_DESCRIP = "规定时间内未完成";
    public static final String INTERVENE_CAUSE_BAD_QUALITY = "quality";
    public static final String INTERVENE_CAUSE_BAD_QUALITY_DESCRIP = "服务质量不达标";
    public static final String INTERVENE_CAUSE_COMMUNICATE_PROBLEM = "communicate";
    public static final String INTERVENE_CAUSE_COMMUNICATE_PROBLEM_DESCRIP = "沟通协商问题";
    public static final String INTERVENE_CAUSE_OTHER = "other";
    public static final String INTERVENE_CAUSE_OTHER_DESCRIP = "其他";

    /**
     * Seller disagreement causes mapped by getDisagreeCauseDescrip; goodsOk and other share both
     * code and text with the seller intervention group, so either helper gives the same result for
     * them.
     */
    public static final String DISAGREE_CAUSE_GOODS_OK = "goodsOk";
    public static final String DISAGREE_CAUSE_GOODS_OK_DESCRIP = "所售服务没有问题";
    public static final String DISAGREE_CAUSE_CHANGE_AMOUNT = "needChangeAmount";
    public static final String DISAGREE_CAUSE_CHANGE_AMOUNT_DESCRIP = "需要买家修改退款金额";
    public static final String DISAGREE_CAUSE_OTHER = "other";
    public static final String DISAGREE_CAUSE_OTHER_DESCRIP = "其他";


    /**
     * A value kefu_opinion may hold; equal to the other needChangeAmount codes.
     */
    public static final String KE_FU_OPINION_NEED_CHANGE_AMOUNT = "needChangeAmount";

    /**
     * Seller intervention causes mapped by getSellerInterveneCauseDescrip; malice appears only in
     * this group.
     */
    public static final String SELLER_INTERVENE_CAUSE_GOODS_OK = "goodsOk";
    public static final String SELLER_INTERVENE_CAUSE_GOODS_OK_DESCIP = "所售服务没有问题";
    public static final String SELLER_INTERVENE_CAUSE_COMMUNICATE = "communicate";
    public static final String SELLER_INTERVENE_CAUSE_COMMUNICATE_DESCIP = "沟通协商问题";
    public static final String SELLER_INTERVENE_CAUSE_MALICE = "malice";
    public static final String SELLER_INTERVENE_CAUSE_MALICE_DESCIP = "买家恶意退款";
    public static final String SELLER_INTERVENE_CAUSE_OTHER = "other";
    public static final String SELLER_INTERVENE_CAUSE_OTHER_DESCIP = "其他";

    /**
     * Filled once by the static block when the class loads, then only read, by
     * getRefundCauseDescrip.
     */
    private static final HashMap<String, String> sMap = new HashMap<>();
    static {
        sMap.put(INTERVENE_CAUSE_NOT_BEGIN, INTERVENE_CAUSE_NOT_BEGIN_DESCRIP);
        sMap.put(INTERVENE_CAUSE_TIMEOUT, INTERVENE_CAUSE_TIMEOUT_DESCRIP);
        sMap.put(INTERVENE_CAUSE_BAD_QUALITY, INTERVENE_CAUSE_BAD_QUALITY_DESCRIP);
        sMap.put(INTERVENE_CAUSE_COMMUNICATE_PROBLEM, INTERVENE_CAUSE_COMMUNICATE_PROBLEM_DESCRIP);
        sMap.put(INTERVENE_CAUSE_OTHER, INTERVENE_CAUSE_OTHER_DESCRIP);
    }

    /**
     * Any code outside the three cases falls to the default and gets the same text as other; for
     * example "malice" returns DISAGREE_CAUSE_OTHER_DESCRIP. A null cause throws
     * NullPointerException, because a switch on a String calls its hashCode.
     */
    public static String getDisagreeCauseDescrip(String cause){
        String ret;
        switch (cause){
            case DISAGREE_CAUSE_CHANGE_AMOUNT:
                ret = DISAGREE_CAUSE_CHANGE_AMOUNT_DESCRIP;
                break;
            case DISAGREE_CAUSE_GOODS_OK:
                ret = DISAGREE_CAUSE_GOODS_OK_DESCRIP;
                break;
            case DISAGREE_CAUSE_OTHER:
                ret = DISAGREE_CAUSE_OTHER_DESCRIP;
                break;
            default:
                ret = DISAGREE_CAUSE_OTHER_DESCRIP;
                break;
        }
        return ret;
    }

    /**
     * Unlike the other two helpers, this returns null for any code not among the five intervention
     * causes, for example "goodsOk". A null cause also gives null, since no null key is stored.
     */
    public static String getRefundCauseDescrip(String cause){
        return sMap.get(cause);
    }

    /**
     * Calls equals on the constants rather than on cause, so a null cause does not throw; like any
     * unknown code, it yields the other description, while "communicate" yields the communication
     * text.
     */
    public static String getSellerInterveneCauseDescrip(String cause){
        String ret;
        if (SELLER_INTERVENE_CAUSE_GOODS_OK.equals(cause)){
            ret = SELLER_INTERVENE_CAUSE_GOODS_OK_DESCIP;
        }else if (SELLER_INTERVENE_CAUSE_COMMUNICATE.equals(cause)){
            ret = SELLER_INTERVENE_CAUSE_COMMUNICATE_DESCIP;
        }else if (SELLER_INTERVENE_CAUSE_MALICE.equals(cause)){
            ret = SELLER_INTERVENE_CAUSE_MALICE_DESCIP;
        }else {
            ret = SELLER_INTERVENE_CAUSE_OTHER_DESCIP;
        }
        return ret;
    }

    /**
     * The money fields amount, buyer_amount, refund_amount and seller_amount are doubles and so
     * carry binary floating-point rounding; apply_time is an int, while the other times and
     * timeouts are longs.
     */
    private double amount;
    private int applied;
    private int apply_intervene;
    private boolean apply_intervene_able;
    private String apply_intervene_by;
    private String apply_intervene_msg;
    private long apply_intervene_time;
    private int apply_time;
    private double buyer_amount;
    private String handle_by;
    private long handle_timeout;
    private long handle_timeout_in;
    private int intervene;
    private String intervene_state;
    private long intervene_time;
    private String kefu_opinion;  //客服意见
    private String message;
    private String reason;
    private double refund_amount;
    /**
     * A long, the same type RefundNoWrapper and RefundNumber use for their single field.
     */
    private long refund_no;
    private int refunded;
    private double seller_amount;
    /**
     * Raw string, not checked against the REFUND_STATE codes.
     */
    private String state;
    private int timeout;

    public double getAmount() {
        return amount;
    }

    public int getApplied() {
        return applied;
    }

    public int getApply_intervene() {
        return apply_intervene;
    }

    public String getApply_intervene_by() {
        return apply_intervene_by;
    }

    public String getApply_intervene_msg() {
        return apply_intervene_msg;
    }

    public long getApply_intervene_time() {
        return apply_intervene_time;
    }

    public int getApply_time() {
        return apply_time;
    }

    public double getBuyer_amount() {
        return buyer_amount;
    }

    public String getHandle_by() {
        return handle_by;
    }

    public long getHandle_timeout() {
        return handle_timeout;
    }

    public long getHandle_timeout_in() {
        return handle_timeout_in;
    }

    public int getIntervene() {
        return intervene;
    }

    public String getIntervene_state() {
        return intervene_state;
    }

    public long getIntervene_time() {
        return intervene_time;
    }

    public String getKefu_opinion() {
        return kefu_opinion;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public double getRefund_amount() {
        return refund_amount;
    }

    public long getRefund_no() {
        return refund_no;
    }

    public int getRefunded() {
        return refunded;
    }

    public double getSeller_amount() {
        return seller_amount;
    }

    public String getState() {
        return state;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Only the boolean field has an is-prefixed getter; the int flags applied, apply_intervene,
     * intervene and refunded keep get-prefixed getters returning the raw int.
     */
    public boolean isApply_intervene_able() {
        return apply_intervene_able;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setApplied(int applied) {
        this.applied = applied;
    }

    public void setApply_intervene(int apply_intervene) {
        this.apply_intervene = apply_intervene;
    }

    public void setApply_intervene_able(boolean apply_intervene_able) {
        this.apply_intervene_able = apply_intervene_able;
    }

    public void setApply_intervene_by(String apply_intervene_by) {
        this.apply_intervene_by = apply_intervene_by;
    }

    public void setApply_intervene_msg(String apply_intervene_msg) {
        this.apply_intervene_msg = apply_intervene_msg;
    }

    public void setApply_intervene_time(long apply_intervene_time) {
        this.apply_intervene_time = apply_intervene_time;
    }

    public void setApply_time(int apply_time) {
        this.apply_time = apply_time;
    }

    public void setBuyer_amount(double buyer_amount) {
        this.buyer_amount = buyer_amount;
    }

    public void setHandle_by(String handle_by) {
        this.handle_by = handle_by;
    }

    public void setHandle_timeout(long handle_timeout) {
        this.handle_timeout = handle_timeout;
    }

    public void setHandle_timeout_in(long handle_timeout_in) {
        this.handle_timeout_in = handle_timeout_in;
    }

    public void setIntervene(int intervene) {
        this.intervene = intervene;
    }

    /**
     * Accepts any string, including one outside the INTERVENE_STATE codes, and leaves intervene
     * and intervene_time unchanged.
     */
    public void setIntervene_state(String intervene_state) {
        this.intervene_state = intervene_state;
    }

    public void setIntervene_time(long intervene_time) {
        this.intervene_time = intervene_time;
    }

    public void setKefu_opinion(String kefu_opinion) {
        this.kefu_opinion = kefu_opinion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRefund_amount(double refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_no(long refund_no) {
        this.refund_no = refund_no;
    }

    public void setRefunded(int refunded) {
        this.refunded = refunded;
    }

    public void setSeller_amount(double seller_amount) {
        this.seller_amount = seller_amount;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}

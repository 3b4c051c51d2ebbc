/*
 * One withdrawal history entry: amount, apply_time, state, thumb, title and a numeric withdraw_no,
 * along with five WITHDRAW_STATE_ string constants. Nothing in the class checks state against
 * those constants.
 */
package com.evrolio.android.network.result;

public class WithdrawRecord {
    public static final String WITHDRAW_STATE_APPLIED = "applied";//审核中
    public static final String WITHDRAW_STATE_TRADING = "trading";//处理中
    public static final String WITHDRAW_STATE_SUCCESS = "success";//提现成功
    public static final String WITHDRAW_STATE_FAILED = "failed";//提现失败
    public static final String WITHDRAW_STATE_REJECT = "reject";//审核拒绝
    private double amount;
    /**
     * A long with no unit fixed by this class; it reads 0 when it was never set.
     */
    private long apply_time;
    /**
     * Compare this with the WITHDRAW_STATE_ constants using equals, not ==, because it is a String
     * that may hold any value or null.
     */
    private String state;
    private String thumb;
    private String title;
    private long withdraw_no;

    public double getAmount() {
        return amount;
    }

    public long getApply_time() {
        return apply_time;
    }

    public String getState() {
        return state;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public long getWithdraw_no() {
        return withdraw_no;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setApply_time(long apply_time) {
        this.apply_time = apply_time;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWithdraw_no(long withdraw_no) {
        this.withdraw_no = withdraw_no;
    }
}

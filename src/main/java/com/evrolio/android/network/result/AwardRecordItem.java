/*
 * Describes one invitation reward record: the reward amount, event name, invitee mobile, finish
 * time, settle state and failure reason. isFailed and isSuccess compare settle_state with the
 * private state constants.
 */
package com.evrolio.android.network.result;

public class AwardRecordItem {

    /**
     * 审核失败
     */
    private static final String VERIFY_STATE_FAILED = "block";
    /**
     * 审核成功
     */
    private static final String VERIFY_STATE_SUCCESS = "pass";
    /**
     * 未验证
     */
    private static final String VERIFY_STATE_NOT_VERIFIED = "notSettle";
    /**
     * 玄晶奖励
     */
    private double reward_amount;

    /**
     * 事件名称
     */
    private String event_name;

    /**
     * 被邀清人手机号
     */
    private String mobile;

    /**
     * 完成时间
     */
    private String finish_time;

    /**
     * 审核子状态
     */
    private String settle_state;

    /**
     * 失败原因
     */
    private String failed_reason;

    public String getEvent_name() {
        return event_name;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public String getMobile() {
        return mobile;
    }

    public double getReward_amount() {
        return reward_amount;
    }

    public String getSettle_state() {
        return settle_state;
    }

    /**
     * True only when settle_state is exactly "block"; null gives false.
     */
    public boolean isFailed() {
        return VERIFY_STATE_FAILED.equals(settle_state);
    }

    /**
     * True only for "pass". A null state or "notSettle" makes both this and isFailed return false,
     * so callers need a third branch.
     */
    public boolean isSuccess() {
        return VERIFY_STATE_SUCCESS.equals(settle_state);
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setFailed_reason(String failed_reason) {
        this.failed_reason = failed_reason;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setReward_amount(double reward_amount) {
        this.reward_amount = reward_amount;
    }

    public void setSettle_state(String settle_state) {
        this.settle_state = settle_state;
    }
}

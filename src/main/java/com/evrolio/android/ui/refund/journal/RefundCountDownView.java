/*
 * Renders a system bubble that counts down the time left to handle a refund, and asks the hosting
 * activity to reload once the time runs out. initViews hides the sender dot, name and time row,
 * and registers a detach listener. bind picks the wording from the refund's intervene state and
 * state, shows the remaining days, hours and minutes, and starts a one-minute tick. The tick task
 * and remainSeconds are shared by bind, the task itself and the detach listener.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.TimeUtil;
import com.evrolio.android.util.StringUtils2;

public class RefundCountDownView extends RefundStateView {
    private View countDownContainer;
    private TextView refundDay;
    private TextView refundRemainDay;
    private TextView refundHour;
    private TextView refundRemainHour;
    private TextView refundMinute;
    private TextView refundRemainMinute;
    private TextView refundDes;
    private TextView refundCountDes;
    private TextView refundCountInfo;

    /**
     * Seconds left. bind seeds this from the refund, and each tick lowers it by 60 and clamps it
     * at 0.
     */
    private long remainSeconds;

    public RefundCountDownView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    /**
     * The pending per-minute callback; each bind replaces it and the detach listener removes it.
     */
    private Runnable tickTask;

    @Override
    protected void initViews() {
        countDownContainer = rootView.findViewById(R.id.refund_count_down_container);
        refundDes = (TextView) rootView.findViewById(R.id.refund_des);
        refundDay = (TextView) rootView.findViewById(R.id.refund_day);
        refundRemainDay = (TextView) rootView.findViewById(R.id.refund_remain_day);
        refundMinute = (TextView) rootView.findViewById(R.id.refund_minute);
        refundRemainMinute = (TextView) rootView.findViewById(R.id.refund_remain_minute);
        refundHour = (TextView) rootView.findViewById(R.id.refund_hour);
        refundRemainHour = (TextView) rootView.findViewById(R.id.refund_remain_hour);
        refundCountDes = (TextView) rootView.findViewById(R.id.refund_count_des);
        refundCountInfo = (TextView) rootView.findViewById(R.id.refund_count_info);
        refundGrayCircle.setVisibility(View.GONE);
        refundName.setVisibility(View.GONE);
        refundName.setText("云帆系统");
        refundName.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (tickTask != null) {
                    refundDay.removeCallbacks(tickTask);
                }
            }
        });
        // Base findViews already ran, so timeContainer is set when this hides it.
        hideTimeContainer();
    }

    public void bind(RefundDetail refundDetail, Journal lastJournal) {
        super.bind(refundDetail, lastJournal);
        //出现纠纷
        if ("needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())) {
            refundCountDes.setText("等待买家修改金额");
            refundCountInfo.setText("等待买家修改退款金额，逾期未处理，将会把托管金全款打给卖家");
        } else if ("applyRefund".equals(refundDetail.getRefund().getState()) || "editRefund".equals(refundDetail.getRefund().getState())) {
            refundCountDes.setText("卖家处理退款中");
            if (isActor) {
                refundCountInfo.setText("申请已提交，等待卖家处理，剩余时间过后卖家未处理，退款申请将自动通过，遇到退款纠纷请申请云帆介入");
            } else {
                refundCountInfo.setText("买家已提交退款申请，请尽快处理，逾时未处理，系统将自动通过退款申请，同时会影响你的信誉度，遇到退款纠纷请申请云帆介入");
            }
        } else if ("sellerDisagree".equals(refundDetail.getRefund().getState())) {
            refundCountDes.setText("买家处理退款中");
            if (isActor) {
                refundCountInfo.setText("卖家已拒绝退款申请，请尽快处理，逾时未处理申请将自动关闭");
            } else {
                refundCountInfo.setText("等待买家处理退款申请，逾期买家未处理，退款申请将自动关闭");
            }
        }

        //剩余秒
        remainSeconds = refundDetail.getRefund().getHandle_timeout_in();
        refundRemainDay.setText(String.valueOf(TimeUtil.toDays(remainSeconds)));
        int hour = (int) TimeUtil.toHours(remainSeconds);
        refundRemainHour.setText(String.valueOf(StringUtils2.formatTwoDigits(hour)));
        int minute = (int) TimeUtil.toMinutes(remainSeconds);
        refundRemainMinute.setText(String.valueOf(StringUtils2.formatTwoDigits(minute)));
        tickTask = new Runnable() {
            @Override
            public void run() {
                // The tick stops when time is up or the remaining-day text is no longer in a
                // parent. Trace for 90 seconds: the first tick leaves 30. The second goes to -30,
                // is clamped to 0 and reposts. The third finds 0 and takes the reload branch. A
                // positive value with no parent matches neither branch and simply ends.
                if (remainSeconds > 0 && refundRemainDay.getParent() != null) {
                    remainSeconds = remainSeconds - 60;
                    if (remainSeconds < 0) {
                        remainSeconds = 0;
                    }
                    refundRemainDay.setText(String.valueOf(TimeUtil.toDays(remainSeconds)));
                    int hour = (int) TimeUtil.toHours(remainSeconds);
                    refundRemainHour.setText(String.valueOf(StringUtils2.formatTwoDigits(hour)));
                    int minute = (int) TimeUtil.toMinutes(remainSeconds);
                    refundRemainMinute.setText(String.valueOf(StringUtils2.formatTwoDigits(minute)));
                    refundRemainDay.postDelayed(this, 60 * 1000);
                } else if (remainSeconds == 0) {
                    // The view must be hosted in a RefundDetailActivity, or this cast throws
                    // ClassCastException.
                    RefundDetailActivity refundDetailActivity = (RefundDetailActivity) UiUtils.findActivity(refundCountDes);
                    refundDetailActivity.getRefundDetail();
                }
            }
        };
        // The first tick fires a minute after bind and is posted on refundDay; later ticks repost
        // themselves on refundRemainDay.
        refundDay.postDelayed(tickTask, 60 * 1000);
    }


    protected void applyTheme() {
        // Only the description and info texts follow the side; the countdown digits keep their
        // layout colors.
        if (isSelfSide) {
            countDownContainer.setBackgroundResource(R.drawable.refund_bg_self);
            refundCountDes.setTextColor(0xff666666);
            refundCountInfo.setTextColor(0xff666666);
        }else{
            countDownContainer.setBackgroundResource(R.drawable.refund_bg_that);
            refundCountDes.setTextColor(Color.WHITE);
            refundCountInfo.setTextColor(Color.WHITE);

        }
    }

}

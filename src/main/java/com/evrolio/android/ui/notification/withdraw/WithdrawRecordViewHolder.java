/*
 * Binds one withdrawal record into a list row. The row shows the apply time as a month-day label
 * and an hour:minute label, a thumbnail loaded by Picasso, the amount with a leading plus sign, a
 * divider chosen by the row's place in the list, and a state badge. The constructor looks up every
 * child view once, so bind can run again each time the row is recycled. Each branch of bind sets
 * the state container's visibility and click listener, so a recycled row keeps nothing from the
 * previous record's state.
 */
package com.evrolio.android.ui.notification.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.WithdrawRecord;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.dialog.WithdrawUrgeDialog;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import java.util.Calendar;

public class WithdrawRecordViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView billDay;
    private TextView billTime;
    private ImageView paymentIcon;
    private TextView amount;
    private TextView billTitle;
    private View itemDivider;
    private TextView withdrawState;
    private ImageView withdrawStateIcon;
    private View withdrawStateContainer;

    public WithdrawRecordViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initViews();
    }

    private void initViews() {
        billDay = (TextView) rootView.findViewById(R.id.bill_day);
        billTime = (TextView) rootView.findViewById(R.id.bill_time);
        paymentIcon = (ImageView) rootView.findViewById(R.id.payment_icon);
        amount = (TextView) rootView.findViewById(R.id.amount);
        billTitle = (TextView) rootView.findViewById(R.id.bill_title);
        itemDivider = rootView.findViewById(R.id.item_divider);
        withdrawState = (TextView) rootView.findViewById(R.id.withdraw_state);
        withdrawStateIcon = (ImageView) rootView.findViewById(R.id.withdraw_state_icon);
        withdrawStateContainer = rootView.findViewById(R.id.withdraw_state_container);
    }

    public void bind(final WithdrawRecord record, boolean isFirst, boolean isLast) {
        Calendar calendar = Calendar.getInstance();
        // The apply time is in seconds. Multiplying by the long literal 1000L keeps the product in
        // long arithmetic while converting it to milliseconds.
        calendar.setTimeInMillis(record.getApply_time() * 1000L);
        TimeUtil.getWeekdayLabel(record.getApply_time() * 1000L);
        // Calendar.MONTH is zero-based, so the +1 turns it into 1–12. The hour on the next line is
        // not passed through formatTwoDigits, unlike the minute.
        String formatDay = StringUtils2.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + StringUtils2.formatTwoDigits((calendar.get(Calendar.DAY_OF_MONTH)));
        String time = calendar.get(Calendar.HOUR_OF_DAY) + ":" + StringUtils2.formatTwoDigits(calendar.get(Calendar.MINUTE));
        billDay.setText(formatDay);
        billTime.setText(time);

        // The image URL is the record's thumb with the suffix from OssImageUrls appended. Picasso
        // loads it asynchronously into paymentIcon.
        Picasso.with(rootView.getContext())
                .load(record.getThumb() + OssImageUrls.myBillItemThumb())
                .into(paymentIcon);
        amount.setText("+" + StringUtils2.formatAmount(record.getAmount()));
        billTitle.setText(record.getTitle());
        // isFirst is checked before isLast, so a row that is both first and last gets the
        // 16dp-inset divider. Only a row that is last but not first gets the full-width one.
        // Middle rows hide the divider.
        if (isFirst) {
            itemDivider.setVisibility(View.VISIBLE);
            // The cast needs the parent to supply MarginLayoutParams. The params are set back onto
            // the view so the new margin is applied.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemDivider.getLayoutParams();
            layoutParams.leftMargin = StringUtils2.dpToPx(16f);
            itemDivider.setLayoutParams(layoutParams);
        } else if (isLast) {
            itemDivider.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemDivider.getLayoutParams();
            layoutParams.leftMargin = 0;
            itemDivider.setLayoutParams(layoutParams);
        } else {
            itemDivider.setVisibility(View.GONE);
        }
        // A "failed" or "reject" state shows the failure badge. Its listener is cleared so that a
        // recycled row does not keep an urge action.
        if ("failed".equals(record.getState()) || "reject".equals(record.getState())) {
            withdrawStateContainer.setVisibility(View.VISIBLE);
            withdrawState.setText("提现失败");
            withdrawState.setTextColor(0xFFFB6029);
            withdrawStateIcon.setVisibility(View.VISIBLE);
            withdrawStateIcon.setImageResource(R.drawable.withdraw_fail_icon);
            withdrawStateContainer.setOnClickListener(null);
        } else if ("trading".equals(record.getState()) || "applied".equals(record.getState())) {
            withdrawStateContainer.setVisibility(View.VISIBLE);
            withdrawState.setText("提现中");
            withdrawState.setTextColor(0xFF0D80F5);
            withdrawStateIcon.setVisibility(View.VISIBLE);
            withdrawStateIcon.setImageResource(R.drawable.withdraw_urge_icon);
            withdrawStateContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long applyTime = record.getApply_time();
                    // The check runs at click time rather than at bind time, and compares the
                    // elapsed time with 86,400,000 ms. For example, a record applied 25 hours
                    // before the tap gives true.
                    boolean applyBeforeOneDay = System.currentTimeMillis() - applyTime * 1000 > 24 * 60 * 60 * 1000;
                    new WithdrawUrgeDialog(v.getContext(), applyBeforeOneDay).show();
                }
            });
        } else {
            // Every other state, including null, shows as arrived. Calling equals on the literals
            // avoids a NullPointerException when the state is null. INVISIBLE keeps the icon's
            // space, whereas GONE would not.
            withdrawStateContainer.setVisibility(View.VISIBLE);
            withdrawState.setText("已到账");
            withdrawState.setTextColor(0xFF0D80F5);
            withdrawStateIcon.setVisibility(View.INVISIBLE);
            withdrawStateContainer.setOnClickListener(null);
        }
    }
}

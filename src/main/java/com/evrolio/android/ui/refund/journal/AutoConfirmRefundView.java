/*
 * Renders the journal entry where the system confirms the service as complete after the buyer did
 * not act in time, saying the order's full escrow amount will go to the seller. bind colors the
 * amount by spanning the text just appended, and applyTheme always uses the other-side style.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

public class AutoConfirmRefundView extends RefundStateView {

    private View container;
    private TextView titleText;
    private TextView contentText;

    public AutoConfirmRefundView(boolean isActor, boolean isSelfSide, View view) {
        super(isActor, isSelfSide, view);
    }

    @Override
    protected void initViews() {
        // Uses the same view ids as the auto-cancel entry, so the layout for this entry must
        // contain those ids.
        container = rootView.findViewById(R.id.auto_cancel_container);
        titleText = (TextView) rootView.findViewById(R.id.auto_cancel_info);
        contentText = (TextView) rootView.findViewById(R.id.auto_cancel_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal current) {
        super.bind(refundDetail, current);
        String orderAmount = StringUtils2.formatAmount(refundDetail.getOrder().getAmount());
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The span covers the text just appended. The prefix is 26 characters, so an amount such
        // as 50.00 gets the span 26 to 31.
        sb.append("由于买家未及时处理，系统自动确认服务已完成，托管金额").append(orderAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - orderAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("元将随后转入卖家账户");
        titleText.setText("逾期自动确认");
        contentText.setText(sb);
    }

    @Override
    protected void applyTheme() {
        container.setBackgroundResource(R.drawable.refund_bg_that);
        titleText.setTextColor(0xFFFFFFFF);
        contentText.setTextColor(0xFFFFFFFF);
    }
}

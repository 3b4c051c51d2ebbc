/*
 * Renders the journal entry for a refund the system approved because the seller did not respond in
 * time. It states the escrow total and the buyer and seller split from this entry's data. bind
 * colors each amount by setting a span over the text just appended, with wording chosen by
 * isActor. applyTheme always uses the other-side style.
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

public class AutoAgreeRefundView extends RefundStateView {

    private View container;
    private TextView titleText;
    private TextView contentText;

    public AutoAgreeRefundView(boolean isActor, boolean isSelfSide, View view) {
        super(isActor, isSelfSide, view);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.auto_agree_container);
        titleText = (TextView) rootView.findViewById(R.id.auto_agree_info);
        contentText = (TextView) rootView.findViewById(R.id.auto_agree_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal current) {
        super.bind(refundDetail, current);
        titleText.setText("逾期自动退款");
        // The amounts are plain strings here; color is added by range after each append instead of
        // wrapping them in SpannableStrings.
        String orderAmount = StringUtils2.formatAmount(refundDetail.getOrder().getAmount());
        String buyerAmount = StringUtils2.formatAmount(current.getData().getBuyer_amount());
        String sellerAmount = StringUtils2.formatAmount(current.getData().getSeller_amount());
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (isActor) {
            // Java evaluates the append chain before setSpan's arguments, so sb.length() already
            // includes the amount, and the span runs from length minus the amount's length up to
            // length. With the 27-character prefix and an amount such as 100.00, the span covers
            // 27 to 33.
            sb.append("由于卖家未及时处理退款，系统自动通过退款申请，托管金共").append(orderAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - orderAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元，").append(buyerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - buyerAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元将退还至你的账户，").append(sellerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - sellerAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元将转入卖家账户");
        } else {
            sb.append("由于你未及时处理退款，系统自动通过退款申请，托管金共").append(orderAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - orderAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元，").append(buyerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - buyerAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元将退还至买家账户，").append(sellerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), sb.length() - sellerAmount.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("元将转入你的账户余额");
        }
        contentText.setText(sb);
    }

    @Override
    protected void applyTheme() {
        // isSelfSide is not consulted: this entry always gets the other-side background and white
        // text.
        container.setBackgroundResource(R.drawable.refund_bg_that);
        titleText.setTextColor(0xFFFFFFFF);
        contentText.setTextColor(0xFFFFFFFF);
    }
}

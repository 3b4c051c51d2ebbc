/*
 * Renders the journal entry for a refund the seller approved: a fixed title plus a sentence giving
 * the order's escrow total and how the refund's buyer and seller amounts are split. bind calls the
 * base bind first, then wraps each amount in an orange span and picks buyer-side or seller-side
 * wording from isActor. applyTheme styles the bubble by isSelfSide.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

public class AgreeRefundView extends RefundStateView {

    private View container;
    private TextView titleText;
    private TextView contentText;

    public AgreeRefundView(boolean isActor, boolean isSelfSide, View view) {
        super(isActor, isSelfSide, view);
    }

    @Override
    protected void initViews() {
        // Views are looked up under the base class's rootView, and bind and applyTheme rely on
        // these fields being set here first.
        container = rootView.findViewById(R.id.agree_refund_container);
        titleText = (TextView) rootView.findViewById(R.id.agree_refund_info);
        contentText = (TextView) rootView.findViewById(R.id.agree_refund_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal current) {
        super.bind(refundDetail, current);

        titleText.setText("卖家已通过退款申请");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Each amount becomes its own SpannableString with one orange span over its full length,
        // so the color carries along when it is appended to the builder. formatAmount is called
        // twice, once for the text and once for the span length.
        SpannableString formatOrderAmount = new SpannableString(StringUtils2.formatAmount(refundDetail.getOrder().getAmount()));
        formatOrderAmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(refundDetail.getOrder().getAmount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString formatBuyerAmount = new SpannableString(StringUtils2.formatAmount(refundDetail.getRefund().getBuyer_amount()));
        formatBuyerAmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(refundDetail.getRefund().getBuyer_amount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString formatSellerAmount = new SpannableString(StringUtils2.formatAmount(refundDetail.getRefund().getSeller_amount()));
        formatSellerAmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(refundDetail.getRefund().getSeller_amount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // isActor selects wording for the buyer (refund to your account) or for the seller
        // (transfer into your balance). The amounts come from the refund record, not the journal
        // entry.
        if (isActor) {
            sb.append("你的退款申请已通过，托管金共").append(formatOrderAmount).append("元，").append(formatBuyerAmount).append("元将退还至你的账户，").append(formatSellerAmount).append("元将转入卖家账户");
            contentText.setText(sb);
        } else {
            sb.append("你已通过退款申请，托管金共").append(formatOrderAmount).append("元，").append(formatBuyerAmount).append("元将退还至买家账户，").append(formatSellerAmount).append("元将转入你的账户余额");
            contentText.setText(sb);
        }
    }

    @Override
    protected void applyTheme() {
        // Self-side entries get the self background with gray text, and other-side entries get the
        // other background with white text.
        if (isSelfSide) {
            container.setBackgroundResource(R.drawable.refund_bg_self);
            titleText.setTextColor(0xFF666666);
            contentText.setTextColor(0xFF666666);
        } else {
            container.setBackgroundResource(R.drawable.refund_bg_that);
            titleText.setTextColor(0xFFFFFFFF);
            contentText.setTextColor(0xFFFFFFFF);
        }
    }
}

/*
 * Fills the journal entry shown when a refund has completed. The amount text depends on isActor,
 * and the order number comes from the refund detail. initViews looks up the views and hides the
 * shared name label and gray circle. bind builds the highlighted amount text, and applyTheme
 * colors the entry by isSelfSide. initViews must run before the other two, which use its fields.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

public class RefundSuccessJournalPanel extends RefundStateView {
    private View container;
    private TextView infoText;
    private TextView amountText;
    private TextView paymentText;
    private ImageView circleImage;
    private TextView orderNoText;
    public RefundSuccessJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.refund_success_container);
        infoText = (TextView) rootView.findViewById(R.id.refund_success_info);
        amountText = (TextView) rootView.findViewById(R.id.refund_success_amount);
        paymentText = (TextView) rootView.findViewById(R.id.refund_success_payment);
        circleImage = (ImageView) rootView.findViewById(R.id.refund_payment_white_circle);
        orderNoText = (TextView) rootView.findViewById(R.id.refund_success_order_no);
        // Shared base views are hidden once, at setup, rather than on every bind.
        refundGrayCircle.setVisibility(View.GONE);
        refundName.setVisibility(View.GONE);
        refundName.setText("恒拓系统");
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        infoText.setText("退款成功");
        String buyerAmount = StringUtils2.formatAmount(journal.getData().getBuyer_amount());
        String sellerAmount = StringUtils2.formatAmount(journal.getData().getSeller_amount());
        SpannableStringBuilder amountTextBuilder = new SpannableStringBuilder();
        // The actor sees only the refunded buyer amount and the account it went back to. Anyone
        // else sees both the refunded buyer amount and the received seller amount, and the payment
        // line and its circle image are removed from the layout.
        if (isActor) {
            // After the 5-character label, "30.00" is colored from 5 to 10; the unit appended next
            // stays plain because the span is exclusive at both ends.
            amountTextBuilder.append("退款金额：").append(buyerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), amountTextBuilder.length() - buyerAmount.length(), amountTextBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountTextBuilder.append("元");
            amountText.setText(amountTextBuilder);
            paymentText.setText("退回" + journal.getData().getBuyer_refund_name() + "账户");
        } else {
            amountTextBuilder.append("退款金额：").append(buyerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), amountTextBuilder.length() - buyerAmount.length(), amountTextBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span is measured from the builder's new end, so it covers only the seller
            // amount that follows the first amount, its unit, the line break and the second label.
            amountTextBuilder.append("元\n收款金额：").append(sellerAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), amountTextBuilder.length() - sellerAmount.length(), amountTextBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            amountTextBuilder.append("元");
            amountText.setText(amountTextBuilder);
            paymentText.setVisibility(View.GONE);
            circleImage.setVisibility(View.GONE);
        }
        // The order number is read from the refund detail, not the journal, so its order object
        // must be present.
        orderNoText.setText("订单编号：" + refundDetail.getOrder().getOrder_no());
    }

    @Override
    protected void applyTheme() {
        if (isSelfSide) {
            container.setBackgroundResource(R.drawable.refund_bg_self);
            infoText.setTextColor(0xFF666666);
            amountText.setTextColor(0xFF666666);
            paymentText.setTextColor(0xFF666666);
            orderNoText.setTextColor(0xFF666666);
        } else {
            container.setBackgroundResource(R.drawable.refund_bg_that);
            infoText.setTextColor(0xFFFFFFFF);
            amountText.setTextColor(0xFFFFFFFF);
            paymentText.setTextColor(0xFFFFFFFF);
            orderNoText.setTextColor(0xFFFFFFFF);
        }
    }
}

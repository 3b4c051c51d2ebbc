/*
 * Renders the journal bubble saying the buyer changed the refund amount. bind reads the new buyer
 * amount from the journal data and formats it. It builds a sentence in which only the amount is
 * colored orange. The wording depends on isActor: the buyer sees a confirmation, and the other
 * party sees what to do next. applyTheme sets the bubble background and text color by side.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

/*
    修改退款金额
 */
public class EditRefundAmountView extends RefundStateView {
    private View editAmountContainer;
    private TextView editAmountDes;
    private TextView editAmountInfo;

    public EditRefundAmountView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        editAmountContainer = rootView.findViewById(R.id.edit_refund_amount_container);
        editAmountDes = (TextView) rootView.findViewById(R.id.edit_refund_amount_des);
        editAmountInfo = (TextView) rootView.findViewById(R.id.edit_refund_amount_info);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        String buyerAmount = StringUtils2.formatAmount(journal.getData().getBuyer_amount());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (isActor) {
            editAmountDes.setText("修改退款金额成功");
            // The setSpan arguments are evaluated after both appends, so the span covers exactly
            // the amount. If formatAmount gave "12.50", the 7-character prefix plus 5 characters
            // gives length 12, so the span runs from 7 to 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // text appended next from inheriting the color.
            spannableStringBuilder.append("退款金额修改为").append(buyerAmount)
                    .setSpan(new ForegroundColorSpan(0xfffb6029), spannableStringBuilder.length() - buyerAmount.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("元，请耐心等待云帆或卖家处理，处理完成会及时通知你");
            editAmountInfo.setText(spannableStringBuilder);
        } else {
            editAmountDes.setText("买家已修改退款金额");
            // Same span arithmetic with a 10-character prefix, so "12.50" would be colored from 10
            // to 15.
            spannableStringBuilder.append("买家将退款金额修改为").append(buyerAmount).
                    setSpan(new ForegroundColorSpan(0xfffb6029), spannableStringBuilder.length() - buyerAmount.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("元，若同意退款点击通过退款申请，若不同意退款请耐心等待云帆处理");
            editAmountInfo.setText(spannableStringBuilder);
        }
    }

    @Override
    protected void applyTheme() {
        if (isSelfSide) {
            editAmountContainer.setBackgroundResource(R.drawable.refund_bg_self);
            editAmountDes.setTextColor(0xff666666);
            editAmountInfo.setTextColor(0xff666666);
        } else {
            editAmountContainer.setBackgroundResource(R.drawable.refund_bg_that);
            editAmountDes.setTextColor(Color.WHITE);
            editAmountInfo.setTextColor(Color.WHITE);
        }
    }
}

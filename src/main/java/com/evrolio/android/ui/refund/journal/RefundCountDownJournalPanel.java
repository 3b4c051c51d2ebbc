/*
 * Fills a journal entry that suggests a new refund amount to the buyer. initViews hides the shared
 * name label and gray circle, and bind builds the suggestion text with the amount highlighted.
 * Every instance gets the same other-side style.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

public class RefundCountDownJournalPanel extends RefundStateView {

    private View container;
    private TextView descText;
    private TextView infoText;



    public RefundCountDownJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.refund_count_down_container);
        descText = (TextView) rootView.findViewById(R.id.refund_count_des);
        infoText = (TextView) rootView.findViewById(R.id.refund_count_info);
        // These shared views come from the base panel; they are hidden once, at view setup, while
        // the name text is still assigned.
        refundGrayCircle.setVisibility(View.GONE);
        refundName.setVisibility(View.GONE);
        refundName.setText("恒拓系统");
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        descText.setText("建议修改金额");
        //journal.getData().getAmount()里面为修改的退款金额
        String amount = StringUtils2.formatAmount(journal.getData().getAmount());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The span covers only the appended amount: an 18-character lead-in followed by "80.00"
        // colors characters 18 to 23, and the sentence appended next stays uncolored.
        spannableStringBuilder.append("恒拓处理意见：建议买家修改退款金额为").append(amount).setSpan(new ForegroundColorSpan(0xFFFB6029), spannableStringBuilder.length() - amount.length(), spannableStringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("元，买家同意后将对此交易做退款处理。");
        infoText.setText(spannableStringBuilder);
    }

    @Override
    protected void applyTheme() {
        // There is no branch on isActor or isSelfSide: every instance gets the same background and
        // white text.
        container.setBackgroundResource(R.drawable.refund_bg_that);
        descText.setTextColor(0xFFFFFFFF);
        infoText.setTextColor(0xFFFFFFFF);
    }
}

/*
 * Fills a journal entry that waits for the opposite party to submit proof, picking the wording by
 * the journal's sender and showing the order number from the refund detail.
 */
package com.evrolio.android.ui.refund.journal;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

public class WaitUploadJournalPanel extends RefundStateView {
    private View container;
    private TextView infoText;
    private TextView contentText;
    private TextView orderNoText;
    public WaitUploadJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.wait_upload_container);
        infoText = (TextView) rootView.findViewById(R.id.wait_upload_info);
        contentText = (TextView) rootView.findViewById(R.id.wait_upload_content);
        orderNoText = (TextView) rootView.findViewById(R.id.wait_upload_order_no);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        // Only the exact sender "buyer" selects the first branch; any other sender falls to the
        // else branch, which asks the buyer for proof.
        if (journal.getMessage_from().equals("buyer")) {//买家的行为，等待卖家举证
            infoText.setText("待卖家举证");
            contentText.setText("正在通知卖家举证，请耐心等待，恒拓将在3-5个工作日内给出处理意见");
        } else {
            infoText.setText("待买家举证");
            contentText.setText("正在通知买家举证，请耐心等待，恒拓将在3-5个工作日内给出处理意见");
        }
        // The order number is read from the refund detail, whose order object must be present.
        orderNoText.setText("订单编号：" + refundDetail.getOrder().getOrder_no());
        // Unlike the other system panels, this one hides the shared name label and gray circle on
        // every bind, after super.bind, so these are the last visibility settings made in the
        // call.
        refundName.setVisibility(View.GONE);
        refundName.setText("恒拓系统");
        refundGrayCircle.setVisibility(View.GONE);
    }

    @Override
    protected void applyTheme() {
        // Fixed theme that ignores the side and actor flags.
        container.setBackgroundResource(R.drawable.refund_bg_that);
        infoText.setTextColor(0xFFFFFFFF);
        contentText.setTextColor(0xFFFFFFFF);
        orderNoText.setTextColor(0xFFFFFFFF);
    }
}

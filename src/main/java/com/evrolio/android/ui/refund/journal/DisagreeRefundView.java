/*
 * Renders the journal bubble for a refund request the seller refused. The base constructor fetches
 * the container and two text views through initViews; bind lets the base class theme the bubble
 * and show the record time, then fills a fixed headline and a reason line. applyTheme chooses the
 * self-side background with gray text or the other-side background with white text.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.Refund;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

/*
    退款申请已被拒绝
 */
public class DisagreeRefundView extends RefundStateView {
    private View disagreeContainer;
    private TextView disagreeInfo;
    private TextView disagreeReason;

    public DisagreeRefundView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        disagreeContainer = rootView.findViewById(R.id.disagree_refund_container);
        disagreeInfo = (TextView) rootView.findViewById(R.id.disagree_refund_info);
        disagreeReason = (TextView) rootView.findViewById(R.id.disagree_refund_reason);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        disagreeInfo.setText("卖家拒绝退款申请");
        // The reason line is the prefix plus the description Refund maps from the journal's reason
        // code. The journal's free-text message is added on a new line only when StringUtils2
        // reports it non-empty, so an empty message adds no trailing newline.
        disagreeReason.setText("原因：" + Refund.getDisagreeCauseDescrip(journal.getReason()) + (StringUtils2.isEmpty(journal.getMessage()) ? "" : "\n" + journal.getMessage()));

    }

    protected void applyTheme() {
        if (isSelfSide) {
            disagreeContainer.setBackgroundResource(R.drawable.refund_bg_self);
            disagreeInfo.setTextColor(0xff666666);
            disagreeReason.setTextColor(0xff666666);
        } else {
            disagreeContainer.setBackgroundResource(R.drawable.refund_bg_that);
            disagreeInfo.setTextColor(Color.WHITE);
            disagreeReason.setTextColor(Color.WHITE);
        }
    }
}

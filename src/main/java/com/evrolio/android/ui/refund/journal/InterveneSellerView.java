/*
 * Renders the result bubble when an intervention ends in the seller's favour and the deal
 * completes. It shares its view ids and logic with the buyer-win bubble; only the headline
 * differs. bind writes the headline and the journal message. applyTheme always uses the other-side
 * background with white text, whatever isSelfSide is.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

/**
 * 介入处理结果：卖家胜利
 */
public class InterveneSellerView extends RefundStateView {
    private View interveneContainer;
    private TextView interveneInfo;
    private TextView interveneContent;

    public InterveneSellerView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        interveneContainer = rootView.findViewById(R.id.intervene_result_container);
        interveneInfo = (TextView) rootView.findViewById(R.id.intervene_result_info);
        interveneContent = (TextView) rootView.findViewById(R.id.intervene_result_content);

    }

    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        interveneInfo.setText("客服支持卖家，交易完成");
        interveneContent.setText(journal.getMessage());

    }

    /**
     * The theme is fixed, so the isSelfSide passed to the constructor has no effect on this
     * bubble.
     */
    protected void applyTheme() {
        interveneContainer.setBackgroundResource(R.drawable.refund_bg_that);
        interveneInfo.setTextColor(Color.WHITE);
        interveneContent.setTextColor(Color.WHITE);
    }
}

/*
 * Renders the journal entry for a refund application the system cancelled after the buyer did not
 * act in time. It has a fixed title and body and a fixed other-side theme, whatever the values of
 * isActor or isSelfSide.
 */
package com.evrolio.android.ui.refund.journal;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

public class AutoCancelRefundView extends RefundStateView {

    private View container;
    private TextView titleText;
    private TextView contentText;

    public AutoCancelRefundView(boolean isActor, boolean isSelfSide, View view) {
        super(isActor, isSelfSide, view);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.auto_cancel_container);
        titleText = (TextView) rootView.findViewById(R.id.auto_cancel_info);
        contentText = (TextView) rootView.findViewById(R.id.auto_cancel_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal current) {
        super.bind(refundDetail, current);
        titleText.setText("逾期取消退款");
        contentText.setText("由于买家未及时处理，系统自动取消退款申请");
    }

    @Override
    protected void applyTheme() {
        // isSelfSide is not consulted, so this entry always uses the other-side background with
        // white text.
        container.setBackgroundResource(R.drawable.refund_bg_that);
        titleText.setTextColor(0xFFFFFFFF);
        contentText.setTextColor(0xFFFFFFFF);
    }
}

/*
 * Fills a journal entry with a customer-service message: a fixed heading over the journal's
 * message text, always in the other-side style.
 */
package com.evrolio.android.ui.refund.journal;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

public class ServiceMessageJournalPanel extends RefundStateView {
    private View container;
    private TextView infoText;
    private TextView contentText;

    public ServiceMessageJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        container = rootView.findViewById(R.id.message_container);
        infoText = (TextView) rootView.findViewById(R.id.message_info);
        contentText = (TextView) rootView.findViewById(R.id.message_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        infoText.setText("客服消息");
        // Set on every bind, so a panel bound again shows the current journal's message rather
        // than a previous one.
        contentText.setText(journal.getMessage());
    }

    @Override
    protected void applyTheme() {
        // Ignores isActor and isSelfSide; every instance gets the same background and white text.
        container.setBackgroundResource(R.drawable.refund_bg_that);
        infoText.setTextColor(0xFFFFFFFF);
        contentText.setTextColor(0xFFFFFFFF);
    }
}

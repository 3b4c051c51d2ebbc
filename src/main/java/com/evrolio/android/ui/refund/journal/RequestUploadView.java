/*
 * Renders the bubble asking for proof to be uploaded. The base constructor finds the container and
 * two text views. bind does nothing beyond the base theme and record time, so both texts keep
 * their layout values. applyTheme always uses the other-side background with white text.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

/**
 * 等待上传凭证
 */
public class RequestUploadView extends RefundStateView {
    private View uploadContainer;
    private TextView uploadInfo;
    private TextView uploadContent;

    public RequestUploadView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        uploadContainer = rootView.findViewById(R.id.request_upload_container);
        uploadInfo = (TextView) rootView.findViewById(R.id.request_upload_info);
        uploadContent = (TextView) rootView.findViewById(R.id.request_upload_content);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
    }

    protected void applyTheme() {
        uploadContainer.setBackgroundResource(R.drawable.refund_bg_that);
        uploadInfo.setTextColor(Color.WHITE);
        uploadContent.setTextColor(Color.WHITE);
    }
}

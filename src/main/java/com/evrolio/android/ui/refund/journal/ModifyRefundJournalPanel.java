/*
 * Fills one journal entry for a buyer's modified refund request: a fixed heading, one line with
 * the highlighted refund amount, the refund cause and the message, and up to three proof
 * thumbnails. initViews looks up the views and squares the thumbnails. bind fills them from the
 * journal, and applyTheme colors the entry by isActor rather than by side. bind and applyTheme use
 * fields that initViews assigns, so initViews must run first.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.network.result.Refund;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ModifyRefundJournalPanel extends RefundStateView {
    private View container;
    private TextView infoText;
    private TextView contentText;
    private View proofContainer;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Pixel edge of each square thumbnail, set in initViews before setSquareSize reads it.
     */
    private int imageSize;

    public ModifyRefundJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    /**
     * Reuses the view's existing LayoutParams, which must be non-null, and sets them back so the
     * square size is applied.
     */
    private void setSquareSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only sizes the thumbnails, so it must run after imageSize and the image fields are assigned.
     */
    private void findViews() {
        setSquareSize(image1);
        setSquareSize(image2);
        setSquareSize(image3);
    }

    @Override
    protected void initViews() {
        // Same three-way split as the other proof panels; a 1080 px width minus a 288 px margin
        // gives 264 px per thumbnail.
        imageSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(96.0F)) / 3;
        container = rootView.findViewById(R.id.modify_refund_container);
        infoText = (TextView) rootView.findViewById(R.id.modify_refund_info);
        contentText = (TextView) rootView.findViewById(R.id.modify_refund_content);
        proofContainer = rootView.findViewById(R.id.proof_image_container);
        image1 = (ImageView) rootView.findViewById(R.id.uploaded_image1);
        image2 = (ImageView) rootView.findViewById(R.id.uploaded_image2);
        image3 = (ImageView) rootView.findViewById(R.id.uploaded_image3);
        findViews();
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        infoText.setText("买家已修改退款申请");
        // The amount comes from the journal's data object, so that object has to be present for
        // this entry type.
        String refundAmount = StringUtils2.formatAmount(journal.getData().getRefund_amount());
        SpannableStringBuilder refundAmountBuilder = new SpannableStringBuilder();
        // The span runs from the builder length minus the amount length to the end, so it covers
        // just the amount: after the 7-character label, "12.50" colors characters 7 to 12. The
        // exclusive bounds keep the text appended next from taking the color.
        refundAmountBuilder.append("申请退款金额：").append(refundAmount).setSpan(new ForegroundColorSpan(0xFFFB6029), refundAmountBuilder.length() - refundAmount.length(), refundAmountBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        refundAmountBuilder.append("元，退款原因：").append(Refund.getRefundCauseDescrip(journal.getReason())).append("，退款说明：").append(journal.getMessage());
        contentText.setText(refundAmountBuilder);
        List<Proof> proofList = journal.getProof_list();
        if (proofList != null) {
            // Slot i shows proof i when it exists and is made invisible otherwise; an empty list
            // also hides the container.
            if (proofList.size() > 0) {
                loadProofImageList(image1, 0, proofList);
            } else {
                proofContainer.setVisibility(View.GONE);
                image1.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 1) {
                loadProofImageList(image2, 1, proofList);
            } else {
                image2.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 2) {
                loadProofImageList(image3, 2, proofList);
            } else {
                image3.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null list hides only the container and leaves slot visibility unchanged.
            proofContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme() {
        // Theme follows isActor here, not isSelfSide as in the intervention panel.
        if (isActor) {
            container.setBackgroundResource(R.drawable.refund_bg_self);
            infoText.setTextColor(0xFF666666);
            contentText.setTextColor(0xFF666666);
        } else {
            container.setBackgroundResource(R.drawable.refund_bg_that);
            infoText.setTextColor(0xFFFFFFFF);
            contentText.setTextColor(0xFFFFFFFF);
        }
    }
}

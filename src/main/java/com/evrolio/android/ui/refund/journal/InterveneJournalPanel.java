/*
 * Fills one refund-timeline journal entry recording that the buyer or the seller asked for
 * intervention, on top of the shared RefundStateView base. initViews looks up the views under
 * rootView and makes the three proof thumbnails square. bind writes the texts for the sender's
 * side and loads up to three proof images. applyTheme picks the background and text colors from
 * isSelfSide. bind and applyTheme dereference fields assigned in initViews, so initViews has to
 * run before either of them.
 */
package com.evrolio.android.ui.refund.journal;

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

public class InterveneJournalPanel extends RefundStateView {
    private TextView interveneInfo;
    private View whoContainer;
    private TextView whoInfo;
    private TextView reasonText;
    private View proofContainer;
    private TextView proofInfo;
    private TextView proofContent;
    private View imageContainer;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Pixel edge of each square proof thumbnail, computed once in initViews and read by
     * setSquareSize.
     */
    private int imageSize;

    public InterveneJournalPanel(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    /**
     * Overwrites width and height on the view's existing LayoutParams and sets them back so the
     * new size takes effect; the view must already have LayoutParams, since they are dereferenced
     * directly.
     */
    private void setSquareSize(View view){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Does no lookup despite its name: it only squares the three thumbnails, so it has to run
     * after imageSize and all three image fields are set.
     */
    private void findViews() {
        setSquareSize(image1);
        setSquareSize(image2);
        setSquareSize(image3);
    }

    @Override
    protected void initViews() {
        // Three thumbnails share the screen width minus the pixel value dpToPx gives for 96; a
        // 1080 px screen with a 288 px margin gives (1080 - 288) / 3 = 264 px each, and integer
        // division drops any remainder.
        imageSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(96.0F)) / 3;
        interveneInfo = (TextView) rootView.findViewById(R.id.intervene_info);
        whoContainer = rootView.findViewById(R.id.intervene_who_container);
        whoInfo = (TextView) rootView.findViewById(R.id.intervene_who_info);
        reasonText = (TextView) rootView.findViewById(R.id.intervene_reason);
        proofContainer = rootView.findViewById(R.id.intervene_proof_container);
        proofInfo = (TextView) rootView.findViewById(R.id.intervene_proof_info);
        proofContent = (TextView) rootView.findViewById(R.id.intervene_proof_content);
        imageContainer = rootView.findViewById(R.id.intervene_image_container);
        image1 = (ImageView) rootView.findViewById(R.id.uploaded_image1);
        image2 = (ImageView) rootView.findViewById(R.id.uploaded_image2);
        image3 = (ImageView) rootView.findViewById(R.id.uploaded_image3);
        // Runs last because it needs imageSize and the image views assigned just above.
        findViews();
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        // Putting the constant first keeps a null sender from throwing; any sender other than
        // "buyer", null included, gets the seller texts and the seller cause mapping.
        if ("buyer".equals(journal.getMessage_from())) {
            interveneInfo.setText("买家要求恒拓介入处理，处理时段内托管金将被冻结");
            whoInfo.setText("买家申请介入");
            reasonText.setText("原因：" + Refund.getRefundCauseDescrip(journal.getReason()));
        } else {
            interveneInfo.setText("卖家要求恒拓介入处理，处理时段内托管金将被冻结");
            whoInfo.setText("卖家申请介入");
            reasonText.setText("原因：" + Refund.getSellerInterveneCauseDescrip(journal.getReason()));
        }
        // Slot i shows proof i when it exists; two proofs, for example, load image1 and image2 and
        // make image3 invisible, which keeps its space in the row.
        List<Proof> proofList = journal.getProof_list();
        if (proofList != null) {
            if (proofList.size() > 0) {
                if ("buyer".equals(journal.getMessage_from())) {
                    proofInfo.setText("买家提交了凭证");
                } else {
                    proofInfo.setText("卖家提交了凭证");
                }
                // The explanation line is shown only when the journal carries a non-empty message;
                // otherwise it is removed from the layout.
                if (!StringUtils2.isEmpty(journal.getMessage())) {
                    proofContent.setVisibility(View.VISIBLE);
                    proofContent.setText("说明：" + journal.getMessage());
                } else {
                    proofContent.setVisibility(View.GONE);
                }
                loadProofImage(image1, 0, proofList);
            } else {
                imageContainer.setVisibility(View.GONE);
                image1.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 1) {
                loadProofImage(image2, 1, proofList);
            } else {
                image2.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 2) {
                loadProofImage(image3, 2, proofList);
            } else {
                image3.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no list at all only the container is hidden; slot visibility and the proof
            // texts keep whatever they held before.
            imageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme() {
        // Self-side entries get the self background with gray text and other-side entries the
        // other background with white text; the image container is not themed.
        if (isSelfSide) {
            interveneInfo.setBackgroundResource(R.drawable.refund_bg_self);
            interveneInfo.setTextColor(0xFF666666);
            whoContainer.setBackgroundResource(R.drawable.refund_bg_self);
            whoInfo.setTextColor(0xFF666666);
            reasonText.setTextColor(0xFF666666);
            proofContainer.setBackgroundResource(R.drawable.refund_bg_self);
            proofInfo.setTextColor(0xFF666666);
            proofContent.setTextColor(0xFF666666);
        } else {
            interveneInfo.setBackgroundResource(R.drawable.refund_bg_that);
            interveneInfo.setTextColor(0xFFFFFFFF);
            whoContainer.setBackgroundResource(R.drawable.refund_bg_that);
            whoInfo.setTextColor(0xFFFFFFFF);
            reasonText.setTextColor(0xFFFFFFFF);
            proofContainer.setBackgroundResource(R.drawable.refund_bg_that);
            proofInfo.setTextColor(0xFFFFFFFF);
            proofContent.setTextColor(0xFFFFFFFF);
        }
    }
}

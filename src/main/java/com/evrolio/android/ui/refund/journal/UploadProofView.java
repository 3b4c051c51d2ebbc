/*
 * Renders the bubble for proof uploaded by the buyer or the seller: a headline, the proof text and
 * up to six square thumbnails in two rows of three. initViews computes one side length from the
 * screen width and applies it to all six image views. bind fills the texts, then walks the proof
 * list slot by slot, loading an image and a click handler into each filled slot. applyTheme sets
 * background and text color by side.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 上传凭证
 */
public class UploadProofView extends RefundStateView {
    /**
     * Side length in pixels shared by all six thumbnails; set once in initViews.
     */
    private int imageSize;
    private View uploadProofContainer;
    private TextView uploadProofInfo;
    private TextView uploadProofContent;
    private View proofImageContainer;
    private ImageView proofImage1;
    private ImageView proofImage2;
    private ImageView proofImage3;
    private View proofImageContainer2;
    private ImageView proofImage4;
    private ImageView proofImage5;
    private ImageView proofImage6;


    public UploadProofView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }


    /**
     * Edits the view's existing layout params in place, so it relies on getLayoutParams returning
     * non-null, which holds for views inflated into a parent. setLayoutParams then requests a new
     * layout.
     */
    private void setProofSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        view.setLayoutParams(layoutParams);
    }

    private void resizeProofImages() {
        setProofSize(proofImage1);
        setProofSize(proofImage2);
        setProofSize(proofImage3);
        setProofSize(proofImage4);
        setProofSize(proofImage5);
        setProofSize(proofImage6);
    }

    @Override
    protected void initViews() {
        // This must come before resizeProofImages. Three thumbnails share the width left after
        // 96dp. On a 1080 px screen where dpToPx(96) is 288, each side is (1080 - 288) / 3 = 264
        // px. Integer division drops any remainder.
        imageSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(96.0F)) / 3;
        uploadProofContainer = rootView.findViewById(R.id.upload_proof_container);
        uploadProofInfo = (TextView) rootView.findViewById(R.id.upload_proof_info);
        uploadProofContent = (TextView) rootView.findViewById(R.id.upload_proof_content);
        proofImageContainer = rootView.findViewById(R.id.proof_image_container);
        proofImage1 = (ImageView) rootView.findViewById(R.id.uploaded_image1);
        proofImage2 = (ImageView) rootView.findViewById(R.id.uploaded_image2);
        proofImage3 = (ImageView) rootView.findViewById(R.id.uploaded_image3);
        proofImageContainer2 = rootView.findViewById(R.id.proof_image_container2);
        proofImage4 = (ImageView) rootView.findViewById(R.id.uploaded_image4);
        proofImage5 = (ImageView) rootView.findViewById(R.id.uploaded_image5);
        proofImage6 = (ImageView) rootView.findViewById(R.id.uploaded_image6);
        // Runs after every image view is found, since setProofSize reads their layout params.
        resizeProofImages();
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        // Only the exact string "buyer" picks the buyer headline; any other sender gets the seller
        // wording.
        if (journal.getMessage_from().equals("buyer")) {
            uploadProofInfo.setText("买家已上传凭证");
        } else {
            uploadProofInfo.setText("卖家已上传凭证");
        }
        uploadProofContent.setText("举证：" + journal.getMessage());
        List<Proof> proof_list = journal.getProof_list();
        // With no list at all, both thumbnail rows are hidden.
        if (proof_list == null) {
            proofImageContainer.setVisibility(View.GONE);
            proofImageContainer2.setVisibility(View.GONE);
        } else {
            // Each slot i is filled when the list has more than i items; otherwise it is made
            // INVISIBLE so the filled slots keep their grid positions. For 4 proofs, slots 1 to 4
            // load, row two stays with only its first slot visible, and slots 5 and 6 keep their
            // space blank.
            if (proof_list.size() > 0) {
                loadProofImage(proofImage1, 0, proof_list);
            } else {
                // An empty list removes the first row entirely.
                proofImageContainer.setVisibility(View.GONE);
                proofImage1.setVisibility(View.INVISIBLE);
            }
            if (proof_list.size() > 1) {
                loadProofImage(proofImage2, 1, proof_list);
            } else {
                proofImage2.setVisibility(View.INVISIBLE);
            }
            if (proof_list.size() > 2) {
                loadProofImage(proofImage3, 2, proof_list);
            } else {
                proofImage3.setVisibility(View.INVISIBLE);
            }
            if (proof_list.size() > 3) {
                loadProofImage(proofImage4, 3, proof_list);
            } else {
                // Three or fewer proofs remove the second row.
                proofImageContainer2.setVisibility(View.GONE);
                proofImage4.setVisibility(View.INVISIBLE);
            }
            if (proof_list.size() > 4) {
                loadProofImage(proofImage5, 4, proof_list);
            } else {
                proofImage5.setVisibility(View.INVISIBLE);
            }
            if (proof_list.size() > 5) {
                // Items past the sixth are never shown here, though the click listener still
                // receives the full list.
                loadProofImage(proofImage6, 5, proof_list);
            } else {
                proofImage6.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected void applyTheme() {
        if (isSelfSide) {
            uploadProofContainer.setBackgroundResource(R.drawable.refund_bg_self);
            uploadProofInfo.setTextColor(0xff666666);
            uploadProofContent.setTextColor(0xff666666);
        } else {
            uploadProofContainer.setBackgroundResource(R.drawable.refund_bg_that);
            uploadProofInfo.setTextColor(Color.WHITE);
            uploadProofContent.setTextColor(Color.WHITE);
        }
    }
}

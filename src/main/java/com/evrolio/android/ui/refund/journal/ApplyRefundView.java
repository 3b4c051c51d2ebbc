/*
 * Renders the journal entry where the buyer applies for a refund. It shows the order's escrow
 * total, the proposed buyer and seller split from this journal entry's data, the order state, the
 * reason and message, and up to three proof images. initViews sizes the proof image slots as
 * squares based on the screen width. bind fills the text and shows or hides image slots according
 * to the list size, and applyTheme colors the main bubble and the reason bubble by isSelfSide.
 */
package com.evrolio.android.ui.refund.journal;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class ApplyRefundView extends RefundStateView {

    private View container;
    private TextView titleText;
    private TextView contentText;
    private View reasonContainer;
    private TextView reasonText;
    private View proofContainer;
    private ImageView proofImage1;
    private ImageView proofImage2;
    private ImageView proofImage3;

    public ApplyRefundView(boolean isActor, boolean isSelfSide, View view) {
        super(isActor, isSelfSide, view);
    }

    /**
     * Side length of each proof image in px. It is set in initViews before the slots are resized.
     */
    private int imageSize;

    /**
     * Needs the view to already have layout params, and overwrites both dimensions with imageSize.
     */
    private void setSquare(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        view.setLayoutParams(lp);
    }

    /**
     * Makes the three proof image views square. It must run after the views are found and
     * imageSize is set.
     */
    private void findViews() {
        setSquare(proofImage1);
        setSquare(proofImage2);
        setSquare(proofImage3);
    }

    @Override
    public void initViews() {
        // Three images share the screen width minus 96 dp. For example, a 1080 px screen at
        // density 3 gives (1080 - 288) / 3 = 264 px each.
        imageSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(96.0F)) / 3;
        container = rootView.findViewById(R.id.apply_refund_container);
        titleText = (TextView) rootView.findViewById(R.id.refund_apply_text);
        contentText = (TextView) rootView.findViewById(R.id.refund_amount);
        reasonContainer = rootView.findViewById(R.id.refund_reason_container);
        reasonText = (TextView) rootView.findViewById(R.id.apply_refund_reason);
        proofContainer = rootView.findViewById(R.id.proof_image_container);
        proofImage1 = (ImageView) rootView.findViewById(R.id.uploaded_image1);
        proofImage2 = (ImageView) rootView.findViewById(R.id.uploaded_image2);
        proofImage3 = (ImageView) rootView.findViewById(R.id.uploaded_image3);
        findViews();
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal current) {
        super.bind(refundDetail, current);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString orderAmount = new SpannableString(StringUtils2.formatAmount(refundDetail.getOrder().getAmount()));
        orderAmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(refundDetail.getOrder().getAmount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The split amounts come from this journal entry's data, so they show what was proposed
        // when the application was made.
        SpannableString buyerAmount = new SpannableString(StringUtils2.formatAmount(current.getData().getBuyer_amount()));
        buyerAmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(current.getData().getBuyer_amount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sellerAmmount = new SpannableString(StringUtils2.formatAmount(current.getData().getSeller_amount()));
        sellerAmmount.setSpan(new ForegroundColorSpan(0xFFFB6029), 0, StringUtils2.formatAmount(current.getData().getSeller_amount()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both branches set the same title; isActor only changes the perspective of the status
        // line and who receives each amount.
        if (isActor) {
            titleText.setText("买家发起退款申请");
            sb.append("你已发起退款申请，等待卖家处理").append("\n");
            sb.append("当前订单状态：").append(refundDetail.getOrder().getBuyerStateDescription()).append("\n");
            sb.append("托管金共").append(orderAmount).append("元，申请通过后，").append(buyerAmount).append("元将退还至你的账户，").append(sellerAmmount).append("元将转入卖家账户").append("\n");
            sb.append("退款原因：").append(current.getRefundReasonDescrip());
            contentText.setText(sb);
        } else {
            titleText.setText("买家发起退款申请");
            sb.append("买家已发起退款申请，等待卖家处理").append("\n");
            sb.append("当前订单状态：").append(refundDetail.getOrder().getBuyerStateDescription()).append("\n");
            sb.append("托管金共").append(orderAmount).append("元，申请通过后，").append(buyerAmount).append("元将退还至买家账户，").append(sellerAmmount).append("元将转入你的账户").append("\n");
            sb.append("退款原因：").append(current.getRefundReasonDescrip());
            contentText.setText(sb);
        }
        reasonText.setText("退款说明：" + current.getMessage());
        List<Proof> proofList = current.getProof_list();
        // A null list hides the whole proof row, and an empty list also hides it and blanks the
        // first slot. Slots past the list size are set INVISIBLE, not GONE, so the filled slots
        // keep their positions. Only the first three proofs are ever shown.
        if (proofList != null) {
            if (proofList.size() > 0) {
                // loadProofImageList is given the slot index, so each view shows the proof at that
                // position in the list.
                loadProofImageList(proofImage1, 0, proofList);
            } else {
                proofContainer.setVisibility(View.GONE);
                proofImage1.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 1) {
                loadProofImageList(proofImage2, 1, proofList);
            } else {
                proofImage2.setVisibility(View.INVISIBLE);
            }
            if (proofList.size() > 2) {
                loadProofImageList(proofImage3, 2, proofList);
            } else {
                proofImage3.setVisibility(View.INVISIBLE);
            }
        } else {
            proofContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme() {
        // The theme is applied to both the main bubble and the reason bubble, so their colors
        // always match.
        if (isSelfSide) {
            container.setBackgroundResource(R.drawable.refund_bg_self);
            titleText.setTextColor(0xFF666666);
            contentText.setTextColor(0xFF666666);
            reasonContainer.setBackgroundResource(R.drawable.refund_bg_self);
            reasonText.setTextColor(0xFF666666);
        } else {
            container.setBackgroundResource(R.drawable.refund_bg_that);
            titleText.setTextColor(0xFFFFFFFF);
            contentText.setTextColor(0xFFFFFFFF);
            reasonContainer.setBackgroundResource(R.drawable.refund_bg_that);
            reasonText.setTextColor(0xFFFFFFFF);
        }
    }
}

/*
 * Renders the bubble for a withdrawn refund request in one of two layouts, chosen by the journal's
 * message type. A "disagreeRefund" journal keeps the shut-down row and shows who withdrew plus the
 * order number. Any other journal, or none, shows a fixed headline, hides the shut-down row and
 * its divider, and puts who withdrew in the content. isActor decides between first-person and
 * buyer wording.
 */
package com.evrolio.android.ui.refund.journal;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;

/**
 * 已经撤回退款
 */
public class RefundCancelView extends RefundStateView {
    private View cancelContainer;
    private TextView cancelInfo;
    private TextView cancelContent;
    private View cancelShutDown;
    private View cancelShutDownDivider;

    public RefundCancelView(boolean isActor, boolean isSelfSide, View rootView) {
        super(isActor, isSelfSide, rootView);
    }

    @Override
    protected void initViews() {
        cancelContainer = rootView.findViewById(R.id.cancel_container);
        cancelInfo = (TextView) rootView.findViewById(R.id.cancel_info);
        cancelContent = (TextView) rootView.findViewById(R.id.cancel_content);
        cancelShutDown = rootView.findViewById(R.id.cancel_shut_down);
        cancelShutDownDivider = rootView.findViewById(R.id.cancel_shut_down_divider);
    }

    @Override
    public void bind(RefundDetail refundDetail, Journal journal) {
        super.bind(refundDetail, journal);
        // A null journal falls to the else layout because the && short-circuits before the message
        // type is read.
        if (journal!=null&&journal.getMessage_type().equals("disagreeRefund")) {
            if (isActor) {
                cancelInfo.setText("你已撤回退款申请，结束退款服务");
            } else {
                cancelInfo.setText("买家已撤回退款申请，结束退款服务");
            }
            // The order number comes from refundDetail, not from the journal, so refundDetail and
            // its order must be present on this path.
            cancelContent.setText("订单编号:" + refundDetail.getOrder().getOrder_no());
        } else {
            cancelInfo.setText("买家撤回退款申请");
            // This layout has no shut-down row, so both the row and its divider are removed from
            // the layout with GONE.
            cancelShutDown.setVisibility(View.GONE);
            cancelShutDownDivider.setVisibility(View.GONE);
            if (isActor) {
                cancelContent.setText("你已撤回退款申请，结束退款服务");
            } else {
                cancelContent.setText("买家已撤回退款申请，结束退款服务");
            }
        }
    }

    protected void applyTheme() {
        if (isSelfSide) {
            cancelContainer.setBackgroundResource(R.drawable.refund_bg_self);
            cancelContent.setTextColor(0xff666666);
            cancelInfo.setTextColor(0xff666666);
        } else {
            cancelContainer.setBackgroundResource(R.drawable.refund_bg_that);
            cancelContent.setTextColor(Color.WHITE);
            cancelInfo.setTextColor(Color.WHITE);
        }

    }

}

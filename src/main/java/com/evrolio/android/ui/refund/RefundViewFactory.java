/*
 * Maps a numeric journal view type (0 to 18) to a layout resource and a RefundStateView subclass
 * built on the inflated view. RefundJournalList chooses the type from each journal's message type
 * and attaches the returned view itself. Some layouts serve two types, which differ only in the
 * state view class that binds them.
 */
package com.evrolio.android.ui.refund;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.refund.journal.ApplyRefundView;
import com.evrolio.android.ui.refund.journal.AgreeRefundView;
import com.evrolio.android.ui.refund.journal.AutoAgreeRefundView;
import com.evrolio.android.ui.refund.journal.AutoCancelRefundView;
import com.evrolio.android.ui.refund.journal.AutoConfirmRefundView;
import com.evrolio.android.ui.refund.journal.RefundCancelView;
import com.evrolio.android.ui.refund.journal.RefundCountDownView;
import com.evrolio.android.ui.refund.journal.DisagreeRefundView;
import com.evrolio.android.ui.refund.journal.EditRefundAmountView;
import com.evrolio.android.ui.refund.journal.RequestUploadView;
import com.evrolio.android.ui.refund.journal.InterveneBuyerView;
import com.evrolio.android.ui.refund.journal.InterveneSellerView;
import com.evrolio.android.ui.refund.journal.UploadProofView;
import com.evrolio.android.ui.refund.journal.InterveneJournalPanel;
import com.evrolio.android.ui.refund.journal.WaitUploadJournalPanel;
import com.evrolio.android.ui.refund.journal.ServiceMessageJournalPanel;
import com.evrolio.android.ui.refund.journal.ModifyRefundJournalPanel;
import com.evrolio.android.ui.refund.journal.RefundSuccessJournalPanel;
import com.evrolio.android.ui.refund.journal.RefundCountDownJournalPanel;
import com.evrolio.android.ui.refund.journal.RefundStateView;

class RefundViewFactory {

    /**
     * isActor and isSelfSide are handed to the state view constructors; RefundJournalList passes
     * its buyer flag as isActor.
     */
    static RefundStateView createViewHolder(int viewType, boolean isActor, boolean isSelfSide, ViewGroup parent) {
        // Stays null for any type number without a case, and that null is returned to the caller.
        RefundStateView refundStateView = null;
        View view;
        switch (viewType) {
            case 0:
                // Inflates against the parent with attachToRoot false, so layout parameters come
                // from the parent while attaching is left to RefundJournalList.addJournalItem.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_apply_refund_layout, parent, false);
                // isActor fills both flag positions here, so the isSelfSide argument has no effect
                // for type 0.
                refundStateView = new ApplyRefundView(isActor, isActor, view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_count_down_layout, parent, false);
                refundStateView = new RefundCountDownView(isActor, isSelfSide, view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_disagree_refund, parent, false);
                refundStateView = new DisagreeRefundView(isActor, isSelfSide, view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_modify_refund_layout, parent, false);
                refundStateView = new ModifyRefundJournalPanel(isActor, isSelfSide, view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_agree_refund_layout, parent, false);
                refundStateView = new AgreeRefundView(isActor, isSelfSide, view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_refund_success_layout, parent, false);
                refundStateView = new RefundSuccessJournalPanel(isActor, isSelfSide, view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_cancel_layout, parent, false);
                refundStateView = new RefundCancelView(isActor, isSelfSide, view);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_upload_intervene_proofs, parent, false);
                refundStateView = new UploadProofView(isActor, isSelfSide, view);
                break;
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_wait_upload_proofs, parent, false);
                refundStateView = new WaitUploadJournalPanel(isActor, isSelfSide, view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_intervene_layout, parent, false);
                refundStateView = new InterveneJournalPanel(isActor, isSelfSide, view);
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_request_upload_proofs, parent, false);
                refundStateView = new RequestUploadView(isActor, isSelfSide, view);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_intervene_result, parent, false);
                // Types 11 and 12 inflate the same result layout and differ only in the state view
                // class.
                refundStateView = new InterveneBuyerView(isActor, isSelfSide, view);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_intervene_result, parent, false);
                refundStateView = new InterveneSellerView(isActor, isSelfSide, view);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_require_edit_amount, parent, false);
                // The own-side flag is fixed to false for type 13, whatever the caller passes.
                refundStateView = new RefundCountDownJournalPanel(isActor, false, view);
                break;
            case 14:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_refund_amount_success_layout, parent, false);
                refundStateView = new EditRefundAmountView(isActor, isSelfSide, view);
                break;
            case 15:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_auto_agree_refund_layout, parent, false);
                refundStateView = new AutoAgreeRefundView(isActor, isSelfSide, view);
                break;
            case 16:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_auto_cancel_refund_layout, parent, false);
                refundStateView = new AutoCancelRefundView(isActor, isSelfSide, view);
                break;
            case 17:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_auto_cancel_refund_layout, parent, false);
                // Types 16 and 17 share one layout and differ only in the state view class.
                refundStateView = new AutoConfirmRefundView(isActor, isSelfSide, view);
                break;
            case 18:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_kefu_message_layout, parent, false);
                refundStateView = new ServiceMessageJournalPanel(isActor, isSelfSide, view);
                break;
        }
        return refundStateView;
    }
}

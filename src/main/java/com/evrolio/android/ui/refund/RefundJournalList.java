/*
 * Renders a refund's journal as a vertical stack of views inside a LinearLayout. Each journal
 * entry's message type is mapped to a numeric view type and an own-side flag. RefundViewFactory
 * turns these into a state view, which is added to the container and then bound to the detail and
 * the entry. After the entries, a countdown panel may be appended for still-open refunds, and a
 * spacer view always closes the list. Calling setRefundDetail re-renders everything, whereas
 * setBuyer only affects the next render.
 */
package com.evrolio.android.ui.refund;

import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.ui.refund.journal.RefundStateView;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class RefundJournalList {
    private LinearLayout container;
    private RefundDetail refundDetail;
    private boolean buyer;

    public RefundJournalList(LinearLayout container, RefundDetail refundDetail, boolean buyer) {
        this.container = container;
        this.refundDetail = refundDetail;
        this.buyer = buyer;
    }

    /**
     * Adds the root view before binding it; the buyer flag is passed as the factory's isActor
     * argument for every entry.
     */
    private void addJournalItem(int type, boolean isSelfSide, Journal journal) {
        RefundStateView stateView = RefundViewFactory.createViewHolder(type, buyer, isSelfSide, container);
        container.addView(stateView.getRootView());
        stateView.bind(refundDetail, journal);
    }

    public void renderJournals() {
        // Clears the previous render so that repeated calls do not stack duplicate entries.
        container.removeAllViews();
        List<Journal> journals = refundDetail.getJournal_list();
        for (Journal journal : refundDetail.getJournal_list()) {
            // A message type with no matching case adds nothing, while a null message type makes
            // the string switch throw a NullPointerException.
            switch (journal.getMessage_type()) {
                case "message":
                    addJournalItem(18, buyer, journal);
                    break;
                case "applyRefund":
                    addJournalItem(0, buyer, journal);
                    break;
                case "editRefund":
                    addJournalItem(3, buyer, journal);
                    break;
                case "disagreeRefund":
                    // Rejections and agreements come from the seller, so the entry is on the
                    // viewer's own side only when the viewer is the seller.
                    addJournalItem(2, !buyer, journal);
                    break;
                case "sellerAgree":
                    addJournalItem(4, !buyer, journal);
                    break;
                case "agreeRefund":
                    addJournalItem(4, !buyer, journal);
                    break;
                case "applyIntervene":
                    // The entry is on the viewer's own side when the sender matches the viewer.
                    // For example, a buyer viewing a buyer entry gives true == true, and a seller
                    // viewing a seller entry gives false == false. Only the applicant's side gets
                    // the extra wait-for-proof panel (type 8).
                    addJournalItem(9, journal.getMessage_from().equals("buyer") ==buyer, journal);
                    if (journal.getMessage_from().equals("buyer") == buyer) {
                        addJournalItem(8, journal.getMessage_from().equals("buyer") ==buyer, journal);
                    }
                    break;
                case "commitProof":
                    addJournalItem(7, journal.getMessage_from().equals("buyer") ==buyer, journal);
                    break;
                case "needChangeAmount":
                    // Entries produced by customer service or automatic actions are always drawn
                    // as not on the viewer's side.
                    addJournalItem(13, false, journal);
                    break;
                case "kefuCloseRefund":
                    addJournalItem(12, false, journal);
                    break;
                case "kefuAgreeRefund":
                    addJournalItem(11, false, journal);
                    break;
                case "changeAmount":
                    addJournalItem(14, buyer, journal);
                    break;
                case "autoAgreeRefund":
                    addJournalItem(15, false, journal);
                    break;
                case "autoCancelRefund":
                    addJournalItem(16, false, journal);
                    break;
                case "autoCloseRefund":
                    addJournalItem(17, buyer, journal);
                    break;
                case "cancelRefund":
                    addJournalItem(6, buyer, journal);
                    break;
                case "refunded":
                    addJournalItem(5, false, journal);
                    break;
            }
        }
        //未申请介入且处于申请、修改或卖家拒绝状态，或需要改价时，显示倒计时
        if ("applyRefund".equals(refundDetail.getRefund().getState())
                && "notApplied".equals(refundDetail.getRefund().getIntervene_state())
                || "editRefund".equals(refundDetail.getRefund().getState())
                && "notApplied".equals(refundDetail.getRefund().getIntervene_state())
                ||"sellerDisagree".equals(refundDetail.getRefund().getState())
                && "notApplied".equals(refundDetail.getRefund().getIntervene_state())
                ||"needChangeAmount".equals(refundDetail.getRefund().getIntervene_state())
                ) {
            // The countdown is bound to the newest journal entry, so this relies on the list
            // holding at least one entry.
            addJournalItem(1, false, journals.get(journals.size() - 1));
        }

        //底部留出48dp的空白
        View blankView = new View(container.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StringUtils2.dpToPx(48.0F));
        container.addView(blankView, layoutParams);
    }

    public void setRefundDetail(RefundDetail refundDetail) {
        this.refundDetail = refundDetail;
        // Re-renders immediately using the current buyer flag, so setBuyer must be called first
        // for a change of side to show.
        renderJournals();
    }

    public void setBuyer(boolean buyer) {
        this.buyer = buyer;
    }
}

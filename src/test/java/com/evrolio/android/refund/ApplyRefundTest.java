/*
 * Applies for a refund as the buyer of an accepted order, going through the form's checks in turn.
 * First comes an amount above the order total, then a missing reason, then a valid form with a
 * proof photo. It then checks the refund the server stored, the journal on the refund detail and
 * the order detail's new state text.
 */
package com.evrolio.android.refund;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.refund.holder.RefundReasonViewHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;
import com.evrolio.server.RefundApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplyRefundTest extends RefundTest {

    @Test
    public void theBuyerAppliesWithAnAmountAReasonANoteAndAProof() throws Exception {
        MediaFiles.install();
        File photo = MediaFiles.addImage("DCIM/Camera", "proof.png", 60, 40);
        Accounts.Account buyer = signIn("13800000101");
        OrderApi.Order order = accepted(buyer);
        OrderDetailActivity detail = orderDetail(R.id.bought_in_progress_container);
        assertEquals("退款", text(detail, R.id.text_rate));
        detail.findViewById(R.id.text_rate).performClick();
        RefundActivity refund = next(detail, RefundActivity.class);
        RecyclerView list = refund.findViewById(R.id.recycler_view);
        RefundReasonViewHolder head = holder(list, RefundReasonViewHolder.class);
        EditText amount = head.itemView.findViewById(R.id.refund_account);
        amount.setText("900");
        refund.findViewById(R.id.title_right_text).performClick();
        // 900 is over the order's 800 held in escrow, as the journal text below gives, so
        // submitting is refused.
        assertEquals("退款金额不能超过订单金额", ShadowToast.getTextOfLatestToast());
        amount.setText("300");
        ((EditText) head.itemView.findViewById(R.id.refund_note)).setText("一直没有开始设计");
        refund.findViewById(R.id.title_right_text).performClick();
        // Amount and note are filled but no reason is chosen yet, so the form is still incomplete.
        assertEquals("请填写全部项", ShadowToast.getTextOfLatestToast());
        choose(refund, head.itemView.findViewById(R.id.select_refund_cause), 0);
        // Choice 0 shows 未开始执行服务 and is stored on the server as notStarted.
        assertEquals("未开始执行服务", text(holder(list, RefundReasonViewHolder.class).itemView, R.id.select_refund_cause));
        addProof(refund, list, photo);

        refund.findViewById(R.id.title_right_text).performClick();
        waitUntil("applied", () -> refund.isFinishing());
        // Applying finishes the form and opens the refund detail; loaded waits for its data.
        RefundDetailActivity shown = loaded(next(refund, RefundDetailActivity.class));
        RefundApi.Refund made = server.refunds.refunds.get(order.refundNo);
        assertEquals(300, made.refundAmount, 0.001);
        assertEquals("notStarted", made.reason);
        assertEquals("applied", order.refundState);
        LinearLayout journal = shown.findViewById(R.id.message_container);
        assertEquals("托管金共800.00元，申请通过后，300.00元将退还至你的账户，500.00元将转入卖家账户",
                text(journal.getChildAt(0), R.id.refund_amount).split("\n")[2]);
        assertEquals("卖家处理退款中", text(journal.getChildAt(1), R.id.refund_count_des));
        // The seller has three days: the countdown shows 3 00 00 or, a second later, 2 23 59.
        assertTrue(minutesLeft(journal.getChildAt(1)) >= 3 * 1440 - 1);
        // The order detail still open beneath picks up the new state once it refreshes.
        waitUntil("order detail", () -> "退款申请中，等待卖家处理".equals(text(detail, R.id.order_state_text)));
    }
}

/*
 * Follows an applied refund on its detail screen. The seller agrees through a confirmation dialog
 * whose agree button stays unclickable until a countdown ends, and the buyer withdraws the
 * application. The title menu leads to a customer service chat and to feedback. The seller's
 * wallet balance is read before agreeing so the transfer can be checked as a difference.
 */
package com.evrolio.android.refund;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.FeedbackActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;
import com.evrolio.server.RefundApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Following a refund on its detail: agreeing, withdrawing, and the menu's help and feedback. */
public class RefundDetailTest extends RefundTest {

    @Test
    public void theSellerAgreesOnceTheDialogHasCountedDown() {
        Accounts.Account buyer = signIn("13800000121");
        OrderApi.Order order = accepted(buyer);
        RefundApi.Refund refund = applied(order, 300);
        logIn(seller());
        // Reads the seller's balance before agreeing, so only the transfer this refund causes is
        // checked.
        double balance = server.wallet.of(seller()).balance;
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.sold_in_execution_container));
        detail.findViewById(R.id.first_button_in_three).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Of the 800 held, 500 goes to the seller and 300 back to the buyer.
        assertEquals("退款申请通过后，500.00元将转入你的账户，300.00元将退还至买家账户", text(dialog.findViewById(android.R.id.content), R.id.refund_tips));
        View agree = dialog.findViewById(R.id.agree_refund);
        // Right after the dialog opens, the agree button cannot be clicked.
        assertFalse(agree.isClickable());
        // Advances the main looper's clock by 3 seconds so the dialog's countdown can run out and
        // enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        agree.performClick();
        waitUntil("agreed", () -> "finish".equals(refund.state));
        assertEquals("finish", order.state);
        // The seller's balance rises by 500, the 800 held minus the 300 refunded.
        assertEquals(balance + 500, server.wallet.of(seller()).balance, 0.001);
        // Once the refund is finished, both button rows are hidden.
        waitUntil("buttons gone", () -> detail.findViewById(R.id.three_button_container).getVisibility() == View.GONE
                && detail.findViewById(R.id.two_button_container).getVisibility() == View.GONE);
    }

    @Test
    public void theBuyerWithdrawsTheApplication() {
        Accounts.Account buyer = signIn("13800000122");
        OrderApi.Order order = accepted(buyer);
        RefundApi.Refund refund = applied(order, 300);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        assertEquals("撤回申请", text(detail, R.id.second_button_in_three));
        detail.findViewById(R.id.second_button_in_three).performClick();
        // Confirms the withdrawal in the dialog that opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();

        waitUntil("withdrawn", () -> "buyerCancel".equals(refund.state));
        // The refund itself becomes buyerCancel while the order's refund state becomes
        // closeRefund.
        assertEquals("closeRefund", order.refundState);
        LinearLayout journal = detail.findViewById(R.id.message_container);
        // The journal entry and the hidden buttons appear only after the detail reloads, so all of
        // them are awaited together.
        waitUntil("journal after withdrawing", () -> journal.getChildCount() > 1 && journal.getChildAt(1).findViewById(R.id.cancel_content) != null
                && detail.findViewById(R.id.three_button_container).getVisibility() == View.GONE);
        assertEquals("你已撤回退款申请，结束退款服务", text(journal.getChildAt(1), R.id.cancel_content));
        assertEquals(detail.getString(R.string.cancel_refund_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensCustomerServiceAndFeedback() {
        Accounts.Account buyer = signIn("13800000123");
        applied(accepted(buyer), 300);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        detail.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_more_help).performClick();
        // Opened at once from the list fetched with the page, or once a fetch of it answers.
        waitUntil("chat", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // peekNextStartedActivity left the intent in place for the wait; getNextStartedActivity
        // takes it.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1f11700b2e6596a41a1b363dcfdc23ed", chat.getStringExtra("identify"));
        detail.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_more_share).performClick();
        // next() fails unless the share item started FeedbackActivity.
        next(detail, FeedbackActivity.class);
    }
}

/*
 * Follows one order from payment to the buyer's confirmation, switching between the seller's and
 * the buyer's logins with OrderTest.logIn. The seller accepts from a list row, then finishes from
 * the detail through a one-line confirm dialog. The buyer confirms through a dialog that asks for
 * an SMS code sent by the test server; a wrong code is refused first. The test ends with the
 * order's state, the seller's wallet and the buyer's to-rate tab.
 */
package com.evrolio.android.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.dialog.ConfirmReceiveGoodsDialog;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderFlowTest extends OrderTest {

    @Test
    public void sellerAcceptsAndFinishesThenTheBuyerConfirmsWithAnSmsCode() {
        Accounts.Account buyer = signIn("13800000085");
        OrderApi.Order order = buy("标志");
        // Marked paid on the server, skipping the payment screens, so the order waits for the
        // seller.
        server.orders.paid(order.no);

        logIn(seller());
        MyOrderActivity sold = myOrders(R.id.sold_wait_receive_container);
        View row = rows(sold, 0, 1).get(0);
        assertEquals("待接单", text(row, R.id.order_state));
        assertEquals("接单", text(row, R.id.cancel_order));
        // For this order, the row's button reads 接单 and accepts it.
        row.findViewById(R.id.cancel_order).performClick();
        waitUntil("accepted", () -> "waitDeliver".equals(order.state));
        // Waits for the accepted order to leave this tab's list.
        rows(sold, 0, 0);

        OrderDetailActivity detail = detail(rows(sold, R.id.in_process, 1).get(0));
        assertEquals("卖家已接单，服务进行中", text(detail, R.id.order_state_text));
        assertEquals("确认完成", text(detail, R.id.apply_refund));
        assertEquals("联系买家", text(detail, R.id.contact_seller));
        detail.findViewById(R.id.contact_seller).performClick();
        // The chat is not opened here: a chat screen left open would go on reading the messages of later tests.
        waitUntil("chat opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the buyer's IM account id as the server issued it.
        assertEquals(server.accounts.imJson(buyer).get("accid").getAsString(), chat.getStringExtra(ChatActivity.INTENT_KEY_IDENTIFY));
        detail.findViewById(R.id.apply_refund).performClick();
        // Confirms finishing in the dialog the button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        waitUntil("finished", () -> "卖家已完成服务，等待确认".equals(text(detail, R.id.order_state_text)));
        assertEquals("waitConfirm", order.state);

        logIn(buyer);
        MyOrderActivity bought = myOrders(R.id.bought_in_progress_container);
        View mine = rows(bought, 0, 1).get(0);
        assertEquals("确认完成", text(mine, R.id.cancel_order));
        mine.findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        waitUntil("sms code", () -> ShadowDialog.getLatestDialog() instanceof ConfirmReceiveGoodsDialog
                && server.accounts.lastSmsCode(buyer.mobile, "confirmOrder") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = codeWithLeadingZero(buyer.mobile, "confirmOrder");
        EditText codeText = dialog.findViewById(R.id.confirm_verify_sms_code_text);
        // The wrong code is whichever of 1000 and 1001 differs from the real one, so it can never
        // match by chance.
        codeText.setText(code.equals("1000") ? "1001" : "1000");
        ShadowToast.reset();
        dialog.findViewById(R.id.confirm_order_submit).performClick();
        waitUntil("wrong code refused", () -> ShadowToast.showedToast("验证码错误"));
        // The refused code leaves the order waiting for confirmation.
        assertEquals("waitConfirm", order.state);
        codeText.setText(code);
        dialog.findViewById(R.id.confirm_order_submit).performClick();
        waitUntil("confirmed", () -> ShadowToast.showedToast("确认收货成功"));
        assertEquals("waitRate", order.state);
        // The seller is paid the price less the design industry's 5% trade charge.
        assertEquals(760, server.wallet.of(seller()).balance, 0.001);
        List<View> toRate = rows(bought, R.id.wait_rate, 1);
        // The confirmed order shows under the to-rate tab with its rate button.
        assertEquals("评价", text(toRate.get(0), R.id.text_more));
    }
}

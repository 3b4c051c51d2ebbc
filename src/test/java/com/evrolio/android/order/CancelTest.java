/*
 * Cancels orders from both sides. The buyer cancels an unpaid order with a written reason. The
 * seller changes an unpaid order's price, closes it, refuses a paid order and opens the list of
 * canceled orders. Cancelling, closing and refusing all use CancelOrderActivity, whose reason rows
 * are the children of one LinearLayout. submit() resets the toast log, taps the title's right text
 * and waits for the expected toast. Fields such as state and cancelReason are read from the
 * server's order objects, which change as requests arrive.
 */
package com.evrolio.android.order;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.CancelOrderActivity;
import com.evrolio.android.ui.activity.CanceledOrderActivity;
import com.evrolio.android.ui.activity.ChangePriceActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.server.OrderApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CancelTest extends OrderTest {

    /** The reason rows of the cancel screen. */
    private static View reason(CancelOrderActivity cancel, int index) {
        // Follows the layout's child order: index 0 is the first reason, and 4 is the 其他 row with
        // its own text box.
        return ((LinearLayout) cancel.findViewById(R.id.cancel_order_container)).getChildAt(index);
    }

    private static void submit(CancelOrderActivity cancel, String toast) {
        // Reset first, so a toast with the same text from an earlier submit cannot end the wait.
        ShadowToast.reset();
        cancel.findViewById(R.id.title_right_text).performClick();
        waitUntil(toast, () -> ShadowToast.showedToast(toast));
    }

    @Test
    public void theBuyerCancelsWithAReasonOfHisOwn() {
        signIn("13800000086");
        OrderApi.Order order = buy("标志");
        MyOrderActivity bought = myOrders(R.id.bought_wait_pay_container);
        // Tab 0 means the tab already showing; no tab is tapped.
        View row = rows(bought, 0, 1).get(0);
        assertEquals("取消订单", text(row, R.id.cancel_order));
        row.findViewById(R.id.cancel_order).performClick();
        CancelOrderActivity cancel = next(bought, CancelOrderActivity.class);
        assertEquals("取消订单", text(cancel, R.id.title_left_text));
        // With no reason chosen, the submit is refused.
        submit(cancel, "请选择个原因吧");
        View other = reason(cancel, 4);
        assertEquals("其他", text(other, R.id.cancel_reason));
        other.performClick();
        // Choosing 其他 without writing anything is still refused; with text, the reason is saved as
        // "other" and the text as cancelNote.
        submit(cancel, "请选择个原因吧");
        ((EditText) other.findViewById(R.id.other_reason_edit)).setText("找到别家了");
        submit(cancel, "取消订单成功");
        assertEquals("cancel", order.state);
        assertEquals("other", order.cancelReason);
        assertEquals("找到别家了", order.cancelNote);
        assertTrue(cancel.isFinishing());
        // The all tab now shows the order as canceled.
        assertEquals("已取消", text(rows(bought, R.id.all, 1).get(0), R.id.order_state));
    }

    @Test
    public void theSellerChangesThePriceRefusesAndClosesAndSeesTheCanceledOrders() {
        signIn("13800000087");
        OrderApi.Order unpaid = buy("标志");
        OrderApi.Order paid = buy("界面");
        // One unpaid and one paid order, so the seller's unpaid tab holds only the first.
        server.orders.paid(paid.no);

        logIn(seller());
        MyOrderActivity sold = myOrders(R.id.sold_wait_pay_container);
        OrderDetailActivity detail = detail(rows(sold, 0, 1).get(0));
        // For the seller's unpaid order, the button with this id reads 修改价格 (change price).
        assertEquals("修改价格", text(detail, R.id.apply_refund));
        detail.findViewById(R.id.apply_refund).performClick();
        ChangePriceActivity price = next(detail, ChangePriceActivity.class);
        assertEquals("¥800.00", text(price, R.id.original_price));
        ((EditText) price.findViewById(R.id.changed_price)).setText("800");
        price.findViewById(R.id.title_right_text).performClick();
        // A new price equal to the original is refused on the device.
        assertEquals("现价不能与原价相同", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.changed_price)).setText("600");
        ((EditText) price.findViewById(R.id.change_price_note)).setText("老客户优惠");
        price.findViewById(R.id.title_right_text).performClick();
        waitUntil("price changed", () -> price.isFinishing());
        assertEquals(600, unpaid.amount, 0.001);
        assertEquals("老客户优惠", unpaid.priceNote);
        // The detail reloads with the new total of 600 and still shows the original 800.
        waitUntil("detail reloaded", () -> "合计：¥600.00".equals(text(detail, R.id.service_sum)));
        assertEquals("¥800.00", text(detail, R.id.order_origin_price));

        // Close the unpaid order from its card's "more" menu.
        View card = rows(sold, 0, 1).get(0);
        card.findViewById(R.id.text_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shut_down_order).performClick();
        CancelOrderActivity close = next(sold, CancelOrderActivity.class);
        assertEquals("关闭订单", text(close, R.id.title_left_text));
        reason(close, 0).performClick();
        submit(close, "关闭订单成功");
        // The first reason row is saved as "busy".
        assertEquals("busy", unpaid.cancelReason);

        // Refuse the paid one from its detail.
        OrderDetailActivity paidDetail = detail(rows(sold, R.id.wait_receive, 1).get(0));
        assertEquals("拒单", text(paidDetail, R.id.text_rate));
        paidDetail.findViewById(R.id.text_rate).performClick();
        CancelOrderActivity refuse = next(paidDetail, CancelOrderActivity.class);
        reason(refuse, 1).performClick();
        submit(refuse, "拒绝订单成功");
        assertEquals("cancel", paid.state);
        // The second reason row is saved as "unableToComplete", and refusing cancels the paid
        // order.
        assertEquals("unableToComplete", paid.cancelReason);

        // The finished tab's header opens the canceled orders.
        ListView finished = list(sold, R.id.order_complete);
        // Waits until the finished tab shows no order rows. Item 0 of its adapter is then the
        // header row, and a click on it opens the canceled orders.
        rows(finished, 0);
        finished.performItemClick(finished.getAdapter().getView(0, null, finished), 0, 0);
        CanceledOrderActivity canceled = next(sold, CanceledOrderActivity.class);
        // Both orders now count as canceled: the refused 应用界面设计 order comes first, the closed one
        // second.
        List<View> closed = rows(canceled.findViewById(R.id.order_list), 2);
        assertEquals("应用界面设计", text(closed.get(0), R.id.service_title));
        assertEquals("已取消", text(closed.get(1), R.id.order_state));
    }
}

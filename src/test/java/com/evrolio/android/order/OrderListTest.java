/*
 * Checks the buyer's order list: its tabs by state, the detail page's copy button and links, the
 * countdown of an unpaid order that ends in a system close, and paging with twenty rows first and
 * the rest loaded at the end. Time is moved by shifting the server order's orderTime back instead
 * of waiting. The paging test creates its orders through the app's network layer rather than the
 * order form, to make 21 of them quickly.
 */
package com.evrolio.android.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.CanceledOrderActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends OrderTest {

    @Test
    public void boughtOrdersShowByStateAndOpenTheirDetail() {
        Accounts.Account me = signIn("13800000083");
        OrderApi.Order logo = buy("标志");
        OrderApi.Order contract = buy("合同");
        // One unpaid and one paid order, so each state tab holds one row and the all tab holds
        // both.
        server.orders.paid(contract.no);

        MyOrderActivity orders = myOrders(R.id.bought_wait_pay_container);
        List<View> waitPay = rows(orders, 0, 1);
        assertEquals("企业标志设计", text(waitPay.get(0), R.id.service_title));
        assertEquals("待支付", text(waitPay.get(0), R.id.order_state));
        List<View> inProcess = rows(orders, R.id.in_process, 1);
        assertEquals("合同审查一份", text(inProcess.get(0), R.id.service_title));
        assertEquals("待接单", text(inProcess.get(0), R.id.order_state));
        assertEquals(2, rows(orders, R.id.all, 2).size());

        OrderDetailActivity detail = detail(waitPay.get(0));
        assertEquals("等待买家付款", text(detail, R.id.order_state_text));
        assertEquals(String.valueOf(logo.no), text(detail, R.id.order_number));
        assertEquals("李设计工作室", text(detail, R.id.user_name));
        // The copy button puts the order number on the clipboard and confirms with a toast.
        detail.findViewById(R.id.copy_order_no).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(logo.no), clipboard.getText().toString());
        detail.findViewById(R.id.service_container).performClick();
        assertEquals(ServiceDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.user_avatar_container).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpaidOrderCountsDownAndIsClosedByTheSystemOnceItsTimeIsUp() {
        signIn("13800000092");
        OrderApi.Order order = buy("标志");
        // Leaves 3725 + 30 = 3755 seconds to pay. That is 1 h 2 min 35 s, shown to the minute, so
        // the 30 extra seconds keep the minute at 2 while the test runs.
        order.orderTime -= OrderApi.PAY_TIME - 3725 - 30;
        MyOrderActivity orders = myOrders(R.id.bought_wait_pay_container);
        OrderDetailActivity detail = detail(rows(orders, 0, 1).get(0));
        assertEquals("剩余1小时2分，超时订单将自动关闭", text(detail, R.id.order_count_down));

        // Moving back by the same 3755 seconds uses up the whole pay time, so the order is closed
        // by the system when it is opened again.
        order.orderTime -= 3725 + 30;
        OrderDetailActivity closed = detail(rows(orders, R.id.all, 1).get(0));
        assertEquals("订单已被系统关闭", text(closed, R.id.order_state_text));
        assertEquals("超时未付款，订单已关闭", text(closed, R.id.order_count_down));
        assertEquals("systemClose", order.state);
        // Once closed, the order leaves the unpaid tab.
        assertEquals(0, rows(orders, R.id.wait_pay, 0).size());
    }

    /** On a phone's screen (not the tall one of PageTest, which would show every row at once). */
    @Test
    @Config(qualifiers = "h640dp")
    public void theListShowsTwentyOrdersAndLoadsTheRestWhenScrolledToItsEnd() {
        signIn("13800000411");
        // 21 unpaid orders of the seed's 企业标志设计, checked out as the order form does; the
        // n-th is of n pieces, so each row tells which order it is.
        for (int i = 1; i <= 21; i++) {
            int pieces = i;
            // The n-th order has n pieces, so a row's count tells which order it is.
            api(a -> a.checkoutOrder(null, "王先生", null, "13800000411", "请按时完成", pieces, "service", 9001, token()));
        }
        assertEquals(21, server.orders.orders.size());

        // In touch mode, as after the tap that opens the list on a phone: out of it, the list would
        // keep its footer selected and so jump to its end as soon as the first page shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MyOrderActivity orders = myOrders(R.id.bought_wait_pay_container);
        ListView list = list(orders, 0);
        // The first page holds 20 rows, newest first: row 0 is the 21-piece order and row 19 the
        // 2-piece one.
        List<View> firstPage = rows(list, 20);
        assertEquals("共计21件服务", text(firstPage.get(0), R.id.buy_count2));
        assertEquals("共计2件服务", text(firstPage.get(19), R.id.buy_count2));
        // The end is not yet visible, so no further page has been requested.
        assertTrue("the list's end is not on screen yet", list.getLastVisiblePosition() < 19);

        // Selecting the last adapter item scrolls the list to its end, which loads the 21st order
        // as row 20.
        list.setSelection(list.getAdapter().getCount() - 1);
        List<View> all = rows(list, 21);
        assertEquals("共计2件服务", text(all.get(19), R.id.buy_count2));
        assertEquals("共计1件服务", text(all.get(20), R.id.buy_count2));
    }
}

/*
 * Checks the system and promotion notification lists that open from the messages tab's header.
 * Notices are posted to the in-process server by channel, the header's unread count is awaited,
 * the list activity is followed, and each row's tap is matched to the activity and extras it
 * starts. Other tests cover loading a second page when the end of the list comes into view, and a
 * promotions list with an ended entry and a link, plus an empty system list.
 */
package com.evrolio.android.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.ActivityNotificationActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewVersionActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.activity.SystemNotificationActivity;
import com.evrolio.android.ui.activity.VerifyGuideActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.ui.activity.WithdrawRecordActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.MessageApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends ChatTestBase {

    /** Taps the row's content and returns what it started. */
    private static Intent open(android.app.Activity list, RecyclerView rv, int position) {
        // Reads from the list activity's shadow, so it returns the next intent that activity
        // started, or null if the tap started nothing; each call consumes that intent.
        item(rv, position).findViewById(R.id.content_container).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Attaches a one-key open_paras object to the notice and returns the same, now changed, notice
     * so it can wrap notice(...) inline; an open_paras already there would be replaced. For
     * example order_no with 20240001 becomes the order id extra when that row is tapped.
     */
    private static JsonObject withParas(JsonObject notice, String key, long value) {
        JsonObject paras = new JsonObject();
        paras.addProperty(key, value);
        notice.add("open_paras", paras);
        return notice;
    }

    @Test
    public void systemNotificationsListNewestFirstAndOpenTheirPages() {
        HomeActivity home = home();
        Accounts.Account me = signIn("13800000001");
        // Seven notices are posted oldest first, so the list shows them reversed: order at 0,
        // refund 1, withdraw 2, help page 3, publish 4, maintenance 5, version check 6.
        MessageApi.notify(me, "system", notice("发现新版本", "app", "check_lastest_version"));
        MessageApi.notify(me, "system", notice("平台维护通知", null, null));
        MessageApi.notify(me, "system", notice("可以发布服务了", "app", "publish_service"));
        MessageApi.notify(me, "system", notice("帮助中心上线", "web", server.baseUrl() + "/m/help"));
        MessageApi.notify(me, "system", notice("提现已到账", "app", "withdraw_list"));
        MessageApi.notify(me, "system", withParas(notice("退款已同意", "app", "refund_details"), "refund_no", 30001));
        MessageApi.notify(me, "system", withParas(notice("订单已付款", "app", "order_details"), "order_no", 20240001));
        android.widget.ListView tab = messagesTab(home);
        waitUntil("seven unread", () -> "7".equals(text(row(tab, 0), R.id.system_new_message_text)));
        row(tab, 0).findViewById(R.id.system_notification).performClick();
        SystemNotificationActivity list = follow(home, SystemNotificationActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Eight items for seven notices: the adapter holds one item beyond the notices.
        waitUntil("notifications", () -> rv.getAdapter().getItemCount() == 8);
        assertEquals("订单已付款", text(item(rv, 0), R.id.notification_title));
        // Opening the list clears the system unread count at the server.
        assertEquals(0, server.accounts.unread(me, "system"));

        Intent order = open(list, rv, 0);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The long extra comes from the notice's open_paras value, not from its text.
        assertEquals(20240001L, order.getLongExtra(OrderDetailActivity.INTENT_KEY_ORDER_ID, 0));
        Intent refund = open(list, rv, 1);
        assertEquals(RefundDetailActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(30001L, refund.getLongExtra(RefundDetailActivity.INTENT_KEY_REFUND_NO, 0));
        assertEquals(WithdrawRecordActivity.class.getName(), open(list, rv, 2).getComponent().getClassName());
        Intent web = open(list, rv, 3);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/m/help", web.getStringExtra("web_url"));
        // publishing without a shop starts with the verification guide
        assertEquals(VerifyGuideActivity.class.getName(), open(list, rv, 4).getComponent().getClassName());
        // The maintenance notice has no open target, so its row hides the click icon.
        assertEquals(View.GONE, item(rv, 5).findViewById(R.id.item_click_icon).getVisibility());
        // the new version row checks the server's version: none newer, then the new version notice
        item(rv, 6).findViewById(R.id.content_container).performClick();
        waitUntil("up to date", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        server.account.publishVersion("1.1.0", 2, Collections.singletonList("修复问题"), "apk".getBytes(), false);
        item(rv, 6).findViewById(R.id.content_container).performClick();
        // The version screen is started from the application context rather than the list
        // activity, so the application's shadow is read.
        waitUntil("new version notice", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(NewVersionActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() {
        HomeActivity home = home();
        Accounts.Account me = signIn("13800000001");
        // Twenty-five notices exceed one page: the first load shows 20 of them plus the extra item
        // (21), and the second page brings the rest (25 + 1 = 26).
        for (int i = 1; i <= 25; i++) {
            MessageApi.notify(me, "system", notice("通知" + i, null, null));
        }
        android.widget.ListView tab = messagesTab(home);
        waitUntil("unread", () -> "25".equals(text(row(tab, 0), R.id.system_new_message_text)));
        row(tab, 0).findViewById(R.id.system_notification).performClick();
        SystemNotificationActivity list = follow(home, SystemNotificationActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 21);
        // Position 19 is the last notice of the first page.
        item(rv, 19); // the end of the list shows
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 26);
        // The oldest notice lands last, at position 24, so newest-first order holds across the
        // page boundary.
        assertEquals("通知1", text(item(rv, 24), R.id.notification_title));
    }

    @Test
    public void promotionsShowEndedOnesAndOpenTheirLinksAndAnEmptyListSaysSo() {
        HomeActivity home = home();
        Accounts.Account me = signIn("13800000001");
        // Promotions go to the spread channel; the one posted last is what the tab header
        // summarises.
        JsonObject ended = notice("春节特惠", null, null);
        ended.addProperty("ended", true);
        MessageApi.notify(me, "spread", ended);
        JsonObject live = notice("新人专享", null, null);
        live.addProperty("url", server.baseUrl() + "/m/newcomer");
        MessageApi.notify(me, "spread", live);
        android.widget.ListView tab = messagesTab(home);
        waitUntil("latest promotion", () -> "新人专享".equals(text(row(tab, 0), R.id.activity_notification_last)));
        row(tab, 0).findViewById(R.id.activity_notification).performClick();
        ActivityNotificationActivity list = follow(home, ActivityNotificationActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Three items for two promotions, again one beyond the entries; the live one is newest at
        // 0, and the ended one at 1 gets a bracketed prefix on its title.
        waitUntil("promotions", () -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.view_notification_detail).getVisibility());
        assertEquals("[活动结束]春节特惠", text(item(rv, 1), R.id.notification_title));
        // The promotion's url property is passed on as the web_url extra.
        assertEquals(server.baseUrl() + "/m/newcomer", open(list, rv, 0).getStringExtra("web_url"));

        // Started directly with no intent; this user has no system notices in this test, so the
        // empty layout shows.
        SystemNotificationActivity none = start(SystemNotificationActivity.class, null);
        waitUntil("empty", () -> none.findViewById(R.id.no_order_layout).getVisibility() == View.VISIBLE);
    }
}

/*
 * Simulates pushed notifications by broadcasting the push SDK's receive action to the app and
 * checks what each one does. A tapped notification carries a page name and arguments as JSON, and
 * the tests check which screen and extras it starts; while logged out, a page that needs an
 * account goes to the home screen instead. A plain notification makes the home screen fetch its
 * counts again, and one tagged as a successful shop verification marks the user as having a shop.
 */
package com.evrolio.android.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyServiceActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.EditUserInfoActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.MessageApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes are handed to the app as the push SDK does: a broadcast its receiver gets. */
public class PushTest extends ChatTestBase {

    /**
     * Sends the broadcast from the application with a fixed title and summary, then idles the main
     * looper so the receiver and the tasks already queued have run before this returns.
     */
    private static void push(String type, String extraMap) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE")
                .putExtra("type", type).putExtra("title", "通知").putExtra("summary", "通知内容").putExtra("extraMap", extraMap));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a notification of the page and returns what it started. */
    private static Intent tap(String page) {
        // Uses the notification-clicked type and reads the next activity started from the
        // application context, consuming it.
        push("notificationClickedWithNoAction", page);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensItsPageAndPagesThatNeedLoginGoHomeFirst() {
        // Logged out, an order page lands on the home screen with fragment index 0 instead of the
        // order.
        Intent home = tap("{\"page\":\"order_details\",\"order_no\":\"20240001\"}");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra(HomeActivity.KEY_HOME_FRAGMENT, -1));
        // Service and URL pages open without an account; ids in the JSON arrive as strings and are
        // passed on as numbers, so "9001" becomes the int extra 9001.
        assertEquals(9001, tap("{\"page\":\"service\",\"service_id\":\"9001\"}").getIntExtra("service_id", 0));
        assertEquals(server.baseUrl() + "/m/help", tap("{\"page\":\"open_url\",\"url\":\"" + server.baseUrl() + "/m/help\"}").getStringExtra("web_url"));

        signIn("13800000001");
        Intent order = tap("{\"page\":\"order_details\",\"order_no\":\"20240001\"}");
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // Signed in, the order number string "20240001" is passed as a long order_id extra.
        assertEquals(20240001L, order.getLongExtra("order_id", 0));
        assertEquals(30001L, tap("{\"page\":\"refund_details\",\"refund_no\":\"30001\"}").getLongExtra("refund_no", 0));
        assertEquals(3, tap("{\"page\":\"user_center\"}").getIntExtra(HomeActivity.KEY_HOME_FRAGMENT, -1));
        assertEquals(501, tap("{\"page\":\"shop_details\",\"shop_id\":\"501\"}").getIntExtra("shop_id", 0));
        // Pairs of page name and the activity class that page must start, checked in turn.
        String[][] pages = {{"my_verify", VerifyCenterActivity.class.getName()}, {"my_service_list", MyServiceActivity.class.getName()},
                {"my_service", MyServiceActivity.class.getName()}, {"my_shop", EditUserInfoActivity.class.getName()}};
        for (String[] page : pages) {
            assertEquals(page[1], tap("{\"page\":\"" + page[0] + "\"}").getComponent().getClassName());
        }
    }

    @Test
    public void newNotificationRefreshesTheBadgesAndAVerifyResultMakesTheUserASeller() {
        HomeActivity home = home();
        Accounts.Account me = signIn("13800000001");
        android.widget.ListView tab = messagesTab(home);
        // A count of one means the tab holds only its header.
        waitUntil("tab loaded", () -> tab.getAdapter().getCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.tab_message_badge).getVisibility());
        MessageApi.notify(me, "spread", notice("新人专享", null, null));
        // The promotion is stored at the server before the push, so the refresh the push causes
        // can see it.
        push("notification", "{}");
        // A reply to the tab's first count may still come in after the push: the push's own count ends visible.
        waitUntil("badge", () -> home.findViewById(R.id.tab_message_badge).getVisibility() == View.VISIBLE);
        waitUntil("promotion count", () -> "1".equals(text(row(tab, 0), R.id.activity_new_message_text)));

        assertFalse(UserManager.getInstance().hasShop());
        requestsAnswered(); // a late answer with the user's profile would replace the shop set below
        push("notification", "{\"tag\":\"shop_verify_success\"}");
        // The broadcast was handled during push's idle, so the shop flag is already set without
        // any waiting.
        assertTrue(UserManager.getInstance().hasShop());
    }
}

/*
 * Drives the home screen's user-centre tab against the shared `server` from AppTest. Each test
 * seeds that server with an account and its orders, builds HomeActivity with Robolectric, checks
 * the counts the panel shows, and checks which activity each entry starts. The helpers read a
 * TextView's text, put an order straight into the server's order map, and click a view before
 * comparing the class of the next started activity. The logged-out test first expects the login
 * screen, then signs in, then expects the wallet screen once the activity is paused and resumed.
 */
package com.evrolio.android.account;

import android.view.View;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.FavoriteActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.MyWalletActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {

    /**
     * The cast is unchecked, so the id must name a TextView or this throws ClassCastException.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** An order in the server's state, made just now. */
    private static void order(long no, int buyerId, int sellerId, String state) {
        OrderApi.Order o = new OrderApi.Order();
        o.no = no;
        o.buyerId = buyerId;
        o.sellerId = sellerId;
        o.state = state;
        // Both times get the same value in seconds, so 12345678 ms becomes 12345.
        o.orderTime = o.payTime = System.currentTimeMillis() / 1000;
        // The map is keyed by order number, so reusing a number replaces the earlier order.
        server.orders.orders.put(no, o);
    }

    private static void assertOpens(HomeActivity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the oldest recorded start. Successive calls therefore see
        // starts in order, and any start left unchecked earlier would be compared here instead.
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userCentreShowsTheServersPanelAndOpensItsEntries() {
        // The account is changed after sign-in but before HomeActivity is built. The panel's first
        // load therefore sees it as a seller with two favourite ids.
        Accounts.Account account = signIn("13800000031");
        account.seller = true;
        account.extra.put("favorite_services", Arrays.asList(9001, 9003));
        // One order has this account as buyer waiting for payment. Three orders, numbers 2 to 4,
        // have it as seller waiting for receipt. These give the expected counts 1 and 3.
        order(1, account.id, 0, "waitPay");
        for (int i = 2; i <= 4; i++) {
            order(i, 0, account.id, "waitReceive");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        // The favourite count turning "2" marks the panel as loaded. The other fields are then
        // read without waiting.
        waitUntil("the panel", () -> "2".equals(text(home, R.id.my_favorite_service_count)));
        assertEquals(account.nickname, text(home, R.id.user_name));
        assertEquals("1", text(home, R.id.bought_wait_pay_count));
        assertEquals("3", text(home, R.id.sold_wait_receive_count));
        // The sold section shows only because the account is a seller. The logged-out test expects
        // it GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sold_container).getVisibility());

        // Each click's start is consumed by assertOpens, so the four checks stay independent of
        // one another.
        assertOpens(home, R.id.my_favorite_service_container, FavoriteActivity.class);
        assertOpens(home, R.id.bought_wait_pay_container, MyOrderActivity.class);
        assertOpens(home, R.id.user_center_my_wallet_container, MyWalletActivity.class);
        assertOpens(home, R.id.user_center_setting, SettingActivity.class);

        // Logging in again with the panel already loaded keeps the server's counts.
        List<Object> again = new ArrayList<>();
        // This is a second login while the home screen is open. The subscriber only records the
        // result, so the wait below knows the call has returned.
        AccountManager.getInstance().login(account.mobile, "secret1", new SimpleSubscriber<BaseResult<User>>() {
            @Override
            public void onNext(BaseResult<User> result) {
                again.add(result);
            }
        });
        waitUntil("second login", () -> !again.isEmpty());
        // The count still reads "2" after that login's result arrives.
        assertEquals("2", text(home, R.id.my_favorite_service_count));
    }

    @Test
    public void aLoggedOutTapAsksForLoginAndOpensItsScreenAfterwards() {
        // The controller is kept so that the same activity can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.tab_user_center).performClick();
        // With nobody signed in, the favourite count shows a dash and the seller section is
        // hidden.
        assertEquals("-", text(home, R.id.my_favorite_service_count));
        assertEquals(View.GONE, home.findViewById(R.id.sold_container).getVisibility());
        // Tapping the wallet while logged out starts the login screen instead of the wallet.
        assertOpens(home, R.id.user_center_my_wallet_container, NewLoginActivity.class);

        signIn("13800000032");
        // After signing in, the pause and resume is what makes the home screen start the wallet it
        // was asked for before login.
        controller.pause().resume();
        assertEquals(MyWalletActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        waitUntil("logged-in panel", () -> home.findViewById(R.id.logined_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.sold_container).getVisibility());
        assertTrue(home.findViewById(R.id.not_logined_container).getVisibility() == View.GONE);
    }
}

package com.evrolio.android.order;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.detail.PageTest;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.network.ApiManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.BuyServiceActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.activity.PaymentActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ways through the order screens shared by the order tests. */
public abstract class OrderTest extends PageTest {

    /** The seller of the seed shop 501 (李设计工作室), whose services are 企业标志设计 and 应用界面设计. */
    protected static Accounts.Account seller() {
        return server.accounts.byMobile("13900000001");
    }

    /**
     * The chat sign-in that each login starts outlives the test (a singleton): let it end here, or
     * its answer would come from a server set back for the next test and leave it waiting forever.
     */
    @After
    public void letChatSignInEnd() throws Exception {
        Field loggingIn = NimLoginManager.class.getDeclaredField("loggingIn");
        loggingIn.setAccessible(true);
        waitUntil("chat sign-in", () -> {
            try {
                return !loggingIn.getBoolean(NimLoginManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Logs the user out and an existing account in through the app's own login, as the login screen does. */
    protected static void logIn(Accounts.Account account) {
        requestsAnswered();
        AccountManager.getInstance().logout(false);
        requestsAnswered();
        List<Object> done = new ArrayList<>();
        AccountManager.getInstance().login(account.mobile, account.password, new SimpleSubscriber<BaseResult<User>>() {
            @Override
            public void onNext(BaseResult<User> result) {
                done.add(result);
            }
        });
        waitUntil("login of " + account.mobile, () -> !done.isEmpty() && UserManager.getInstance().getUserId() == account.id);
    }

    /** Sends one request through the app's own network layer, as the user logged in, and waits for it. */
    protected static void api(Function<ApiManager, Observable<?>> call) {
        List<Object> done = new ArrayList<>();
        call.apply(HttpManager.getInstance().getApiManagerProxy()).subscribe(new SimpleSubscriber<Object>() {
            @Override
            public void onNext(Object result) {
                done.add(result);
            }

            @Override
            public void onError(Throwable e) {
                done.add(e);
            }
        });
        waitUntil("request", () -> !done.isEmpty());
        assertTrue(String.valueOf(done.get(0)), done.get(0) instanceof BaseResult);
    }

    protected static String token() {
        return UserManager.getInstance().getUserToken();
    }

    /**
     * Takes a paid order through the seller's accepting and finishing and the buyer's confirming,
     * as their apps would ask; the buyer is logged in afterwards.
     */
    protected static void confirmed(OrderApi.Order order, Accounts.Account buyer) {
        server.orders.paid(order.no);
        logIn(seller());
        api(a -> a.receiceOrder(order.no, token()));
        api(a -> a.finishOrder(order.no, token()));
        logIn(buyer);
        api(a -> a.getSmsCode(buyer.mobile, token(), "confirmOrder"));
        String code = server.accounts.lastSmsCode(buyer.mobile, "confirmOrder");
        api(a -> a.confirmOrder(order.no, code, token()));
        assertEquals("waitRate", order.state);
    }

    /** The service page's buy button, followed to the order form. */
    protected static BuyServiceActivity orderForm(String words) {
        ServiceDetailActivity detail = openService(words).get();
        detail.findViewById(R.id.buy_service).performClick();
        return next(detail, BuyServiceActivity.class);
    }

    /** Writes the needs, submits the form and follows it to the payment screen; the order made. */
    protected static OrderApi.Order checkOut(BuyServiceActivity form, String needs) {
        int before = server.orders.orders.size();
        ((EditText) form.findViewById(R.id.buy_note)).setText(needs);
        form.findViewById(R.id.buy_service_submit).performClick();
        waitUntil("checkout", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(before + 1, server.orders.orders.size());
        return new ArrayList<>(server.orders.orders.values()).get(before);
    }

    /** Buys the service with the words in its title, one piece, through the app; the order is unpaid. */
    protected static OrderApi.Order buy(String words) {
        BuyServiceActivity form = orderForm(words);
        OrderApi.Order order = checkOut(form, "请按时完成");
        next(form, PaymentActivity.class);
        return order;
    }

    /** Home → user centre (its counts loaded) → the order entry with this id. */
    protected static MyOrderActivity myOrders(int entry) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        waitUntil("user panel", () -> server.requests().contains("GET /app/v2/user/panel"));
        idle();
        home.findViewById(entry).performClick();
        return next(home, MyOrderActivity.class);
    }

    /** The order list of a tab of the order pages, tapping the tab first (unless 0). */
    protected static ListView list(MyOrderActivity orders, int tab) {
        if (tab != 0) {
            orders.findViewById(tab).performClick();
        }
        ViewPager pager = orders.findViewById(R.id.order_view_pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.order_list);
    }

    /** The order rows of a tab, once it shows this many. */
    protected static List<View> rows(MyOrderActivity orders, int tab, int count) {
        return rows(list(orders, tab), count);
    }

    protected static List<View> rows(ListView list, int count) {
        waitUntil(count + " order rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count
                && ((android.view.View) list.getParent().getParent()).findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count; i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Taps a row's service and follows it to the order's detail, loaded. */
    protected static OrderDetailActivity detail(View row) {
        row.findViewById(R.id.order_service_container).performClick();
        OrderDetailActivity detail = next(UiUtils.findActivity(row), OrderDetailActivity.class);
        waitUntil("order detail", () -> text(detail, R.id.order_number).length() > 0
                && detail.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return detail;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

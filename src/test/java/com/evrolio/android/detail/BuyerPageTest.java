/*
 * Checks the buyer profile page. A signed-in user opens their own page from the user centre and
 * sees follow and favourite counts, stats and a seller's rating of them, which they can like. A
 * logged-out visitor who opens a shop owner's profile is sent to login when liking. The page's
 * fragments are reached by index: 0 holds the stats and 1 the ratings list.
 */
package com.evrolio.android.detail;

import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.BuyerInfoActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.fragment.UserCenterFragment;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyerPageTest extends PageTest {

    /**
     * Switches to the ratings tab, takes the second fragment's view, waits until its adapter
     * exists with at least the given row count, and calls layout before returning so rows can be
     * read by child index.
     */
    static ListView ratings(BuyerInfoActivity page, int rows) {
        page.findViewById(R.id.comment_container).performClick();
        View fragment = page.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = fragment.findViewById(R.id.list_view);
        waitUntil("ratings", () -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        layout(list);
        return list;
    }

    @Test
    public void ownPageShowsCountsStatsAndRatingsFromSellers() {
        Accounts.Account me = signIn("13800000001");
        // Two favourited services and one followed shop give the counts 2 and 1 checked below.
        server.catalog.services.get(9001).favoredBy.put(me.id, 1L);
        server.catalog.services.get(9003).favoredBy.put(me.id, 2L);
        server.catalog.shops.get(502).fans.put(me.id, 1L);
        Catalog.Rate rate = server.catalog.addRate(server.catalog.services.get(9003), me.id, "按时付款，沟通愉快。");
        // With byBuyer false, the rate counts as written by the seller about this user, which is
        // what the ratings list shows.
        rate.byBuyer = false;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        // The avatar sits in the UserCenterFragment's view, so the fragments are searched for it.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof UserCenterFragment) {
                tab.getView().findViewById(R.id.user_avatar).performClick();
            }
        }
        BuyerInfoActivity page = next(home, BuyerInfoActivity.class);
        waitUntil("own page", () -> "用户0001".equals(text(page, R.id.user_name)));
        assertEquals("关注行家 1", text(page, R.id.user_location));
        assertEquals("收藏服务 2", text(page, R.id.favorite_count));
        View stats = page.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil("stats", () -> "未认证".equals(text(stats, R.id.zhima_verify_state)));
        assertEquals("5.0", text(stats, R.id.buyer_credit));

        ListView list = ratings(page, 1);
        assertEquals("按时付款，沟通愉快。", text(list.getChildAt(0), R.id.comment_content));
        list.getChildAt(0).findViewById(R.id.like_container).performClick();
        waitUntil("liked", () -> "1".equals(text(list.getChildAt(0), R.id.like_text)));
        // The like is recorded at the server in the rate's votes.
        assertTrue(rate.votes.contains(me.id));
    }

    @Test
    public void likeOnASellersPageAsksToLogIn() {
        UserInfoActivity shop = ShopPageTest.openShop("李设计工作室").get();
        // Tapping the owner's name on a shop page opens that person's buyer page without signing
        // in.
        shop.findViewById(R.id.user_name).performClick();
        BuyerInfoActivity page = next(shop, BuyerInfoActivity.class);
        ListView list = ratings(page, 1);
        assertEquals("买家资料准备充分，合作愉快。", text(list.getChildAt(0), R.id.comment_content));
        list.getChildAt(0).findViewById(R.id.like_container).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}

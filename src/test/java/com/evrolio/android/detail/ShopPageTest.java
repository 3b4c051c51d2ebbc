/*
 * Drives the shop page of one seller, reached from a home card's shop area, through its tabs,
 * follow button, a deferred like, sharing and the seller's own page. It also checks that a seller
 * cannot follow their own shop. openShop returns the controller so a test can pause and resume the
 * page after signing in. tab() reads the RecyclerView of the fragment at an index; the tests use 0
 * for services, 1 for ratings and 2 for a third list. The main test starts logged out, so the like
 * it taps is done only after sign-in.
 */
package com.evrolio.android.detail;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.BuyerInfoActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.viewholder.CommentViewHolder;
import com.evrolio.android.ui.viewholder.UserRateStatsViewHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopPageTest extends PageTest {

    /** Taps the shop under the first home card of the given shop. */
    public static ActivityController<UserInfoActivity> openShop(String shopName) {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // The shop name must match exactly, unlike openService, which needs only part of the
            // title.
            if (h instanceof com.evrolio.android.ui.home.ServiceViewHolder && text(h.itemView, R.id.user_name).equals(shopName)) {
                h.itemView.findViewById(R.id.user_info_container).performClick();
                ActivityController<UserInfoActivity> shop = nextController(home, UserInfoActivity.class);
                // The shop page fills its name after loading, so the test waits for it before
                // handing the controller back.
                waitUntil("shop page", () -> text(shop.get(), R.id.user_name).equals(shopName));
                return shop;
            }
        }
        throw new AssertionError("no card of " + shopName);
    }

    static RecyclerView tab(UserInfoActivity shop, int page) {
        // The index follows the fragment manager's order, and getView() is null until a fragment's
        // view exists, so this works only once the shop page is built.
        View view = shop.getSupportFragmentManager().getFragments().get(page).getView();
        return view.findViewById(R.id.recycler_view);
    }

    @Test
    public void shopTabsFollowLikeAfterLoginShareAndSellerPage() {
        ActivityController<UserInfoActivity> controller = openShop("李设计工作室");
        UserInfoActivity shop = controller.get();
        // Logged out, the shop shows zero followers.
        assertEquals("0人关注", text(shop, R.id.favorite_count));
        waitUntil("services tab", () -> tab(shop, 0).getAdapter().getItemCount() == 3);
        assertEquals("应用界面设计", text(tab(shop, 0).findViewHolderForAdapterPosition(0).itemView, R.id.service_title).trim());
        // The ratings header is tapped before the ratings tab is read.
        shop.findViewById(R.id.comment_container).performClick();
        RecyclerView ratings = tab(shop, 1);
        waitUntil("ratings tab", () -> holder(ratings, CommentViewHolder.class) != null);
        assertEquals("4.3", text(holder(ratings, UserRateStatsViewHolder.class).itemView, R.id.consistency_score));
        assertEquals("用户评价 （3条）", text(holder(ratings, UserRateStatsViewHolder.class).itemView, R.id.comment_count));
        assertTrue(tab(shop, 2).getAdapter().getItemCount() > 0);

        // A like asked for while logged out is done once logged in.
        View rate = holder(ratings, CommentViewHolder.class).itemView;
        rate.findViewById(R.id.like_container).performClick();
        // While logged out, the like opens the login page instead.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        Accounts.Account me = signIn("13800000001");
        // The resume after signing in is what lets the page send the like it deferred.
        controller.pause().resume();
        // The like is checked on the first rate returned by ratesOf(0, 501).
        Catalog.Rate first = server.catalog.ratesOf(0, 501).get(0);
        waitUntil("liked after login", () -> first.votes.contains(me.id));
        waitUntil("like shown", () -> "1".equals(text(rate, R.id.like_text)));

        // Tapping the follow button toggles it: the first tap follows and adds a fan, the second
        // unfollows and removes it.
        shop.findViewById(R.id.favorite_container).performClick();
        waitUntil("followed", () -> "已关注".equals(text(shop, R.id.favorite_this_user)));
        assertEquals("1人关注", text(shop, R.id.favorite_count));
        assertTrue(server.catalog.shops.get(501).fans.containsKey(me.id));
        shop.findViewById(R.id.favorite_container).performClick();
        waitUntil("unfollowed", () -> "关注".equals(text(shop, R.id.favorite_this_user)));
        assertFalse(server.catalog.shops.get(501).fans.containsKey(me.id));

        shop.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL plus the shop's path.
        assertEquals(server.baseUrl() + "/m/shop/501", clipboard.getText().toString());

        // Tapping the shop owner's name opens the seller's own page.
        shop.findViewById(R.id.user_name).performClick();
        BuyerInfoActivity seller = next(shop, BuyerInfoActivity.class);
        waitUntil("seller page", () -> "李设计".equals(text(seller, R.id.user_name)));
    }

    @Test
    public void aSellerCannotFollowHisOwnShop() {
        Accounts.Account me = signIn("13800000001");
        // The seller is set after signing in and before the shop is opened.
        server.catalog.shops.get(501).sellerId = me.id;
        UserInfoActivity shop = openShop("李设计工作室").get();
        shop.findViewById(R.id.favorite_container).performClick();
        // The container becoming clickable again marks that the refused attempt is over.
        waitUntil("refused", () -> shop.findViewById(R.id.favorite_container).isClickable());
        assertEquals("不能关注自己", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text(shop, R.id.favorite_this_user));
        // No fan was added to the shop.
        assertTrue(server.catalog.shops.get(501).fans.isEmpty());
    }
}

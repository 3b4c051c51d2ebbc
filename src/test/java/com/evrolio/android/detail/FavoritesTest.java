/*
 * Checks the favourites screen reached from the user centre, with services on fragment 0 and shops
 * on fragment 1. The services tab is seeded with 22 favourites and checked for order, copying a
 * share link to the clipboard and unfavouriting. The shops tab is checked by unfollowing one of
 * two shops. A second test checks that a removed service is marked in the list and that its detail
 * page shows an expired overlay.
 */
package com.evrolio.android.detail;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.FavoriteActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends PageTest {

    /** Opens the user centre's favourites, on the services tab or the shops tab. */
    static FavoriteActivity openFavorites(int container) {
        // A fresh home screen is built on each call, so the returned activity is the one this home
        // started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(container).performClick();
        return next(home, FavoriteActivity.class);
    }

    /**
     * Waits for exactly the given count before calling layout, so a list still short or long after
     * a change fails here rather than on a row read.
     */
    static ListView list(FavoriteActivity favorites, int page, int rows) {
        View fragment = favorites.getSupportFragmentManager().getFragments().get(page).getView();
        ListView list = fragment.findViewById(R.id.favorite_service_list);
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        layout(list);
        return list;
    }

    @Test
    public void favouritesArePagedAndCanBeUnfavouritedSharedAndUnfollowed() {
        Accounts.Account me = signIn("13800000001");
        // Twenty-one new services favourited at values 1001 to 1021, plus 9001 at 5000, give 22
        // rows with 9001 first because it holds the largest value.
        for (int i = 1; i <= 21; i++) {
            Catalog.Service s = server.catalog.addService(server.catalog.shops.get(502));
            s.title = "咨询套餐" + i;
            s.slogan = "";
            s.channel = "online";
            s.thumb = "/files/seed/service4.png";
            s.favoredBy.put(me.id, 1000L + i);
        }
        server.catalog.services.get(9001).favoredBy.put(me.id, 5000L);
        server.catalog.shops.get(501).fans.put(me.id, 1L);
        server.catalog.shops.get(502).fans.put(me.id, 2L);

        FavoriteActivity favorites = openFavorites(R.id.my_favorite_service_container);
        ListView services = list(favorites, 0, 22);
        assertEquals("企业标志设计", text(services.getChildAt(0), R.id.service_title).trim());

        // Row menu, then its share item, then the share sheet's copy action puts the service's
        // page URL on the clipboard.
        services.getChildAt(0).findViewById(R.id.favorite_service_more_container).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.share_service).performClick();
        waitUntil("share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "/m/service/9001", clipboard.getText().toString());

        services.getChildAt(0).findViewById(R.id.favorite_service_more_container).performClick();
        // Unfavouriting row 0 removes 9001 from both the list and the server's favoredBy map.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).performClick();
        waitUntil("unfavourited", () -> services.getAdapter().getCount() == 21);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.catalog.services.get(9001).favoredBy.containsKey(me.id));

        // Shop 502, followed with the larger value 2, is row 0 on the shops tab; unfollowing it
        // leaves shop 501 still followed.
        favorites.findViewById(R.id.favorite_tab_user_text).performClick();
        ListView shops = list(favorites, 1, 2);
        assertEquals("王律师法律服务", text(shops.getChildAt(0), R.id.user_name));
        assertEquals("1人关注", text(shops.getChildAt(0), R.id.favorite_count));
        shops.getChildAt(0).findViewById(R.id.favorite_user_more_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_favorite).performClick();
        waitUntil("unfollowed", () -> shops.getAdapter().getCount() == 1);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.catalog.shops.get(502).fans.containsKey(me.id));
        assertTrue(server.catalog.shops.get(501).fans.containsKey(me.id));
    }

    @Test
    public void aRemovedFavouriteIsMarkedAndItsPageShowsTheOverlay() {
        Accounts.Account me = signIn("13800000001");
        Catalog.Service gone = server.catalog.services.get(9002);
        gone.favoredBy.put(me.id, 1L);
        // A removed service that is still favourited stays in the list, marked invalid.
        gone.state = "removed";
        FavoriteActivity favorites = openFavorites(R.id.my_favorite_service_container);
        ListView services = list(favorites, 0, 1);
        assertEquals(View.VISIBLE, services.getChildAt(0).findViewById(R.id.invalid_text).getVisibility());
        services.getChildAt(0).performClick();
        ServiceDetailActivity detail = next(favorites, ServiceDetailActivity.class);
        waitUntil("expired overlay", () -> detail.findViewById(R.id.service_expired).getVisibility() == View.VISIBLE);
    }
}

/*
 * Drives the search flow through the UI against the test server. The home page's search entry
 * opens the search screen, and a hot word or typed keyword leads to the result screen, where the
 * price header reorders services. A type dialog switches between services and experts on either
 * screen. Recent keywords outlive the screens that record them, so reopening search from the same
 * home activity shows what earlier searches stored. The third test clears them first so that its
 * counts are exact.
 */
package com.evrolio.android.discovery;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.SearchActivity;
import com.evrolio.android.ui.activity.SearchResultActivity;
import com.evrolio.android.ui.fragment.SearchResultFragment;
import com.evrolio.android.searchhistory.RecentSearchDao;
import com.evrolio.android.ui.widget.LineByLineLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends DiscoveryTest {

    /**
     * Clicks the home search entry and returns the SearchActivity that next reports as started
     * from home, so each call yields a fresh search screen.
     */
    private static SearchActivity openSearch(HomeActivity home) {
        home.findViewById(R.id.home_search).performClick();
        return next(home, SearchActivity.class);
    }

    private static List<String> recent(SearchActivity search) {
        ListView list = search.findViewById(R.id.search_recent_searched_list);
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are not Strings are skipped, so the list holds keywords alone, in adapter
            // order; the delete-all test below depends on this when an extra row follows the
            // keywords.
            if (list.getAdapter().getItem(i) instanceof String) {
                keywords.add((String) list.getAdapter().getItem(i));
            }
        }
        return keywords;
    }

    /**
     * Takes any Activity so that both the search and result screens can use it; the dialog is
     * taken as the latest one shown, so this must run right after the tap that opens it.
     */
    private static void chooseType(android.app.Activity screen, int type) {
        screen.findViewById(R.id.choose_search_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(type).performClick();
    }

    @Test
    public void servicesAreFoundByHotWordOrTypedKeywordAndSortedByPrice() {
        HomeActivity home = home();
        SearchActivity search = openSearch(home);
        assertEquals("标志设计", ((EditText) search.findViewById(R.id.search_edit)).getHint().toString());
        LineByLineLayout hot = search.findViewById(R.id.search_line_by_line_layout);
        // The hot-word row fills asynchronously, so the test waits for one child per hot word the
        // server holds before it reads child 1.
        waitUntil("hot words", () -> hot.getChildCount() == server.discovery.hotWords.size());
        assertEquals("合同审查", ((TextView) hot.getChildAt(1)).getText().toString());
        hot.getChildAt(1).performClick();

        SearchResultActivity result = next(search, SearchResultActivity.class);
        ListView services = result.findViewById(R.id.search_result_list);
        waitUntil("services for the hot word", () -> titles(services).equals(Arrays.asList("合同审查一份")));
        search((EditText) result.findViewById(R.id.search_edit), "设计");
        waitUntil("services for the keyword", () -> titles(services).size() == 2);
        // The unsorted list must match onSale's titles for the keyword alone, in the same order.
        assertEquals(onSale(null, "设计", null, null, null), titles(services));
        View price = result.findViewById(R.id.price_container);
        // Each tap on the price header reloads the list; the two taps give opposite orders of the
        // same two services.
        reload(services, price::performClick);
        assertEquals(Arrays.asList("企业标志设计", "应用界面设计"), titles(services));
        reload(services, price::performClick);
        assertEquals(Arrays.asList("应用界面设计", "企业标志设计"), titles(services));

        SearchActivity again = openSearch(home);
        // containsAll rather than equals, since other keywords may already be stored; both the
        // tapped hot word and the typed keyword must have been recorded.
        assertTrue(recent(again).containsAll(Arrays.asList("合同审查", "设计")));
    }

    @Test
    public void expertsAreFoundAndTheResultPageSwitchesBackToServices() {
        SearchActivity search = openSearch(home());
        // Choosing the shop type switches the search to experts, and the label above the box
        // changes with it.
        chooseType(search, R.id.shop_type);
        assertEquals("行家", ((TextView) search.findViewById(R.id.search_type_text)).getText().toString());
        search((EditText) search.findViewById(R.id.search_edit), "律师");
        SearchResultActivity result = next(search, SearchResultActivity.class);
        ListView experts = result.findViewById(R.id.search_result_list);
        waitUntil("experts", () -> experts.getAdapter() != null && experts.getAdapter().getCount() > 0);
        Shop shop = (Shop) experts.getAdapter().getItem(0);
        // The first expert must be shop 502 from the server catalog, compared by its shopname
        // field.
        assertEquals(server.catalog.shops.get(502).info.get("shopname").getAsString(), shop.getShopname());
        // The row is built straight from the adapter, so its service count can be read without
        // laying out the list.
        View row = experts.getAdapter().getView(0, null, experts);
        assertEquals("2个服务", ((TextView) row.findViewById(R.id.service_count)).getText().toString());

        // Switching back to services on the result page searches services for an expert's keyword,
        // which has no match.
        chooseType(result, R.id.service_type);
        assertEquals("服务", ((TextView) result.findViewById(R.id.search_type_text)).getText().toString());
        waitUntil("no service for an expert's name", () -> {
            // Fragments are scanned for a SearchResultFragment that has a view; until one exists
            // the poll returns false and waitUntil keeps trying.
            for (android.support.v4.app.Fragment f : result.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchResultFragment && f.getView() != null) {
                    return f.getView().findViewById(R.id.search_no_result_layout).isShown();
                }
            }
            return false;
        });
    }

    @Test
    public void recentKeywordsAreDeletedOneOrAllAndAnEmptyKeywordIsNotSearched() {
        // Recent keywords persist outside the activities, so they are cleared so that exactly two
        // are counted below.
        RecentSearchDao.getInstance(RuntimeEnvironment.getApplication()).clearKeywords();
        HomeActivity home = home();
        SearchActivity search = openSearch(home);
        EditText box = search.findViewById(R.id.search_edit);
        search(box, "设计");
        SearchResultActivity result = next(search, SearchResultActivity.class);
        // The second search is typed into the search screen's box again; its started activity is
        // consumed here so it is not taken for a later screen.
        search(box, "合同");
        shadowOf(search).getNextStartedActivity();
        search = openSearch(home);
        assertEquals(2, recent(search).size());
        ListView list = search.findViewById(R.id.search_recent_searched_list);
        int sets = recent(search).indexOf("设计");
        // The delete icon is on the row view built for the keyword's position, found with indexOf
        // rather than assumed.
        list.getAdapter().getView(sets, null, list).findViewById(R.id.edit_delete_icon).performClick();
        assertEquals(Arrays.asList("合同"), recent(search));
        // Position 1 follows the one keyword left; clicking it brings up a dialog whose submit
        // empties the list, after which the title is hidden.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        assertEquals(0, recent(search).size());
        assertEquals(View.GONE, search.findViewById(R.id.recent_keyword_title).getVisibility());

        requestsAnswered(); // the result page's own searches may still be on their way
        // The count is taken only after pending requests are answered, so an unchanged count
        // proves the empty search sent nothing.
        long requests = apiRequests();
        search((EditText) result.findViewById(R.id.search_edit), "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, apiRequests());
    }

    /** Requests to the app's API; images load on the image loader's own threads, at any time. */
    private static long apiRequests() {
        // Matches the path right after the method and a space, as in "GET /app/...", so image
        // requests are not counted.
        return server.requests().stream().filter(r -> r.contains(" /api/") || r.contains(" /app/")).count();
    }
}

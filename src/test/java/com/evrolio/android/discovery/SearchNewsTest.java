/*
 * Covers news search started from the news tab's title bar: a keyword finds a matching article, a
 * keyword with no match shows the empty view, and an empty keyword is refused without a request.
 * Searches are stored in news-only history through InfoRecentSearchDao, newest first. The test
 * deletes one history entry and then clears the rest through a confirmation dialog.
 */
package com.evrolio.android.discovery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.searchhistory.InfoRecentSearchDao;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.SearchInformationActivity;
import com.evrolio.android.ui.activity.SearchInformationResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchNewsTest extends DiscoveryTest {

    /**
     * The search screen opens from the right-hand icon in the news tab's title bar.
     */
    private static SearchInformationActivity openSearch(HomeActivity home) {
        home.getSupportFragmentManager().findFragmentByTag("home_information").getView()
                .findViewById(R.id.title_bar_right_icon_container).performClick();
        return next(home, SearchInformationActivity.class);
    }

    @Test
    public void newsSearchFindsArticlesAndKeepsItsOwnHistory() {
        // Clears stored news keywords first, so the history count later reflects only this test's
        // searches.
        InfoRecentSearchDao.getInstance(RuntimeEnvironment.getApplication()).clearKeywords();
        HomeActivity home = home();
        home.findViewById(R.id.tab_information).performClick();
        SearchInformationActivity search = openSearch(home);
        search((EditText) search.findViewById(R.id.search_edit), "合同");
        SearchInformationResultActivity result = next(search, SearchInformationResultActivity.class);
        RecyclerView found = result.findViewById(R.id.recycler_view);
        waitUntil("articles", () -> found.getAdapter().getItemCount() == 1 + 1);
        assertEquals("合同审查常见的五个问题", text(row(found, 0), R.id.information_title));
        // Confirms on the server side that the article found really has the keyword in its title.
        assertTrue(server.discovery.article(2).get("title").getAsString().contains("合同"));

        EditText box = result.findViewById(R.id.search_edit);
        search(box, "招聘");
        waitUntil("nothing found", () -> result.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // Counts server requests before the empty search, so the next check can show that no
        // request was sent.
        int requests = server.requests().size();
        search(box, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().size());

        SearchInformationActivity again = openSearch(home);
        ListView history = again.findViewById(R.id.list_view);
        waitUntil("history", () -> history.getAdapter().getCount() == 2);
        // The history lists the newest search first.
        assertEquals(Arrays.asList("招聘", "合同"), Arrays.asList(history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
        // The adapter builds the row view on request, so the test asks for row 0 and clicks its
        // delete icon.
        history.getAdapter().getView(0, null, history).findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("合同"), InfoRecentSearchDao.getInstance(again).getKeywords());
        again.findViewById(R.id.delete_all_history).performClick();
        // The second dialog button confirms clearing the history, after which the history
        // container is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals(0, InfoRecentSearchDao.getInstance(again).getKeywords().size());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.search_history_container).getVisibility());
    }
}

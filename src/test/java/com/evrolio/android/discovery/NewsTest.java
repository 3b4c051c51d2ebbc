/*
 * Exercises the news tab: its category tabs and article list, opening an article in a WebView,
 * reporting it, and being refused once the article is gone. The second test follows a home-feed
 * headline into the news tab with that article moved to the top. The tab is reached through the
 * fragment tagged "home_information", and each category page is a fragment inside its ViewPager
 * whose list loads asynchronously.
 */
package com.evrolio.android.discovery;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.InformationDetailActivity;
import com.evrolio.android.ui.fragment.InformationListFragment;
import com.evrolio.server.DiscoveryApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends DiscoveryTest {

    /** The news tab. */
    private static android.view.View news(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("home_information").getView();
    }

    /** The article list of the news page that is showing. */
    private static RecyclerView articles(HomeActivity home) {
        ViewPager pages = news(home).findViewById(R.id.view_pager);
        waitUntil("news pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        // Takes the fragment for the current page from the pager's adapter, then waits until its
        // view exists and its list has items.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem());
        waitUntil("articles", () -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        return page.getView().findViewById(R.id.recycler_view);
    }

    private static void report(InformationDetailActivity article, int reason) {
        article.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_more).performClick();
        waitUntil("report reasons", () -> ShadowDialog.getLatestDialog().findViewById(R.id.report_item_container) != null);
        LinearLayout reasons = ShadowDialog.getLatestDialog().findViewById(R.id.report_item_container);
        assertEquals(3, reasons.getChildCount());
        reasons.getChildAt(reason).findViewById(R.id.report_text).performClick();
    }

    @Test
    public void newsTabListsCategoriesAndAnArticleOpensAndIsReported() {
        HomeActivity home = home();
        home.findViewById(R.id.tab_information).performClick();
        RecyclerView list = articles(home);
        // The first news page lists four articles plus one more row.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
        assertEquals("平台交易保障说明", text(row(list, 0), R.id.information_title));
        RecyclerView tabs = news(home).findViewById(R.id.recycler_view);
        // The tab row at position 2 is the "平台" category; clicking it switches the pager to that
        // page.
        assertEquals("平台", text(row(tabs, 2), R.id.information_header_text));
        row(tabs, 2).performClick();
        RecyclerView platform = articles(home);
        // The platform category holds a single article plus the extra row.
        assertEquals(1 + 1, platform.getAdapter().getItemCount());

        // The list captured before switching tabs is still the first page's list, so its row 1
        // opens article n-0003.
        row(list, 1).performClick();
        InformationDetailActivity article = next(home, InformationDetailActivity.class);
        WebView page = article.findViewById(R.id.web_view);
        // The article page is loaded from the server's base URL plus the article's identifier.
        assertEquals(server.baseUrl() + "/m/news/details/n-0003", shadowOf(page).getLastLoadedUrl());
        // Reports with the third of the three offered reasons, which the server records as
        // reasonCode "false".
        report(article, 2);
        waitUntil("report sent", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        DiscoveryApi.Complaint complaint = server.discovery.complaints.get(0);
        assertEquals(3, complaint.newsId);
        assertEquals("false", complaint.reasonCode);

        // an article taken down meanwhile can't be reported
        server.discovery.news.remove(server.discovery.article(3));
        report(article, 0);
        waitUntil("report refused", () -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.discovery.complaints.size());
    }

    @Test
    public void aHeadlineOnTheHomeTabOpensTheNewsTabWithThatArticleFirst() {
        // The controller is kept so the headline's intent can be delivered back to this same
        // HomeActivity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        waitUntil("home feed", () -> feed.getAdapter().getItemCount() > 5);
        row(feed, 2).findViewById(R.id.information_content_switcher).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The headline intent carries the identifier of the first article.
        assertEquals("n-0001", intent.getStringExtra(HomeActivity.KEY_INFORMATION_UUID));
        // Delivering the intent as a new intent switches the existing home to the news tab, where
        // the named article is listed first.
        controller.newIntent(intent);
        assertEquals(HomeActivity.TAB_INFORMATION, home.getCurrentTab());
        RecyclerView list = articles(home);
        waitUntil("headline first", () -> "如何挑选靠谱的设计服务".equals(text(row(list, 0), R.id.information_title)));
    }
}

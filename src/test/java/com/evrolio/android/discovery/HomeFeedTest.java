/*
 * Checks the home tab feed against the seeded server. The first test checks the banners, category
 * grid, headline and module rows, then checks that services arrive newest first in pages of 20.
 * The other tests cover pull-to-refresh picking up a new service, an update prompt shown only once
 * per run, and a failure page whose reload button brings the feed back. Row positions rely on the
 * five fixed rows above the services; counts with an extra + 1 include one more row after the
 * services.
 */
package com.evrolio.android.discovery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewVersionActivity;
import com.evrolio.android.ui.adapter.pager.BannerPagerAdapter;
import com.evrolio.server.ReplacementServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFeedTest extends DiscoveryTest {

    @Test
    public void homeTabShowsTheFeedAndPagesNewestServicesBy20() {
        // Each added service is pushed i + 1 later than the previous one, so "新服务20" is the
        // newest. Together with the four seed services, this gives 25 on sale.
        for (int i = 0; i < 21; i++) {
            addService("新服务" + i, 101, 100).publishTime += i + 1;
        }
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        ViewPager banners = row(list, 0).findViewById(R.id.view_pager);
        assertEquals(5, ((BannerPagerAdapter) banners.getAdapter()).getBanners().size());
        LinearLayout grid1 = row(list, 1).findViewById(R.id.industry_row1);
        LinearLayout grid2 = row(list, 1).findViewById(R.id.industry_row2);
        assertEquals("设计", text(grid1.getChildAt(0), R.id.industry_name));
        assertEquals("全部", text(grid2.getChildAt(grid2.getChildCount() - 1), R.id.industry_name));
        TextSwitcher headline = row(list, 2).findViewById(R.id.information_content_switcher);
        assertEquals("如何挑选靠谱的设计服务", ((TextView) headline.getCurrentView()).getText().toString());
        View modules = row(list, 3);
        assertEquals("解决方案", text(modules, R.id.first_module_title));
        assertEquals("精选服务", text(modules, R.id.second_module_title));

        // five rows above the services, then the newest 20
        waitUntil("newest 20", () -> list.getAdapter().getItemCount() == 5 + 20);
        // Position 5 is the first service after the five fixed rows.
        assertEquals("新服务20", text(row(list, 5), R.id.service_title).trim());
        // Scrolling far down triggers loading of the next page: all 25 services then show, plus
        // one row after them.
        list.scrollBy(0, 100000);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 5 + 25 + 1);
        // Position 29 is the last service, which is the oldest seed service.
        assertEquals("企业标志设计", text(row(list, 5 + 24), R.id.service_title).trim());
        // Confirms against the server that 25 services are on sale when sorted by publish time.
        assertEquals(25, server.catalog.search(1, null, null, "publish_time", null, null).size());
    }

    @Test
    public void pullToRefreshShowsWhatWasPublishedMeanwhile() throws Exception {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // the rows above the services and the services come in separate answers
        waitUntil("whole feed", () -> list.getAdapter().getItemCount() == 5 + 4 + 1);
        // Pushing the publish time 60 later makes the new service the newest, so it lands at
        // position 5 after the refresh.
        addService("刚发布的服务", 101, 99).publishTime += 60;
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh);
        // Takes the refresh listener out of SwipeRefreshLayout by reflection and calls it
        // directly, instead of faking a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("refreshed", () -> list.getAdapter().getItemCount() == 5 + 5 + 1);
        assertEquals("刚发布的服务", text(row(list, 5), R.id.service_title).trim());
        // Once the new answer is shown, the refresh spinner must have stopped.
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void newerVersionIsPromptedOncePerRun() {
        // Publishes version 1.1.0 with a single release note, so opening home finds a newer
        // version on the server.
        server.account.publishVersion("1.1.0", 2, java.util.Arrays.asList("修复问题"), new byte[1], true);
        home();
        // The prompt is started from the application, not from the activity, so the test looks for
        // it on the application's shadow.
        waitUntil("update prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), prompt.getComponent().getClassName());
        NewVersionActivity dialog = Robolectric.buildActivity(NewVersionActivity.class, prompt).setup().get();
        LinearLayout notes = dialog.findViewById(R.id.version_info_container);
        assertEquals("修复问题", ((TextView) notes.getChildAt(0)).getText().toString());
        // A second home screen in the same run must not start the prompt again.
        home();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedLoadOffersReloadThatShowsTheFeed() {
        // Overrides the homepage route so every request for it fails with a bad-request error.
        server.route("GET", "/app/v2/homepage/index", r -> {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "服务器繁忙");
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View fail = home.findViewById(R.id.load_fail);
        waitUntil("failure page", () -> fail.getVisibility() == View.VISIBLE);
        // Resetting the server drops the override, so the reload goes to the normal homepage
        // route.
        server.reset();
        home.findViewById(R.id.reload_data).performClick();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitUntil("feed", () -> list.getAdapter().getItemCount() == 5 + 4 + 1);
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.swipe_refresh).getVisibility());
    }
}

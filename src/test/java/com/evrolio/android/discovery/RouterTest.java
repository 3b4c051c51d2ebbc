/*
 * Checks where the home feed's banners, module images and ad lead. Each banner page attached to
 * the pager is clicked and the started activity is read from the shadow. The page shown first must
 * open the about page in WebActivity; the others are collected as class name plus id and compared
 * as a set. The category banner is then followed into IndustryActivity, and its services are
 * compared with the server's search.
 */
package com.evrolio.android.discovery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.AllSolutionsActivity;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.IndustryActivity;
import com.evrolio.android.ui.activity.RecommendServiceActivity;
import com.evrolio.android.ui.activity.WebActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RouterTest extends DiscoveryTest {

    /**
     * Pops the next activity the home screen started and returns its class name; each call
     * consumes one start.
     */
    private static String started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bannersModulesAndAdOpenWhatTheyName() {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        ViewPager banners = row(list, 0).findViewById(R.id.view_pager);
        // the shown page is the first banner (a web page); the pages beside it hold the other four
        Set<String> others = new TreeSet<>();
        View category = null;
        // Only the pages the pager has attached are children here, which the loop relies on to
        // reach all five banners.
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            page.performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            String screen = intent.getComponent().getClassName();
            // The page whose left edge equals the pager's scroll position is the one on screen.
            if (page.getLeft() == banners.getScrollX()) {
                assertEquals(WebActivity.class.getName(), screen);
                assertEquals(server.baseUrl() + "/m/about/aboutus", intent.getStringExtra("web_url"));
            } else {
                category = screen.equals(IndustryActivity.class.getName()) ? page : category;
                // The id is the first extra present among industry_id, service_id and shop_id,
                // else 0. For example, the verify-center banner carries none of them and yields
                // "VerifyCenterActivity 0".
                others.add(screen.substring(screen.lastIndexOf('.') + 1) + " " + intent.getIntExtra("industry_id",
                        intent.getIntExtra("service_id", intent.getIntExtra("shop_id", 0))));
            }
        }
        // A TreeSet makes the comparison independent of the order the pager holds its pages in.
        assertEquals(new TreeSet<>(Arrays.asList("IndustryActivity 1", "ServiceDetailActivity 9003",
                "UserInfoActivity 502", "VerifyCenterActivity 0")), others);
        // The category page was remembered during the loop, and the set check above ensures one
        // banner opened IndustryActivity.
        category.performClick();
        IndustryActivity industry = next(home, IndustryActivity.class);
        assertEquals("设计", text(industry, R.id.title_left_text));
        ListView services = industry.findViewById(R.id.list_view);
        waitUntil("services of the category", () -> titles(services).size() == 2);
        // Category 1 shows exactly what the server has on sale for industry 1.
        assertEquals(onSale(1, null, null, null, null), titles(services));
        assertEquals(Arrays.asList("企业标志设计", "应用界面设计"), titles(services));

        View modules = row(list, 3);
        modules.findViewById(R.id.first_module_image).performClick();
        assertEquals(AllSolutionsActivity.class.getName(), started(home));
        modules.findViewById(R.id.second_module_image).performClick();
        assertEquals(RecommendServiceActivity.class.getName(), started(home));
        modules.findViewById(R.id.ad_image).performClick();
        assertEquals(ChooseMultipleImagesActivity.class.getName(), started(home));
    }
}

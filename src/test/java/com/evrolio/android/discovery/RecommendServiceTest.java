/*
 * Opens the featured-services screen from the home feed's module row while the service list route
 * is failing, checks that the failure page shows, then resets the server and reloads. After the
 * reload, the shown titles must equal the server's search for recommended services.
 */
package com.evrolio.android.discovery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.RecommendServiceActivity;
import com.evrolio.server.ReplacementServer;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class RecommendServiceTest extends DiscoveryTest {

    @Test
    public void featuredServicesListTheRecommendedOnesAndReloadAfterAFailure() {
        HomeActivity home = home();
        // The route is overridden only after home has loaded, so the home feed itself is
        // unaffected and only the featured screen's request fails.
        server.route("GET", "/app/v2/service/list", r -> {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "服务器繁忙");
        });
        RecyclerView list = home.findViewById(R.id.recycler_view);
        row(list, 3).findViewById(R.id.second_module_image).performClick();
        RecommendServiceActivity featured = next(home, RecommendServiceActivity.class);
        View fail = featured.findViewById(R.id.load_fail);
        waitUntil("failure page", () -> fail.getVisibility() == View.VISIBLE);

        server.reset();
        featured.findViewById(R.id.reload_data).performClick();
        ListView services = featured.findViewById(R.id.list_view);
        // The reload answer arrives asynchronously, so the test waits for both recommended
        // services before checking the failure page is gone.
        waitUntil("featured services", () -> titles(services).size() == 2);
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(Arrays.asList("合同审查一份", "企业标志设计"), titles(services));
        // Passing recommend = 1 to the catalog search selects the recommended services that the
        // screen is expected to show.
        assertEquals(onSale(null, null, null, null, 1), titles(services));
    }
}

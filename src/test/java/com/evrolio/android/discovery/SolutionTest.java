/*
 * Follows the solutions path from the home page: a module on the fourth home row opens all
 * solutions, the first solution of the creation category opens its page, and that page lists a web
 * description and service rows. Both tests share the helpers that walk this path and check the
 * names on the way. The second test replaces the server's details route before opening, so the
 * failure page shows. Resetting the server before tapping reload lets the same page load normally.
 */
package com.evrolio.android.discovery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.AllSolutionsActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.SolutionActivity;
import com.evrolio.server.ReplacementServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SolutionTest extends DiscoveryTest {

    private static AllSolutionsActivity allSolutions() {
        HomeActivity home = home();
        // Row 3 of the home list holds the module whose first image leads to all solutions.
        row((RecyclerView) home.findViewById(R.id.recycler_view), 3).findViewById(R.id.first_module_image).performClick();
        AllSolutionsActivity all = next(home, AllSolutionsActivity.class);
        RecyclerView categories = all.findViewById(R.id.recycler_view);
        // Three items, written 1 + 2; the category under test is read from row 1.
        waitUntil("categories", () -> categories.getAdapter().getItemCount() == 1 + 2);
        return all;
    }

    private static SolutionActivity openFirst(AllSolutionsActivity all) {
        View category = row((RecyclerView) all.findViewById(R.id.recycler_view), 1);
        assertEquals("创业", text(category, R.id.category_name));
        View first = row((RecyclerView) category.findViewById(R.id.recycler_view), 0);
        assertEquals("公司注册全套", text(first, R.id.solution_name));
        first.performClick();
        return next(all, SolutionActivity.class);
    }

    @Test
    public void solutionsByCategoryOpenOneWithItsPageAndServices() {
        SolutionActivity solution = openFirst(allSolutions());
        assertEquals("公司注册全套", text(solution, R.id.title_left_text));
        RecyclerView list = solution.findViewById(R.id.recycler_view);
        // Four items, written 1 + 2 + 1; row 0 holds the web page and rows 1 and 2 hold services,
        // as the checks below read them.
        waitUntil("services", () -> list.getAdapter().getItemCount() == 1 + 2 + 1);
        // the page shows once its description has loaded too
        assertEquals(View.VISIBLE, solution.findViewById(R.id.loading_view).getVisibility());
        WebView page = row(list, 0).findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "/m/solution/body/1", shadowOf(page).getLastLoadedUrl());
        // The shadow WebView never finishes a load by itself, so onPageFinished is called through
        // its client; only then is the loading view hidden.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, solution.findViewById(R.id.loading_view).getVisibility());

        // The first service row must match the first title onSale gives for category 2.
        assertEquals(onSale(2, null, null, null, null).get(0), text(row(list, 1), R.id.service_title));
        assertEquals("200.00", text(row(list, 2), R.id.service_price));
        row(list, 1).performClick();
        Intent detail = shadowOf(solution).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the service row starts the detail screen with that service's id in the
        // service_id extra.
        assertEquals(9003, detail.getIntExtra("service_id", 0));
    }

    @Test
    public void aRefusedSolutionShowsTheFailurePageUntilReloaded() {
        AllSolutionsActivity all = allSolutions();
        // From here on every details request fails with a not-found error until server.reset.
        server.route("POST", "/api/app/v1/solution/details", r -> {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_NOT_FOUND, "方案不存在");
        });
        SolutionActivity solution = openFirst(all);
        View fail = solution.findViewById(R.id.load_fail);
        waitUntil("failure page", () -> fail.getVisibility() == View.VISIBLE);
        // Restores the server's default routes, so the reload tap below gets a normal answer.
        server.reset();
        solution.findViewById(R.id.reload_data).performClick();
        RecyclerView list = solution.findViewById(R.id.recycler_view);
        waitUntil("services", () -> list.getAdapter().getItemCount() == 1 + 2 + 1);
    }
}

/*
 * Drives the category screens through the UI against the replacement server. The first test goes
 * from the home feed's last category cell to the all-categories list, opens one category, then
 * narrows its services by channel and reorders them by price. The second test opens a category
 * that has nothing on sale. Each shown list is compared with what the server's catalog search
 * returns for the same filters through onSale, so screen and server are checked against each
 * other.
 */
package com.evrolio.android.discovery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.AllIndustriesActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.IndustryActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class CategoryTest extends DiscoveryTest {

    /**
     * Clicks a header to open its dropdown, then clicks the row-th entry of the shared
     * sort_list_view, passing the row as both position and id. getChildAt(row) only finds the
     * entry if the dropdown is unscrolled, so the row must be among the first visible children.
     */
    private static void pick(IndustryActivity screen, int header, int row) {
        screen.findViewById(header).performClick();
        ListView choices = screen.findViewById(R.id.sort_list_view);
        choices.performItemClick(choices.getChildAt(row), row, row);
    }

    @Test
    public void allCategoriesOpenOneWhoseServicesCanBeFilteredAndSorted() {
        HomeActivity home = home();
        // Feed row 1 holds the category grid, and industry_row2 is its second line of cells.
        LinearLayout grid = row((RecyclerView) home.findViewById(R.id.recycler_view), 1).findViewById(R.id.industry_row2);
        // The last cell of that line is the "全部" entry, which opens the full category list.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        AllIndustriesActivity all = next(home, AllIndustriesActivity.class);
        RecyclerView industries = all.findViewById(R.id.recycler_view);
        // Four categories plus one more row, so the wait ends only once the server's answer has
        // replaced the empty list.
        waitUntil("categories", () -> industries.getAdapter().getItemCount() == 4 + 1);
        View law = row(industries, 1);
        assertEquals("法律", text(law, R.id.industry_name));
        assertEquals("合同审查", text(law, R.id.industry_name1_2));
        // Clicking the first name cell of the law row opens that category, which the title check
        // on the next screen confirms.
        law.findViewById(R.id.industry_name1_1).performClick();

        IndustryActivity screen = next(all, IndustryActivity.class);
        assertEquals("法律", text(screen, R.id.title_left_text));
        ListView services = screen.findViewById(R.id.list_view);
        // The law category starts with both of its services, online and offline, listed.
        waitUntil("services", () -> titles(services).size() == 2);
        // The third channel entry keeps only offline services; the list then shrinks from 2 to 1,
        // which is what the wait watches for.
        pick(screen, R.id.channel_container, 2);
        waitUntil("offline ones", () -> titles(services).size() == 1);
        assertEquals(onSale(2, null, null, "offline", null), titles(services));
        assertEquals("线下服务", text(screen, R.id.service_channel));
        // The first channel entry lifts the filter again, bringing back both services.
        pick(screen, R.id.channel_container, 0);
        waitUntil("both channels", () -> titles(services).size() == 2);
        // The price header toggles the order: the first click sorts cheapest first and the second
        // click sorts dearest first.
        screen.findViewById(R.id.price_container).performClick();
        // The size stays at 2 while the order changes, so the wait compares the whole list instead
        // of its size.
        waitUntil("cheapest first", () -> titles(services).equals(Arrays.asList("电话法律咨询", "合同审查一份")));
        screen.findViewById(R.id.price_container).performClick();
        waitUntil("dearest first", () -> titles(services).equals(Arrays.asList("合同审查一份", "电话法律咨询")));
        // The final order must match the server's own "price_desc" search for industry 2, with the
        // channel filter off again.
        assertEquals(onSale(2, null, "price_desc", null, null), titles(services));
    }

    @Test
    public void aCategoryWithNothingOnSaleSaysSo() {
        HomeActivity home = home();
        LinearLayout grid = row((RecyclerView) home.findViewById(R.id.recycler_view), 1).findViewById(R.id.industry_row2);
        // The first cell of the grid's second line is the translation category, which this test
        // takes to be industry 3 in the catalog.
        assertEquals("翻译", text(grid.getChildAt(0), R.id.industry_name));
        grid.getChildAt(0).performClick();
        IndustryActivity screen = next(home, IndustryActivity.class);
        View none = screen.findViewById(R.id.no_service);
        // The empty note appears only after the server's empty answer arrives, so the test waits
        // for its visibility before reading the list.
        waitUntil("empty note", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), titles((ListView) screen.findViewById(R.id.list_view)));
        assertEquals(Collections.emptyList(), onSale(3, null, null, null, null));
    }
}

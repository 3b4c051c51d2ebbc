/*
 * Checks the seller's service list, a ViewPager whose page 0 lists services on sale and page 1
 * those taken off. The server is seeded by signInSeller with title and state pairs. Rows are read
 * through list, which selects a page and forces a layout so rows exist as child views. rows counts
 * data rows without headers and footers, and row offsets child positions by the header count. The
 * tests cover taking a service off and putting it back on, refreshing, deleting, the real-name
 * gate on putting back and editing, and loading a second page.
 */
package com.evrolio.android.selling;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyServiceActivity;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;
import com.evrolio.server.Catalog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyServicesTest extends SellerTest {

    /**
     * Measuring and laying out at a fixed 1080 by 1920 makes the ListView create its child views
     * without a window. Callers call list again after each change rather than keeping an old
     * result, so the layout matches the current data.
     */
    private static ListView list(MyServiceActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * getCount includes header and footer views, so they are subtracted: a list with one header
     * and 20 services gives 21 minus 1, which is 20.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private MyServiceActivity openMyServices() {
        HomeActivity home = userCentre();
        home.findViewById(R.id.user_center_my_service_container).performClick();
        return next(home, MyServiceActivity.class);
    }

    private Catalog.Service service(String title) {
        return server.catalog.services.values().stream().filter(s -> s.title.equals(title)).findFirst().get();
    }

    /**
     * Child indices include headers, so data row i is child i plus the header count; only rows
     * that are laid out can be found this way.
     */
    private static View row(ListView list, int i, int id) {
        return list.getChildAt(i + list.getHeaderViewsCount()).findViewById(id);
    }

    @Test
    public void takeAServiceOffTheShelf() {
        signInSeller("13700000011", "标志设计", "onSale", "海报设计", "onSale", "画册设计", "myOff");
        MyServiceActivity my = openMyServices();
        waitUntil("on-shelf list", () -> rows(list(my, 0)) == 2);
        ListView onShelf = list(my, 0);
        assertEquals("标志设计", ((TextView) row(onShelf, 0, R.id.service_title)).getText().toString());

        row(onShelf, 0, R.id.my_service_op).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.one_line_submit).performClick();
        // Taking off one of two on-sale services moves it across tabs: the on-sale page drops from
        // 2 to 1 and the off-shelf page grows from 1 to 2.
        waitUntil("off shelf", () -> rows(list(my, 0)) == 1 && rows(list(my, 1)) == 2);
        assertEquals("myOff", service("标志设计").state);
        assertEquals("标志设计", ((TextView) row(list(my, 1), 0, R.id.service_title)).getText().toString());
    }

    @Test
    public void refreshOncePutBackOnAndDelete() {
        signInSeller("13700000012", "标志设计", "onSale", "画册设计", "myOff", "旧服务", "myOff");
        MyServiceActivity my = openMyServices();
        waitUntil("lists", () -> rows(list(my, 0)) == 1 && rows(list(my, 1)) == 2);

        // On an on-sale row the delete slot holds the refresh action, labelled 刷新 before the tap
        // and 已刷新 after it.
        TextView refresh = (TextView) row(list(my, 0), 0, R.id.my_service_delete);
        assertEquals("刷新", refresh.getText().toString());
        refresh.performClick();
        waitUntil("refreshed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The server stamps a refresh time on the service.
        assertTrue(service("标志设计").flushTime > 0);
        assertEquals("已刷新", ((TextView) row(list(my, 0), 0, R.id.my_service_delete)).getText().toString());

        // Put back on sale without confirmation; the on-shelf tab reloads.
        row(list(my, 1), 0, R.id.my_service_op).performClick();
        waitUntil("back on sale", () -> rows(list(my, 0)) == 2 && rows(list(my, 1)) == 1);
        assertEquals("onSale", service("画册设计").state);

        // Delete, after confirmation.
        row(list(my, 1), 0, R.id.my_service_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        waitUntil("deleted", () -> rows(list(my, 1)) == 0);
        assertEquals("removed", service("旧服务").state);
        // The empty-state view sits two levels above the list and is shown once the off-shelf page
        // has no rows.
        assertEquals(View.VISIBLE, ((View) list(my, 1).getParent().getParent()).findViewById(R.id.no_service).getVisibility());
    }

    @Test
    public void puttingBackOnOrEditingWithoutRealNameLeadsToVerification() {
        signInSeller("13700000013", "画册设计", "myOff");
        // Clearing the seller's verified flag after sign-in makes both actions below stop at the
        // real-name dialog.
        seller.verified = false;
        MyServiceActivity my = openMyServices();
        waitUntil("list", () -> rows(list(my, 1)) == 1);
        row(list(my, 1), 0, R.id.my_service_op).performClick();
        waitUntil("real-name prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals(VerifyZhimaTipsActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        // Following the dialog to verification leaves the service off the shelf.
        assertEquals("myOff", service("画册设计").state);

        row(list(my, 1), 0, R.id.my_service_edit).performClick();
        waitUntil("real-name prompt", () -> "完成实名认证后即可编辑服务".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_text)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals(VerifyZhimaTipsActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNextPageLoadsWhenTheListIsScrolledToItsEnd() {
        // Twenty-five title and state pairs fill the 50 slots, titled 服务1 to 服务25, all on sale.
        String[] titlesAndStates = new String[50];
        for (int i = 0; i < 25; i++) {
            titlesAndStates[2 * i] = "服务" + (i + 1);
            titlesAndStates[2 * i + 1] = "onSale";
        }
        signInSeller("13700000014", titlesAndStates);
        MyServiceActivity my = openMyServices();
        // The first page holds 20 of the 25 services.
        waitUntil("first page", () -> rows(list(my, 0)) == 20);
        // Selecting row 19, the last on the first page, and laying out again right away puts the
        // list's end on screen. That asks for the next page, which holds the remaining 5.
        list(my, 0).setSelection(19);
        // Laid out at once at its end, before anything else lays the list out again.
        list(my, 0);
        waitUntil("second page", () -> rows(list(my, 0)) == 25);
        // Position 24 after the headers is the 25th service, the last one loaded.
        assertEquals("服务25", ((Service) list(my, 0).getItemAtPosition(24 + list(my, 0).getHeaderViewsCount())).getTitle());
    }
}

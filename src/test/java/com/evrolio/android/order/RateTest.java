/*
 * Drives the rating screens end to end under Robolectric against the in-process test server. In
 * the first test a buyer rates a confirmed order with stars, a comment, anonymity and two gallery
 * photos. The second opens the rate screen from a bare intent extra, and the third has the seller
 * rate the buyer. Each test signs in, buys and confirms an order through the inherited helpers,
 * then clicks through activities reached with next(). It waits with waitUntil for asynchronous
 * work and checks the views, the server's stored order and rates, and its request log.
 */
package com.evrolio.android.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.ui.activity.BuyerEvaluateActivity;
import com.evrolio.android.ui.activity.CheckOrderCommentActivity;
import com.evrolio.android.ui.activity.ChooseServiceEvaluateImagesActivity;
import com.evrolio.android.ui.activity.MyOrderActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.ServiceEvaluateActivity;
import com.evrolio.android.ui.activity.ServiceEvaluateImagesViewActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;
import com.evrolio.server.OrderApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends OrderTest {

    @Test
    public void theBuyerRatesTheServiceWithPhotosAnonymously() throws Exception {
        // MediaFiles.install comes before addImage so both 40x30 images exist when the picker's
        // gallery loads; the wait below expects exactly these 2.
        MediaFiles.install();
        MediaFiles.addImage("DCIM/Camera", "p1.png", 40, 30);
        MediaFiles.addImage("DCIM/Camera", "p2.png", 40, 30);
        Accounts.Account buyer = signIn("13800000088");
        OrderApi.Order order = buy("标志");
        confirmed(order, buyer);

        MyOrderActivity bought = myOrders(R.id.bought_wait_rate_container);
        View row = rows(bought, 0, 1).get(0);
        row.findViewById(R.id.text_more).performClick();
        // Tapping the row's more button on an order waiting for a rating opens the service rating
        // screen for it.
        ServiceEvaluateActivity rate = next(bought, ServiceEvaluateActivity.class);
        assertEquals("企业标志设计", text(rate, R.id.service_title));
        // Setting only the consistency stars and submitting is refused with the efficiency prompt,
        // so the efficiency stars are set after the toast check.
        rate.findViewById(R.id.consistency_stars5).performClick();
        rate.findViewById(R.id.title_right_text).performClick();
        assertEquals("请评价执行效率", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.efficiency_star4).performClick();

        GridView grid = rate.findViewById(R.id.grid_view);
        // With no photo yet, grid position 0 is the entry that opens the photo dialog. Once two
        // photos are in, the grid holds 3 items: the photos at positions 0 and 1 plus that entry.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        ChooseServiceEvaluateImagesActivity picker = next(rate, ChooseServiceEvaluateImagesActivity.class);
        GridView images = picker.findViewById(R.id.grid_view);
        waitUntil("gallery", () -> images.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Ticks both gallery images through their checkbox containers, so the picker's result
            // carries two photos.
            images.getAdapter().getView(i, null, images).findViewById(R.id.checkbox_container).performClick();
        }
        picker.findViewById(R.id.submit_container).performClick();
        // Results are not routed between activities here, so the picker's result intent is handed
        // to the rate screen by hand, paired with the intent that started the picker.
        shadowOf(rate).receiveResult(shadowOf(rate).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                shadowOf(picker).getResultIntent());
        // Waits until the grid shows both photos plus the add entry and both uploads have reached
        // the server as PUTs under the order upload path.
        waitUntil("uploads", () -> grid.getAdapter().getCount() == 3
                && grid.getAdapter().getItem(0) != null && server.requests().stream().filter(r -> r.startsWith("PUT /evrolio-public/upload/order/")).count() == 2);
        // Position 1 is the second photo, so the viewer's title reads 2/2: index 1 plus one, over
        // 2 photos.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ServiceEvaluateImagesViewActivity viewer = next(rate, ServiceEvaluateImagesViewActivity.class);
        assertEquals("2/2", text(viewer, R.id.title_left_text));

        ((EditText) rate.findViewById(R.id.comment_text)).setText("设计很用心");
        rate.findViewById(R.id.anonymous_check_box).performClick();
        // Submitting waits until the adapter reports no upload in progress, so the rate can carry
        // both photos.
        waitUntil("uploaded", () -> !((com.evrolio.android.ui.adapter.UploadImageAdapter) grid.getAdapter()).hasUploading());
        rate.findViewById(R.id.title_right_text).performClick();
        waitUntil("rated", () -> rate.isFinishing());
        Catalog.Rate given = order.buyerRate;
        // Consistency 5 comes from consistency_stars5 and efficiency 4 from efficiency_star4; the
        // checked anonymous box is stored as 1.
        assertEquals(5, given.consistency);
        assertEquals(4, given.efficiency);
        assertEquals(1, given.anonymous);
        assertEquals("设计很用心", given.comment);
        assertEquals(2, given.photos.size());
        assertEquals(given, server.catalog.ratesOf(9001, 0).get(0));
        // The buyer has rated: the order is finished on the buyer's side only.
        assertEquals("waitRate", order.state);
        // The order's row now appears under the buyer's completed list with the state text 已完成.
        assertEquals("已完成", text(rows(bought, R.id.order_complete, 1).get(0), R.id.order_state));
    }

    @Test
    public void theRateScreenOpenedWithAnExtraMapLoadsItsOrderOnceEvenWithoutAThumbnail() {
        Accounts.Account buyer = signIn("13800000089");
        OrderApi.Order order = buy("标志");
        confirmed(order, buyer);
        // An empty thumbnail is the case under test: the screen must still load the order, and
        // only once.
        order.thumb = "";
        // Pending requests are settled before taking the baseline, so earlier order-details calls
        // are not counted after it.
        requestsAnswered();
        long before = detailRequests();
        // Only the order number is given, inside the JSON string under extraMap, so the screen has
        // to fetch the order itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceEvaluateActivity.class)
                .putExtra("extraMap", "{\"order_no\":\"" + order.no + "\"}");
        ServiceEvaluateActivity rate = Robolectric.buildActivity(ServiceEvaluateActivity.class, intent).setup().get();
        waitUntil("order", () -> "企业标志设计".equals(text(rate, R.id.service_title)));
        requestsAnswered();
        // Exactly one more details request; a second load of the same order would make this before
        // + 2.
        assertEquals(before + 1, detailRequests());
    }

    private static long detailRequests() {
        // Counts every order-details POST in the server's log; callers use it only as a
        // before/after difference.
        return server.requests().stream().filter(r -> r.startsWith("POST /api/app/v1/order/details")).count();
    }

    @Test
    public void theSellerRatesTheBuyerAndBothRatingsShowOnceBothHaveRated() {
        Accounts.Account buyer = signIn("13800000090");
        OrderApi.Order order = buy("标志");
        confirmed(order, buyer);
        // The buyer rates through the API client, not the screen, so only the seller's rating flow
        // is driven by UI.
        api(a -> a.rateOrder(0, "很满意", 5, 5, order.no, token(), null));

        // Until the seller has rated, the buyer sees neither rating.
        OrderDetailActivity mine = detail(rows(myOrders(R.id.bought_finished_container), 0, 1).get(0));
        mine.findViewById(R.id.check_comment).performClick();
        CheckOrderCommentActivity hidden = next(mine, CheckOrderCommentActivity.class);
        // The comment screen fills in after loading, so the test waits for the empty-state text
        // view to exist.
        waitUntil("ratings", () -> hidden.findViewById(R.id.no_comment_text) != null);
        assertEquals("对方评价后，即可展示评价内容", text(hidden, R.id.no_comment_text));

        // logIn switches the session to the seller; the seller's sold list is then opened fresh.
        logIn(seller());
        MyOrderActivity sold = myOrders(R.id.sold_finished_container);
        View row = rows(sold, 0, 1).get(0);
        assertEquals("评价", text(row, R.id.text_more));
        row.findViewById(R.id.text_more).performClick();
        BuyerEvaluateActivity rate = next(sold, BuyerEvaluateActivity.class);
        rate.findViewById(R.id.title_right_text).performClick();
        // Submitting with no stars chosen is refused with this toast and the screen stays open.
        assertEquals("请对买家进行评分", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.buyer_stars4).performClick();
        // Four stars show the description 好 at once, before submitting.
        assertEquals("好", text(rate, R.id.buyer_description));
        ((EditText) rate.findViewById(R.id.comment_text)).setText("沟通顺畅");
        rate.findViewById(R.id.title_right_text).performClick();
        waitUntil("rated", () -> rate.isFinishing());
        // With both sides rated the order becomes finish, unlike the waitRate left after the buyer
        // alone rated in the first test.
        assertEquals("finish", order.state);
        assertEquals(4, order.sellerRate.consistency);
        assertEquals(order.sellerRate, server.catalog.rates.get(0));

        OrderDetailActivity detail = detail(rows(sold, 0, 1).get(0));
        detail.findViewById(R.id.check_comment).performClick();
        CheckOrderCommentActivity both = next(detail, CheckOrderCommentActivity.class);
        waitUntil("buyer's rating", () -> both.findViewById(R.id.comment_content) != null
                && "很满意".equals(text(both, R.id.comment_content)));
        // The seller now sees the buyer's comment 很满意 under the heading for the other party's
        // rating.
        assertEquals("Ta的评价", text(both, R.id.whose_comment));
    }
}

/*
 * Exercises the controls on a service detail page against the test server: favourite, liking a
 * rating, the banner's picture viewer and video, buy, and contact seller. The first test asks for
 * a favourite while logged out, signs in, then pauses and resumes the same controller so the page
 * carries out the favourite it deferred. It then checks that a later sign-in only refreshes the
 * page. The second test points one gallery entry at a failing path to check how the picture viewer
 * copes. The third makes the signed-in account the seller of shop 501 and checks that buying and
 * chatting are both refused.
 */
package com.evrolio.android.detail;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.BuyServiceActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.ServiceVideoPlayActivity;
import com.evrolio.android.ui.banner.ServiceBannerViewHolder;
import com.evrolio.android.ui.banner.ServiceCommentViewHolder;
import com.evrolio.android.ui.banner.ServiceInfoHolder;
import com.evrolio.android.ui.dialog.StringImageDialog;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceActionsTest extends PageTest {

    @Test
    public void favouriteAskedWhileLoggedOutIsDoneAfterLoginAndCanBeUndone() {
        // The controller is kept, not just the activity, so the page can be paused and resumed
        // after signing in.
        ActivityController<ServiceDetailActivity> controller = openService("标志");
        ServiceDetailActivity detail = controller.get();
        detail.findViewById(R.id.service_favorite).performClick();
        // While logged out, the tap opens the login page instead of sending anything.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Accounts.Account me = signIn("13800000001");
        // Pausing and resuming mimics returning from the login page, and the resume is what lets
        // the page send the favourite it deferred.
        controller.pause().resume();
        Catalog.Service service = server.catalog.services.get(9001);
        // The server's record is checked first, then the button label.
        waitUntil("favourite after login", () -> service.favoredBy.containsKey(me.id));
        waitUntil("favourite shown", () -> "已收藏".equals(text(detail, R.id.service_favorite_text)));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // The info row's counter follows the change, here reading 1.
        assertEquals("1人收藏", text(holder(rows, ServiceInfoHolder.class).itemView, R.id.service_detail_favorite_text));

        // A second tap undoes the favourite.
        detail.findViewById(R.id.service_favorite).performClick();
        waitUntil("unfavourite", () -> "收藏".equals(text(detail, R.id.service_favorite_text)));
        assertFalse(service.favoredBy.containsKey(me.id));
        assertEquals("0人收藏", text(holder(rows, ServiceInfoHolder.class).itemView, R.id.service_detail_favorite_text));

        // A later login refreshes the page, which must not favourite the service again.
        int requests = server.requests().size();
        // Signing in a second account makes the page reload its details.
        signIn("13800000002");
        // Only requests logged after the count taken above are searched, so the first details call
        // does not satisfy the wait.
        waitUntil("refresh", () -> server.requests().subList(requests, server.requests().size()).contains("POST /api/app/v1/service/details"));
        requestsAnswered();
        requestsAnswered();
        // No account favours the service, so the refresh did not resend the favourite asked for
        // before the first sign-in.
        assertTrue(service.favoredBy.isEmpty());
        assertEquals("收藏", text(detail, R.id.service_favorite_text));
    }

    @Test
    public void likeARatingZoomImagesPlayTheVideoBuyAndChat() {
        Accounts.Account me = signIn("13800000001");
        // Gallery entry 1 is replaced with a path that fails to load, giving the picture viewer
        // below one failed picture.
        server.catalog.services.get(9001).gallery.set(1, new JsonPrimitive("/files/gone.png"));
        ServiceDetailActivity detail = openService("标志").get();
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        View rate = holder(rows, ServiceCommentViewHolder.class).itemView;
        rate.findViewById(R.id.like_container).performClick();
        waitUntil("liked", () -> "1".equals(text(rate, R.id.like_text)));
        // The vote is stored on the first rate returned by ratesOf(9001, 0).
        assertTrue(server.catalog.ratesOf(9001, 0).get(0).votes.contains(me.id));

        // The banner's first page is the video cover, the next ones the pictures.
        ViewPager banner = holder(rows, ServiceBannerViewHolder.class).itemView.findViewById(R.id.view_pager);
        View picture = null;
        View video = null;
        // Each banner page holding a video thumb is taken as the video and any other page as a
        // picture; when there are several pictures, the last one found is kept.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (page.findViewById(R.id.video_thumb) != null) {
                video = page;
            } else {
                picture = page;
            }
        }
        picture.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StringImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A picture that fails to load keeps its placeholder, and its spinner stops.
        ViewPager pages = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        // The viewer has two pages, and both spinners must stop, including the one for the picture
        // that failed.
        waitUntil("both pictures settled", () -> pages.getChildCount() == 2
                && pages.getChildAt(0).findViewById(R.id.loading_view).getVisibility() == View.GONE
                && pages.getChildAt(1).findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // The viewer is closed before the video is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        video.performClick();
        next(detail, ServiceVideoPlayActivity.class);

        detail.findViewById(R.id.buy_service).performClick();
        // getNextStartedActivity removes the intent it returns, so the chat checks below see only
        // starts that come later.
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyServiceActivity.class.getName(), buy.getComponent().getClassName());

        detail.findViewById(R.id.contact_seller).performClick();
        // The chat starts after a delay, so peek waits for it without consuming the intent the
        // next line reads.
        waitUntil("chat with the seller", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sellerCannotBuyOrChatWithHimself() {
        // The signed-in account becomes the seller of shop 501 before the page is opened.
        server.catalog.shops.get(501).sellerId = signIn("13800000001").id;
        ServiceDetailActivity detail = openService("标志").get();
        assertEquals("不能购买自己的服务", text(detail, R.id.buy_service));
        detail.findViewById(R.id.buy_service).performClick();
        // The buy tap starts no activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.contact_seller).performClick();
        // The chat tap shows a toast instead of opening a chat.
        assertEquals("无法自言自语哦~", ShadowToast.getTextOfLatestToast());
    }
}

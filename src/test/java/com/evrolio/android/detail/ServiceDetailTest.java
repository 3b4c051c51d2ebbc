/*
 * Opens service 9001 from the home page as a signed-in user and checks that each kind of row in
 * its detail list shows the server's data. The info row holds the title, price, rating scores and
 * shop name, and the list also has the rating count, the first rating, an honours row, the text
 * content and image rows. The test then reads the server's catalog to confirm the visit was
 * counted once and recorded in the user's browse history.
 */
package com.evrolio.android.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.banner.CommentCountViewHolder;
import com.evrolio.android.ui.banner.ServiceCommentViewHolder;
import com.evrolio.android.ui.banner.ServiceContentHolder;
import com.evrolio.android.ui.banner.ServiceHonorViewHolder;
import com.evrolio.android.ui.banner.ServiceImageHolder;
import com.evrolio.android.ui.banner.ServiceInfoHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ServiceDetailTest extends PageTest {

    @Test
    public void serviceShowsPriceShopRatingsHonoursTextAndTallImages() {
        Accounts.Account me = signIn("13800000001");
        ServiceDetailActivity detail = openService("标志").get();
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        View info = holder(rows, ServiceInfoHolder.class).itemView;
        assertEquals("企业标志设计", text(info, R.id.service_title).trim());
        assertEquals("\uffe5800", text(info, R.id.service_price));
        assertEquals("4.3", text(info, R.id.service_rate_consistency));
        assertEquals("4", text(info, R.id.service_rate_efficiency));
        assertEquals("李设计工作室", text(info, R.id.user_name));
        assertEquals("3条评价", text(holder(rows, CommentCountViewHolder.class).itemView, R.id.comment_count));
        assertEquals("方案很专业，改稿也快。", text(holder(rows, ServiceCommentViewHolder.class).itemView, R.id.comment_content));
        assertNotNull(holder(rows, ServiceHonorViewHolder.class));
        // The content row's text is read with text(), so service_content_web_view must be a
        // TextView.
        assertEquals("提供三个方案，修改到满意。", text(holder(rows, ServiceContentHolder.class).itemView, R.id.service_content_web_view));
        // The second picture is taller than one view can draw: it is cut into strips.
        waitUntil("tall image strips", () -> {
            // The row at item count minus 2 is read as the tall picture's row; more than one child
            // in image_container means it was cut into strips.
            RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 2);
            return last instanceof ServiceImageHolder && ((LinearLayout) last.itemView.findViewById(R.id.image_container)).getChildCount() > 1;
        });
        // The view is counted and lands in the user's browse history.
        Catalog.Service service = server.catalog.services.get(9001);
        // Opening the page counts exactly one view.
        assertEquals(1, service.view);
        assertTrue(server.servicePages.history.get(me.id).containsKey(9001));
    }
}

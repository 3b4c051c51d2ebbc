/*
 * Follows the rating count row on service 9001's detail page to the full ratings list and checks
 * it. The checks cover the order and text of the rows, a row without photos hiding its image
 * strip, liking a rating, and opening a rating's photo viewer. The list fills after it loads, so
 * the test waits for at least three entries and lays the ListView out so its child views exist.
 */
package com.evrolio.android.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.ServiceCommentActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.ViewCommentImagesActivity;
import com.evrolio.android.ui.banner.CommentCountViewHolder;
import com.evrolio.server.Accounts;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServiceRatingsTest extends PageTest {

    @Test
    public void allRatingsOfAServiceWithTheirPhotos() {
        Accounts.Account me = signIn("13800000001");
        ServiceDetailActivity detail = openService("标志").get();
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        holder(rows, CommentCountViewHolder.class).itemView.performClick();
        ServiceCommentActivity ratings = next(detail, ServiceCommentActivity.class);
        ListView list = ratings.findViewById(R.id.comment_list_view);
        waitUntil("ratings", () -> list.getAdapter().getCount() >= 3);
        layout(list);
        assertEquals("方案很专业，改稿也快。", text(list.getChildAt(0), R.id.comment_content));
        assertEquals("第三稿终于满意。", text(list.getChildAt(2), R.id.comment_content));
        // The second rating has no photos, so its image container is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.comment_image_container).getVisibility());

        View second = list.getChildAt(1);
        second.findViewById(R.id.like_container).performClick();
        waitUntil("liked", () -> "1".equals(text(second, R.id.like_text)));
        // The vote lands on the second rate returned by ratesOf(9001, 0).
        assertTrue(server.catalog.ratesOf(9001, 0).get(1).votes.contains(me.id));

        // Tapping this image opens the viewer on the second of the rating's two photos, titled
        // 2/2.
        list.getChildAt(0).findViewById(R.id.comment_image1_2).performClick();
        ViewCommentImagesActivity photos = next(ratings, ViewCommentImagesActivity.class);
        assertEquals("2/2", text(photos, R.id.title_left_text));
        assertEquals("方案很专业，改稿也快。", text(photos, R.id.image_text));
    }
}

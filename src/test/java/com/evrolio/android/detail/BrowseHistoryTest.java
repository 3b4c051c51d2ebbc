/*
 * Seeds a user's browse history on the server, opens it from the user centre, and checks its day
 * grouping and deleting several rows at once. Entries show newest first, and a later row on the
 * same day hides its date. Deleting with nothing selected only shows a toast; deleting two
 * selected rows removes them from the server's map, which the test holds by reference.
 */
package com.evrolio.android.detail;

import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.BrowseHistoryActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;

public class BrowseHistoryTest extends PageTest {

    /**
     * Returns local-time seconds for a day and hour in one fixed month; set keeps the current
     * millisecond field, which the division by 1000 drops. at(10, 12) is 3 × 3600 = 10800 seconds
     * after at(10, 9).
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void historyIsGroupedByDayAndSelectedRowsAreDeleted() {
        Accounts.Account me = signIn("13800000001");
        LinkedHashMap<Integer, Long> seen = new LinkedHashMap<>();
        seen.put(9004, at(9, 12));
        seen.put(9003, at(10, 9));
        seen.put(9001, at(10, 12));
        // The map is stored by reference, so deletions the server makes show up in seen.
        server.servicePages.history.put(me.id, seen);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.browse_history_container).performClick();
        BrowseHistoryActivity history = next(home, BrowseHistoryActivity.class);
        ListView list = history.findViewById(R.id.list_view);
        waitUntil("history", () -> list.getAdapter().getCount() == 3);
        layout(list);
        // Newest first: 9001 and 9003 share a day, so the second row hides its date, and 9004
        // starts the earlier day.
        assertEquals("5月10日", text(list.getChildAt(0), R.id.service_time));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.service_time).getVisibility());
        assertEquals("5月9日", text(list.getChildAt(2), R.id.service_time));

        // The title bar icon enters selection mode before any delete.
        history.findViewById(R.id.title_bar_right_icon_container).performClick();
        history.findViewById(R.id.delete_btn).performClick();
        assertEquals("未选中服务", ShadowToast.getTextOfLatestToast());

        layout(list);
        // Rows 0 and 2 are 9001 and 9004, so only 9003 should remain.
        list.getChildAt(0).findViewById(R.id.delete_selector_container).performClick();
        list.getChildAt(2).findViewById(R.id.delete_selector_container).performClick();
        history.findViewById(R.id.delete_btn).performClick();
        waitUntil("deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[9003]", seen.keySet().toString());
        assertEquals(View.GONE, history.findViewById(R.id.delete_btn_container).getVisibility());
    }
}

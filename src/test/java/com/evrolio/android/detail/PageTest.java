package com.evrolio.android.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ways through the app shared by the tests of service, shop and user pages. The screen is tall, so
 * that lists bind every row.
 */
@Config(qualifiers = "h8000dp")
public abstract class PageTest extends AppTest {

    /** Lays a list out tall enough to bind every row. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 12000);
    }

    /** The first bound row of the given holder class, laying the list out first. */
    protected static <T extends RecyclerView.ViewHolder> T holder(RecyclerView list, Class<T> type) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(h)) {
                return type.cast(h);
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Like next(), but hands back the controller, to pause and resume the activity. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The home page, with its newest services loaded. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitUntil("home services", () -> holder(list, com.evrolio.android.ui.home.ServiceViewHolder.class) != null);
        return home;
    }

    /** Taps the home page's card whose title holds the words and follows it to the detail page. */
    protected static ActivityController<ServiceDetailActivity> openService(String words) {
        HomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof com.evrolio.android.ui.home.ServiceViewHolder && text(h.itemView, R.id.service_title).contains(words)) {
                h.itemView.performClick();
                ActivityController<ServiceDetailActivity> detail = nextController(home, ServiceDetailActivity.class);
                RecyclerView rows = detail.get().findViewById(R.id.recycler_view);
                waitUntil("service detail", () -> rows.getAdapter() != null
                        || detail.get().findViewById(R.id.service_expired).getVisibility() == View.VISIBLE);
                return detail;
            }
        }
        throw new AssertionError("no service card with " + words);
    }
}

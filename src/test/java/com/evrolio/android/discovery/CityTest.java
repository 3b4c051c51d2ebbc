/*
 * Covers the city chooser that HomeActivity starts for a result. The first test finds the located
 * city, jumps through the list with the A–Z index, picks a city, and checks that the choice
 * reaches the server account, the home title, the feed and UserManager's stored state. The second
 * test empties the server's IP regions so location fails, then reports a missing city, which first
 * sends the user to sign in. Robolectric does not run the chooser or return its result by itself,
 * so the test builds it from the captured intent and hands the result back to home.
 */
package com.evrolio.android.discovery;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.FeedbackMyCityActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.widget.QuickLocationView;
import com.evrolio.server.Accounts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CityTest extends DiscoveryTest {

    /**
     * Waits until the list holds more than three rows, meaning the server's cities have arrived
     * behind the fixed rows at the top.
     */
    private static RecyclerView cities(NewChooseCityActivity chooser) {
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        waitUntil("cities", () -> list.getAdapter().getItemCount() > 3);
        return list;
    }

    /** Touches one entry of the A–Z index, as a press (ACTION_DOWN) or a drag (ACTION_MOVE). */
    private static void touchIndex(QuickLocationView index, int action, int entry) throws Exception {
        Field height = QuickLocationView.class.getDeclaredField("mCharHeight");
        height.setAccessible(true);
        float gap = index.getResources().getDisplayMetrics().density;
        float y = gap + entry * (gap + height.getInt(index)) + 2;
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, action, index.getWidth() - 2, y, 0));
    }

    @Test
    public void theHomeCityIsChosenAndKeptLocallyAndOnTheServer() throws Exception {
        // Signing in returns the server-side account, so the test can later read the stored region
        // from its extra data.
        Accounts.Account user = signIn("13800000001");
        HomeActivity home = home();
        home.findViewById(R.id.home_city).performClick();
        // Home starts the chooser for a result; this captured intent is used both to build the
        // chooser and to deliver its result back.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        NewChooseCityActivity chooser = Robolectric.buildActivity(NewChooseCityActivity.class, asked.intent).setup().get();
        RecyclerView list = cities(chooser);
        View located = row(list, 0);
        // Row 0 shows the city the server resolves from the client's address. The second test
        // empties ipRegions to make this lookup fail.
        waitUntil("located city", () -> "浙江 杭州市".equals(text(located, R.id.user_location)));
        assertEquals("北京 北京市", text(row(list, 1), R.id.hot_city1));
        // The index has two entries before "A", so B is entry 2 + 1 = 3. A press on it scrolls the
        // list until the B header sits at position 2.
        touchIndex(chooser.findViewById(R.id.quick_location_view), MotionEvent.ACTION_DOWN, 2 + ('B' - 'A'));
        waitUntil("letter B on top", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 2);
        assertEquals("B", text(row(list, 2), R.id.charecter_text));
        // Dragging to entry 1 moves the list back up to the hot-city row at position 1.
        touchIndex(chooser.findViewById(R.id.quick_location_view), MotionEvent.ACTION_MOVE, 1);
        waitUntil("dragged up to the hot cities", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 1);

        // In the seeded city list, Shanghai is the entry at position 11.
        TextView shanghai = row(list, 11).findViewById(R.id.city_text);
        assertEquals("上海 上海市", shanghai.getText().toString());
        shanghai.performClick();
        waitUntil("chosen", chooser::isFinishing);
        // The pick is stored on the server account under select_region as region 310100.
        assertEquals(310100, ((JsonObject) user.extra.get("select_region")).get("region_id").getAsInt());
        // Feeds the chooser's result code and intent into home's result callback, which then
        // updates the city title.
        shadowOf(home).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("上海市", text(home, R.id.home_city));
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        // Five rows above the services, the two services of Shanghai, and one more row at the end.
        waitUntil("services of the city", () -> feed.getAdapter().getItemCount() == 5 + 2 + 1);
        // Reloading UserManager from storage shows the region was also kept locally, not just in
        // memory.
        UserManager.getInstance().load();
        assertEquals(310100, UserManager.getInstance().getSelectRegion().getRegion_id());
    }

    @Test
    public void anUnlocatableAddressSaysSoAndAMissingCityIsReportedAfterLogin() {
        // With no IP regions on the server, the located-city row can only show its failure view.
        server.discovery.ipRegions.clear();
        HomeActivity home = home();
        home.findViewById(R.id.home_city).performClick();
        // The controller is kept so the chooser can be paused and resumed after the sign-in that
        // the feedback path needs.
        ActivityController<NewChooseCityActivity> controller =
                Robolectric.buildActivity(NewChooseCityActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        NewChooseCityActivity chooser = controller.get();
        RecyclerView list = cities(chooser);
        View located = row(list, 0);
        waitUntil("location failed", () -> located.findViewById(R.id.request_location_fail).getVisibility() == View.VISIBLE);

        // The last row offers to report a missing city; with no one signed in, it starts the login
        // screen first.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.edit_own_city).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        Accounts.Account user = signIn("13800000002");
        // Pausing and resuming the chooser after signing in makes it go on to the feedback screen,
        // which the next line expects.
        controller.pause().resume();
        FeedbackMyCityActivity feedback = next(chooser, FeedbackMyCityActivity.class);
        View submit = feedback.findViewById(R.id.title_right_text);
        // Submitting with an empty city only shows a toast, and no feedback is sent.
        submit.performClick();
        assertEquals(feedback.getString(R.string.city_cannot_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.my_city)).setText("苏州");
        ((EditText) feedback.findViewById(R.id.my_skilled)).setText("园林设计");
        submit.performClick();
        // The feedback is posted asynchronously, so the test waits for the server to record
        // exactly one entry.
        waitUntil("feedback sent", () -> server.account.cityFeedback.size() == 1);
        assertEquals("苏州", server.account.cityFeedback.get(0).get("city").getAsString());
        assertEquals(user.id, server.account.cityFeedback.get(0).get("user_id").getAsInt());
        // A dialog is shown once the server has accepted the feedback.
        waitUntil("thanks", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Drives the launch flow under Robolectric. With the three runtime permissions granted, a first
 * launch shows four guide pages once the main looper runs past a second, and the start button on
 * the last page starts the home screen; a second launch in the same test skips the guide. The
 * other tests check two things: refusing the requested permissions leads to a dialog whose button
 * opens the app settings, and the home screen selects the tab named by the "home_fragment" extra.
 */
package com.evrolio.android.start;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.LaunchActivity;
import com.evrolio.android.ui.fragment.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    /**
     * Grants the phone-state permission and both storage permissions through the application's
     * shadow, so the launch screen is not held at a permission request. The refusal test does not
     * call this, so there the permissions are requested at setup.
     */
    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunShowsGuidePagesThenStartOpensHomeAndLaterRunsGoStraightHome() {
        grantAll();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advancing the main looper by 1100 ms, just past one second, runs the launch screen's
        // delayed step. The same wait is used before the second launch hands over to the home
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ViewPager pager = launch.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The adapter count and the indicator container's child count must both be four, one per
        // guide page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) launch.findViewById(R.id.guide_page_tab_container)).getChildCount());
        assertNull("no page opened before start", shadowOf(launch).getNextStartedActivity());

        // Jumps straight to the last page, index 3 of 4, without smooth scrolling, then idles the
        // looper so page-change handling runs before the start button is clicked.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        launch.findViewById(R.id.start_app_now).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is fed to a fresh HomeActivity, so the assertion checks which tab
        // that exact intent selects.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.tab_home).isSelected());

        // The guide was seen: the next start opens the home page after a second.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // On the second launch the pager stays GONE, so the guide-seen state set during the first
        // run carries over to a new activity instance.
        assertEquals(View.GONE, again.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void refusedStoragePermissionAsksToOpenSettings() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With no permissions granted, setup issues a request. The test reads back the requested
        // names and answers every one as denied, with request code 2.
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        launch.onRequestPermissionsResult(2, asked, refused);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.go_set).performClick();
        // The dialog's settings button must start the application-settings action and also finish
        // the launch screen.
        assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(launch).getNextStartedActivity().getAction());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void homeOpensTheTabItIsAskedFor() {
        // Extra value 3 selects the user-centre tab. The first fragment in the manager is checked
        // too, so the selected tab and the content shown must agree.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("home_fragment", 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(home.findViewById(R.id.tab_user_center).isSelected());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof UserCenterFragment);
        home.findViewById(R.id.tab_home).performClick();
        // Clicking the home tab must switch getCurrentTab to TAB_HOME.
        assertEquals(HomeActivity.TAB_HOME, home.getCurrentTab());
    }
}

/*
 * Shared navigation and fixtures for the verification tests. centre() goes home, opens the user
 * tab, taps the verification entry and builds the started VerifyCenterActivity; row, tap and state
 * then find list rows by their title. picture and pickFromGallery supply an image through a faked
 * gallery result, and installAlipay registers a handler for alipays links. row lays the list out
 * on every call, so it can be used at any point after the centre has loaded.
 */
package com.evrolio.android.verify;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens the verification centre the way a user does: home, the "me" tab, "verification". */
abstract class VerifyTestBase extends AppTest {

    protected static VerifyCenterActivity openCentre() {
        // Drops the controller; tests that need to deliver newIntent call centre() instead.
        return centre().get();
    }

    protected static ActivityController<VerifyCenterActivity> centre() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_verify_container).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VerifyCenterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VerifyCenterActivity> centre = Robolectric.buildActivity(VerifyCenterActivity.class, intent).setup();
        // Waits until the list holds more than two entries, which is taken as the server's items
        // having arrived.
        waitUntil("verify list", () -> ((ListView) centre.get().findViewById(R.id.list_view)).getCount() > 2);
        return centre;
    }

    /** The row of a verification item, found by its title. */
    protected static View row(VerifyCenterActivity centre, String title) {
        ListView list = centre.findViewById(R.id.list_view);
        // A ListView in a test has no child views until it is measured and laid out; the 1080x1920
        // box decides how many rows exist as children, and a row outside it would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.verify_type_name);
            // contentEquals compares the CharSequence text directly, so spans or other text types
            // still match.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test, rather than returning null, when no row carries that title.
        throw new AssertionError("no row " + title);
    }

    /** Taps the row's button, whichever state it shows. */
    protected static void tap(VerifyCenterActivity centre, String title) {
        View row = row(centre, title);
        // Each row shows either the not-verified button or the verified one; whichever is visible
        // is tapped.
        View button = row.findViewById(R.id.verify_state_not_verify);
        (button.getVisibility() == View.VISIBLE ? button : row.findViewById(R.id.verify_state_verified)).performClick();
    }

    protected static String state(VerifyCenterActivity centre, String title) {
        View row = row(centre, title);
        TextView button = row.findViewById(R.id.verify_state_not_verify);
        // Returns the label of the visible button, for example "立即认证" before verification or "去查看"
        // after it.
        return (button.getVisibility() == View.VISIBLE ? button
                : (TextView) row.findViewById(R.id.verify_state_verified)).getText().toString();
    }

    /** A small picture in the app's files, as a gallery would hand it over. */
    protected static File picture(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A 64 by 48 RGB image with one red pixel at (3, 4), so the written PNG is not blank.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff0000);
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            // The IOException is wrapped so that callers need not declare it.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The gallery the activity asked for answers with this picture. */
    protected static void pickFromGallery(Activity activity, File picture) {
        // Takes the next activity started for a result, requires it to be a pick request and
        // answers it with RESULT_OK and the file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The Alipay app is on the device: it takes alipays:// links. */
    protected static void installAlipay() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.SchemeLauncherActivity");
        pm.addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        try {
            pm.addIntentFilterForActivity(alipay, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

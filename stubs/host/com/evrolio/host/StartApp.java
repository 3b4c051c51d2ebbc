// The README's start command: runs the app in its host, Robolectric. It starts the replacement
// server, lets Robolectric boot EvroLio from the manifest, starts the launcher activity, answers
// the system's permission prompt and lets the start flow run into HomeActivity, printing each
// activity it reaches and saving a picture of it to target/screens/. Then, as a user would, it
// logs in with a seeded seller account on the login screen, and starts the app a second time, as
// the device does after the process ended: the stored session's start-up info is loaded from the
// replacement server. Run it with
// `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
package com.evrolio.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.LaunchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("replacement server: " + Host.server().baseUrl());
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Host.prepareNativeBuffers();
        // The user allows what the start asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Activity current = show(launch.get(), "1_launch");
        // The start waits a second, then shows the guide pages on a first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        current = show(current, "2_guide");
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            android.support.v4.view.ViewPager pager = current.findViewById(R.id.view_pager);
            pager.setCurrentItem(3, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(current, "3_guide_last_page");
            current.findViewById(R.id.start_app_now).performClick();
            next = shadowOf(current).getNextStartedActivity();
        }
        Activity home = start(next);
        settle();
        show(home, "4_home");

        // The user logs in from the user centre.
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_login_text).performClick();
        Activity login = start(shadowOf(home).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_fragment_mobile)).setText("13900000001");
        ((EditText) login.findViewById(R.id.login_fragment_password)).setText("123456");
        show(login, "5_login");
        login.findViewById(R.id.login_fragment_login).performClick();
        settle();
        show(home, "6_user_center");

        // The app starts again with the stored session.
        app.onCreate();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Activity home2 = start(shadowOf(again).getNextStartedActivity());
        settle();
        show(home2, "7_home_second_start");
        System.out.println("requests served: " + Host.server().requests());
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets requests reach the replacement server and come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + name + ": " + activity.getClass().getName()
                + " -> " + Host.screenshot(activity, name).getPath());
        return activity;
    }
}

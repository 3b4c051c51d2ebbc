package com.evrolio.android;

import android.os.Looper;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.host.Host;
import com.evrolio.server.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one replacement server for the run, set back to its seed data before
 * each test, and a signed-out user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.server();
    }

    @Before
    public void resetState() {
        server.reset();
        UserManager.getInstance().load();
        NetworkStateManager.getInstance().updateNetworkState();
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}

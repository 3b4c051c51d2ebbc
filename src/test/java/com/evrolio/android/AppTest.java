package com.evrolio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evrolio.android.login.AccountManager;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.RetrofitContainer;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.host.Host;
import com.evrolio.server.Accounts;
import com.evrolio.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    public void resetState() throws Exception {
        Host.prepareNativeBuffers();
        server.reset();
        UserManager.getInstance().load();
        NetworkStateManager.getInstance().updateNetworkState();
        // What lives as long as a process starts afresh with each test: the once-per-run update
        // prompt, and the file provider's roots (each test has its own data folders).
        HomeActivity.sHasShowVersionDialog = false;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** What a test set off is answered while it runs, not into the next test's set-up. */
    @After
    public void letRequestsEnd() {
        requestsAnswered();
    }

    /**
     * Makes an account on the replacement server and logs it in through the app's own login
     * (AccountManager), as the login screen does.
     */
    protected static Accounts.Account signIn(String mobile) {
        Accounts.Account account = server.accounts.create(mobile, "secret1");
        requestsAnswered();
        final List<Object> done = new ArrayList<>();
        AccountManager.getInstance().login(mobile, "secret1", new SimpleSubscriber<BaseResult<User>>() {
            @Override
            public void onNext(BaseResult<User> result) {
                done.add(result);
            }

            @Override
            public void onError(Throwable e) {
                done.add(e);
            }
        });
        waitUntil("login of " + mobile, () -> !done.isEmpty() && UserManager.getInstance().isLoggedIn());
        return account;
    }

    /**
     * As a user's pause would before logging in or out: waits until none of the app's HTTP clients
     * has a call under way, at two checks in a row. A request signed for one session and sent with
     * the next is refused, and a "login lost" answer would log the next user out.
     */
    protected static void requestsAnswered() {
        RetrofitContainer retrofits = RetrofitContainer.getInstance();
        int[] quietChecks = {0};
        waitUntil("the app's requests answered", () -> {
            int running = 0;
            for (Retrofit r : Arrays.asList(retrofits.getBaseRetrofit(), retrofits.getLoginRetrofit(), retrofits.getSyncBaseRetrofit())) {
                running += ((OkHttpClient) r.callFactory()).dispatcher().runningCallsCount();
            }
            quietChecks[0] = running == 0 ? quietChecks[0] + 1 : 0;
            return quietChecks[0] > 1;
        });
    }

    /**
     * A new code for this number and purpose that begins with 0, as real codes may; the server
     * then expects it instead of the one sent before.
     */
    protected static String codeWithLeadingZero(String mobile, String type) {
        String code;
        do {
            code = server.accounts.sendSmsCode(mobile, type);
        } while (!code.startsWith("0"));
        return code;
    }

    /** The activity the given one started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** Lets a picker's folder list slide (20 dp a frame) to its end. */
    protected static void slide() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}

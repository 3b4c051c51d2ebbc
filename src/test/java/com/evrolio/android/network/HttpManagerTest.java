/*
 * Drives the app's network layer against the test server from AppTest, through the API proxy of
 * the HttpManager singleton, and checks three outcomes: a normal answer, a server error, and no
 * network at all. Each test subscribes a Recorder, which stores every value and error the request
 * delivers. Answers arrive asynchronously, so each test then polls with waitUntil until one of the
 * Recorder's lists fills. The error test also follows what the app does after the error: it logs
 * out, shows a toast and starts the login screen.
 */
package com.evrolio.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.evrolio.android.AppTest;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.NoNetworkException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.NewAppHomeInfo;
import com.evrolio.android.network.result.Token;
import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HttpManagerTest extends AppTest {

    /** Keeps what a request hands back. */
    private static class Recorder<T> extends SimpleSubscriber<T> {
        /**
         * Filled on whichever thread delivers the answer and read by the waitUntil polls; the
         * tests look only at the first entry.
         */
        final List<T> results = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();

        @Override
        public void onNext(T t) {
            results.add(t);
        }

        @Override
        public void onError(Throwable e) {
            errors.add(e);
            // Passing the error on to SimpleSubscriber keeps the app's own error handling in play,
            // so a test sees what the app does with the error and not only the error itself.
            super.onError(e);
        }
    }

    private static ApiManager api() {
        // Requests go through the same proxy the app uses, so whatever it adds to each call, such
        // as the network-state check, is exercised too.
        return HttpManager.getInstance().getApiManagerProxy();
    }

    @Test
    public void signedRequestGetsTheServersAnswer() {
        Recorder<BaseResult<NewAppHomeInfo>> home = new Recorder<>();
        api().getAppHomeInfoV2(1, 0, 1, 1).subscribe(home);
        // Either outcome ends the wait, so a failed request fails at once on the next assertion
        // and prints its errors instead of running into a timeout.
        waitUntil("home page", () -> !home.results.isEmpty() || !home.errors.isEmpty());
        assertTrue(home.errors.toString(), home.errors.isEmpty());
        NewAppHomeInfo info = home.results.get(0).getData();
        // The bucket endpoint in the answer equals the test server's base URL, which shows the
        // data came from that server.
        assertEquals(server.baseUrl(), info.getBucket().getEndpoint());
    }

    @Test
    public void serverErrorBecomesApiExceptionAndABadTokenLogsOut() {
        // A fresh account with a live session whose token is saved as after a login, so the later
        // refusal has a login to undo.
        Accounts.Account account = server.accounts.create("13800000011", "secret1");
        server.accounts.newSession(account);
        Token token = new Token();
        token.setUser_token(account.token);
        UserManager.getInstance().saveToken(token);
        assertTrue(UserManager.getInstance().isLoggedIn());

        Recorder<BaseResult<Token>> refresh = new Recorder<>();
        // The server does not know this refresh token and refuses it; the code it answers with
        // must reach the subscriber as an ApiException carrying that code.
        api().refreshToken("not-a-refresh-token").subscribe(refresh);
        waitUntil("refusal", () -> !refresh.errors.isEmpty());
        ApiException error = (ApiException) refresh.errors.get(0);
        assertEquals(100019, error.getErrorCode());
        assertFalse("the bad token logs the user out", UserManager.getInstance().isLoggedIn());
        // The toast shows the exception's message, which is the server's text.
        assertEquals(error.getMsg(), ShadowToast.getTextOfLatestToast());
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkStopsTheRequestBeforeItLeaves() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing every network and clearing the active network info empties the connectivity
        // service; updateNetworkState then has the state manager read that before the request is
        // made.
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).removeNetwork(network);
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkStateManager.getInstance().updateNetworkState();
        assertEquals(NetworkStateManager.NETWORK_NONE, NetworkStateManager.getInstance().getNetWorkState());
        Recorder<BaseResult<NewAppHomeInfo>> home = new Recorder<>();
        // Comparing the server's request count before and after shows the request failed on the
        // device and never reached the server.
        int before = server.requests().size();
        api().getAppHomeInfoV2(0, 0, 0, 1).subscribe(home);
        waitUntil("failure", () -> !home.errors.isEmpty());
        assertTrue(home.errors.get(0) instanceof NoNetworkException);
        assertEquals(before, server.requests().size());
    }
}

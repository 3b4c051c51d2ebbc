/*
 * Runs AccountManager.autoLogin three times on one signed-in session. Each run is observed through
 * MessageCountChangeEvent posts, the server's request log and UserManager state. The order
 * matters: the first run sees a fresh token and the second a token cut to one hour. The third
 * follows the server ending the session.
 */
package com.evrolio.android.network;

import com.evrolio.android.AppTest;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.Token;
import com.evrolio.server.Accounts;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The start-up call: a stored session is checked, refreshed when less than a day is left, or dropped. */
public class AutoLoginTest extends AppTest {
    public static class Counts {
        final List<MessageCountChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void onMessage(MessageCountChangeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void storedSessionLoadsStartUpInfoAndIsRefreshedOrDropped() {
        Accounts.Account account = signIn("13800000021");
        // The unread system count set on the server is expected back as mSystemCount in the first
        // event.
        account.extra.put("unread_system", 3);
        Counts counts = new Counts();
        EventBus.getDefault().register(counts);
        // Unregistering in finally keeps the default bus free of this subscriber if an assertion
        // fails.
        try {
            AccountManager.getInstance().autoLogin();
            waitUntil("start-up info", () -> !counts.events.isEmpty());
            assertEquals(3, counts.events.get(0).mSystemCount);
            assertTrue(server.requests().contains("GET /app/v2/app/initialize"));

            // Less than a day left: the token is refreshed first.
            String oldToken = UserManager.getInstance().getUserToken();
            Token token = UserManager.getInstance().getUser().getToken();
            // Expiry is an absolute time one hour ahead, less than a day, so the next autoLogin
            // must refresh the token first.
            token.setToken_expire_in(System.currentTimeMillis() + 3600 * 1000L);
            UserManager.getInstance().saveToken(token);
            AccountManager.getInstance().autoLogin();
            // At least two events means the run after the refresh has also loaded start-up info.
            waitUntil("refresh", () -> counts.events.size() >= 2);
            assertTrue(server.requests().contains("GET /app/v2/user/session"));
            assertNotEquals(oldToken, UserManager.getInstance().getUserToken());
            // The refreshed token must equal the one the server holds for the account.
            assertEquals(account.token, UserManager.getInstance().getUserToken());

            // The server ended the session: the stored user is dropped.
            server.accounts.endSession(account);
            // After the server ends the session, autoLogin must leave no user logged in.
            AccountManager.getInstance().autoLogin();
            waitUntil("logout", () -> !UserManager.getInstance().isLoggedIn());
            assertFalse(UserManager.getInstance().isLoggedIn());
        } finally {
            EventBus.getDefault().unregister(counts);
        }
    }
}

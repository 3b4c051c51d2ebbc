/*
 * Checks that app sign-in drives chat sign-in. Logging in makes the chat client's current account
 * "u" plus the user id, and the relay reports it online, while logout reverses both. A later
 * autoLogin after only a chat logout signs in again. A failed first chat token fetch does not stop
 * a shop's contact button from opening the chat.
 */
package com.evrolio.android.chat;

import com.evrolio.android.R;
import com.evrolio.android.detail.ShopPageTest;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.ReplacementServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ChatSignInTest extends ChatTestBase {

    @Test
    public void appLoginSignsIntoChatAndLogoutSignsOut() {
        home();
        Accounts.Account me = signInToChat("13800000001");
        // The chat account id is "u" followed by the numeric user id, so id 7 gives "u7".
        String accid = "u" + me.id;
        assertEquals(accid, NIMClient.getCurrentAccount());
        waitUntil("online at the relay", () -> server.imRelay.isOnline(accid));

        AccountManager.getInstance().logout(true);
        waitUntil("signed out at the relay", () -> !server.imRelay.isOnline(accid));
        assertFalse(NimLoginManager.getInstance().isLoggedIn());
        assertEquals(null, NIMClient.getCurrentAccount());
    }

    @Test
    public void nextStartSignsInWithTheStartUpCredentials() {
        Accounts.Account me = signInToChat("13800000001");
        // Logging out of chat alone keeps the app account signed in, which is the state autoLogin
        // starts from.
        NIMClient.getService(AuthService.class).logout(); // the process ends, and the chat with it
        AccountManager.getInstance().autoLogin(); // what the application does when it starts again
        waitUntil("signed in again", () -> ("u" + me.id).equals(NIMClient.getCurrentAccount()));
    }

    @Test
    public void aFailedChatTokenFetchDoesNotStopALaterChatFromOpening() {
        // The counter is a one-element array so the route lambda can change it.
        int[] tokenCalls = {0};
        server.route("POST", "/api/app/v1/im/get_token", r -> {
            // The post-increment makes only call 0 fail, with the count becoming 1. Later calls
            // return the caller's chat JSON.
            if (tokenCalls[0]++ == 0) {
                throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "服务器繁忙");
            }
            return server.accounts.imJson(r.requireUser());
        });
        signIn("13800000001");
        // After all requests are answered, exactly one token call has been made: the failed one.
        requestsAnswered();
        assertEquals(1, tokenCalls[0]);

        UserInfoActivity shop = ShopPageTest.openShop("李设计工作室").get();
        shop.findViewById(R.id.contact_user).performClick();
        waitUntil("chat opened", () -> shadowOf(shop).peekNextStartedActivity() != null);
        ChatActivity chat = follow(shop, ChatActivity.class);
        // The chat is opened for the shop owner's relay account even though the earlier token
        // fetch failed.
        assertEquals(accid(server.accounts.byMobile("13900000001")), chat.getIntent().getStringExtra(ChatActivity.INTENT_KEY_IDENTIFY));
    }
}

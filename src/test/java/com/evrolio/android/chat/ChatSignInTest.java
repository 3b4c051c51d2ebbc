package com.evrolio.android.chat;

import com.evrolio.android.login.AccountManager;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.server.Accounts;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ChatSignInTest extends ChatTestBase {

    @Test
    public void appLoginSignsIntoChatAndLogoutSignsOut() {
        home();
        Accounts.Account me = signInToChat("13800000001");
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
        NIMClient.getService(AuthService.class).logout(); // the process ends, and the chat with it
        AccountManager.getInstance().autoLogin(); // what the application does when it starts again
        waitUntil("signed in again", () -> ("u" + me.id).equals(NIMClient.getCurrentAccount()));
    }
}

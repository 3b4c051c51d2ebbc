/*
 * Checks the ways a chat screen is opened: the customer-service entry in the messages tab header,
 * the contact button on a shop page, and a web page asking through the JavaScript bridge with a
 * shop's uuid. Each path ends in a ChatActivity whose identity extra names the peer. The bridge
 * path refuses to open a chat when the shop's seller is the signed-in user, showing a toast and
 * starting nothing.
 */
package com.evrolio.android.chat;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrolio.android.R;
import com.evrolio.android.detail.ShopPageTest;
import com.evrolio.android.jsbridge.JsBridge;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.ui.widget.SwipeListView;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OpenChatTest extends ChatTestBase {
    /**
     * Account id of the customer-service peer; its messages fill the header's customer-service
     * line rather than adding a conversation row.
     */
    private static final String KEFU = "1f11700b2e6596a41a1b363dcfdc23ed";

    /**
     * Reads the peer account id the chat screen was started with.
     */
    private static String peerOf(ChatActivity chat) {
        return chat.getIntent().getStringExtra(ChatActivity.INTENT_KEY_IDENTIFY);
    }

    @Test
    public void customerServiceOpensFromTheMessagesTab() {
        HomeActivity home = home();
        Accounts.Account me = signInToChat("13800000001");
        server.imRelay.sendText(KEFU, accid(me), "您好，有什么可以帮您？");
        SwipeListView list = messagesTab(home);
        waitUntil("customer service's message in the header",
                () -> "您好，有什么可以帮您？".equals(text(row(list, 0), R.id.customer_service_last_message)));
        assertEquals(1, list.getAdapter().getCount()); // not a conversation row
        // A tap before the customer-service list has answered opens nothing: tap again until it opens.
        waitUntil("chat opened", () -> {
            // The tap runs inside the condition, so it is repeated on each check; peek leaves the
            // intent in place for follow to take.
            row(list, 0).findViewById(R.id.customer_service).performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        ChatActivity chat = follow(home, ChatActivity.class);
        assertEquals(KEFU, peerOf(chat));
        waitUntil("agent's name", () -> "平台客服".equals(text(chat.findViewById(android.R.id.content), R.id.friend_name)));
    }

    @Test
    public void theShopPageAndAWebPageOpenTheSellersChatButNotWithOneself() {
        Accounts.Account me = signInToChat("13800000001");
        UserInfoActivity shop = ShopPageTest.openShop("李设计工作室").get();
        shop.findViewById(R.id.contact_user).performClick();
        waitUntil("chat opened", () -> shadowOf(shop).peekNextStartedActivity() != null);
        // The contact button targets the shop's seller, the account seeded with this mobile
        // number.
        assertEquals(accid(server.accounts.byMobile("13900000001")), peerOf(follow(shop, ChatActivity.class)));

        // a web page asks through the bridge with the uuid of a shop
        WebActivity web = start(WebActivity.class, new android.content.Intent().putExtra("web_url", server.baseUrl() + "/m/about"));
        // The bridge object is read from the WebView found in the activity's view tree and then
        // called directly, not from page script.
        JsBridge bridge = (JsBridge) shadowOf(webView(web.getWindow().getDecorView())).getJavascriptInterface("");
        bridge.openApp(server.baseUrl() + "/m/homepage?action=chat&uuid=502");
        waitUntil("chat opened", () -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals(accid(server.accounts.byMobile("13900000002")), peerOf(follow(web, ChatActivity.class)));

        // Making the signed-in user the seller of shop 502 turns the same request into a refusal
        // toast with no screen started.
        server.catalog.shops.get(502).sellerId = me.id;
        bridge.openApp(server.baseUrl() + "/m/homepage?action=chat&uuid=502");
        waitUntil("refused", () -> "无法自言自语哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if there
     * is none; the loop condition rechecks that v is a ViewGroup, so plain views skip the loop.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}

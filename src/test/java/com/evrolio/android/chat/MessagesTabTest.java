/*
 * Drives the home screen's messages tab against the in-process server: a signed-in user receives a
 * system notice and chat messages, and the tab's header row, conversation row, unread counts and
 * tab badge are checked as they update. The first test then swipes a conversation row open and
 * closed with raw touch events, deletes it, opens the notification list and comes back to the tab
 * so the counts are asked for again. The second test starts logged out, checks the login prompt,
 * then signs in and opens a conversation's chat. Account setup, waiting and row reading come from
 * helpers inherited from ChatTestBase.
 */
package com.evrolio.android.chat;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.SystemNotificationActivity;
import com.evrolio.android.ui.widget.SwipeListView;
import com.evrolio.server.Accounts;
import com.evrolio.server.MessageApi;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTabTest extends ChatTestBase {

    @Test
    public void tabShowsConversationsAndNotificationCountsAndSwipeDeletesAConversation() {
        // The peer is the sender; its accid is the address the relay uses for every message sent
        // to the signed-in user below.
        Accounts.Account peer = server.accounts.create("13900000009", "secret1");
        String peerId = accid(peer);
        HomeActivity home = home();
        Accounts.Account me = signInToChat("13800000001");
        String myId = accid(me);
        MessageApi.notify(me, "system", notice("订单已付款", "app", "order_details"));
        server.imRelay.sendText(peerId, myId, "第一条");

        SwipeListView list = messagesTab(home);
        // One system notice and one chat message give two rows: row 0 is the header that carries
        // the notification summaries, and row 1 is the peer's conversation.
        waitUntil("conversation row", () -> list.getAdapter().getCount() == 2);
        server.imRelay.sendText(peerId, myId, "第二条"); // arrives while the tab shows
        // The row must show the newest text and an unread count of 2, which counts both of the
        // peer's messages.
        waitUntil("second message", () -> "第二条".equals(text(row(list, 1), R.id.last_message))
                && "2".equals(text(row(list, 1), R.id.new_message_text)));
        // The header's notification summary comes from its own request, apart from the chat.
        waitUntil("notification header", () -> "订单已付款".equals(text(row(list, 0), R.id.system_notification_last)));
        View header = row(list, 0);
        assertEquals("订单已付款", text(header, R.id.system_notification_last));
        // The header counts the one unread system notice, and the tab badge shows while unread
        // items are pending.
        assertEquals("1", text(header, R.id.system_new_message_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_message_badge).getVisibility());
        View conversation = row(list, 1);
        assertEquals(peer.nickname, text(conversation, R.id.user_name));
        assertEquals("2", text(conversation, R.id.new_message_text));

        // swipe the row left: its delete button shows; tap it
        float y = conversation.getTop() + conversation.getHeight() / 2f;
        // The swipe starts at 90% of the row width and ends at 40%, a leftward drag of half the
        // width at the row's vertical centre; on a 1000 px row that is 900 → 600 → 400 px.
        float x = conversation.getWidth();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * 0.9f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x * 0.6f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x * 0.4f, y, 0));
        // A touch on another row while this one slides open leaves the slide on this row.
        float headerY = header.getTop() + header.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t + 110, t + 110, MotionEvent.ACTION_DOWN, x * 0.5f, headerY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 110, t + 120, MotionEvent.ACTION_CANCEL, x * 0.5f, headerY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The header keeps zero scroll, while the conversation row has scrolled by exactly its
        // delete button's width, which means it is fully open.
        assertEquals(0, header.getScrollX());
        assertEquals(conversation.findViewById(R.id.delete_conversion).getWidth(), conversation.getScrollX());
        // A drag back that a parent takes over (cancel) settles the row as a release would.
        list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, x * 0.5f, y, 0));
        // Moves of +30 and then +35 px to the right start a drag back toward closed before the
        // cancel arrives, and after settling the row's scroll is zero.
        list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 210, MotionEvent.ACTION_MOVE, x * 0.5f + 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 220, MotionEvent.ACTION_MOVE, x * 0.5f + 35, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 230, MotionEvent.ACTION_CANCEL, x * 0.5f + 35, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, conversation.getScrollX());
        // The row leaves the adapter at once, so the count drops to the header alone without
        // waiting; the server's copy is awaited next because it may lag.
        conversation.findViewById(R.id.delete_conversion).performClick();
        assertEquals(1, list.getAdapter().getCount());
        waitUntil("dropped at the server", () -> server.imRelay.recent(myId).size() == 0);

        // Opening the system notification list clears the unread count at the server, after which
        // the tab badge goes away.
        row(list, 0).findViewById(R.id.system_notification).performClick();
        assertNotNull(follow(home, SystemNotificationActivity.class));
        waitUntil("badge off", () -> home.findViewById(R.id.tab_message_badge).getVisibility() == View.GONE);
        assertEquals(0, server.accounts.unread(me, "system"));

        // A notice posted while the list was open shows on the tab after leaving it and coming
        // back.
        MessageApi.notify(me, "system", notice("退款已同意", "app", "refund_details"));
        home.findViewById(R.id.tab_home).performClick();
        home.findViewById(R.id.tab_message).performClick(); // back on the tab: counts asked again
        waitUntil("new count", () -> "1".equals(text(row(list, 0), R.id.system_new_message_text)));
    }

    @Test
    public void rowOpensItsChatAndLoggedOutTabAsksToLogIn() {
        HomeActivity home = home();
        SwipeListView list = messagesTab(home);
        // Before sign-in the tab shows a login prompt, and its link starts the login screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_not_logged_in).getVisibility());
        home.findViewById(R.id.message_login_text).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Accounts.Account peer = server.accounts.create("13900000009", "secret1");
        String myId = accid(signInToChat("13800000001"));
        assertEquals(View.GONE, home.findViewById(R.id.message_not_logged_in).getVisibility());
        server.imRelay.sendText(accid(peer), myId, "在吗");
        waitUntil("conversation row", () -> list.getAdapter().getCount() == 2);
        // Position 1 is the conversation because position 0 is the header; the tap opens that
        // peer's chat, after which the server reports nothing unread from the peer.
        list.performItemClick(row(list, 1), 1, 1);
        ChatActivity chat = follow(home, ChatActivity.class);
        assertEquals(accid(peer), chat.getIntent().getStringExtra(ChatActivity.INTENT_KEY_IDENTIFY));
        waitUntil("read at the server", () -> server.imRelay.unread(myId, accid(peer)) == 0);
    }
}

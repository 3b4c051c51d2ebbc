package com.evrolio.android.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.widget.SwipeListView;
import com.evrolio.server.Accounts;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests. The app is one account (signed in through the app, chat through the NIM stand-in);
 * the other account's chat client is played through the replacement server's relay
 * (server.imRelay.sendText / sendFile / read / messages), which is what that client asks of it.
 */
public abstract class ChatTestBase extends AppTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The chat sign-in outlives a test (a singleton): start each test signed out of chat. */
    @Before
    public void signOutOfChat() {
        EventBus.getDefault().post(new LoginEvent(false));
    }

    /** Screens left open would keep listening to the chat and the event bus in later tests. */
    @After
    public void closeScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected HomeActivity home() {
        return start(HomeActivity.class, null);
    }

    /** The activity the given one started last, created and shown (closed after the test). */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** The chat account of a user, registered with the relay. */
    protected static String accid(Accounts.Account a) {
        return server.accounts.imJson(a).get("accid").getAsString();
    }

    /** Signs in through the app and waits for its chat sign-in. */
    protected static Accounts.Account signInToChat(String mobile) {
        Accounts.Account me = signIn(mobile);
        waitUntil("chat login", () -> NimLoginManager.getInstance().isLoggedIn());
        return me;
    }

    /** The messages tab of the home page, shown. */
    protected static SwipeListView messagesTab(HomeActivity home) {
        home.findViewById(R.id.tab_message).performClick();
        return home.findViewById(R.id.message_list);
    }

    /** The list's row at a position, laid out as on screen. */
    protected static View row(ListView list, int position) {
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A recycler list's item, with the whole list laid out. */
    protected static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static JsonObject notice(String title, String openType, String openUri) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", title + "，点击查看");
        n.addProperty("type", openType);
        n.addProperty("open_type", openType);
        n.addProperty("open_uri", openUri);
        return n;
    }

    /** A small PNG picture. */
    protected static byte[] png(int w, int h) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

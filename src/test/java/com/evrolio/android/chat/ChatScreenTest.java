/*
 * Exercises ChatActivity between the signed-in app account and a peer whose side is played through
 * server.imRelay. The relay injects the peer's messages, and sentTypes reads back what the app
 * sent. Each test signs in, seeds messages, opens the conversation from the messages tab, and then
 * drives the screen. It does this with clicks, touch events and faked activity results. It also
 * writes files where the recorder or camera output is read, and uses Robolectric shadows for media
 * metadata and playback. Row counts from shown() leave out the recycler view's footer, so most
 * waits compare shown() with the number of messages expected.
 */
package com.evrolio.android.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.nim.record.VoiceRecorder;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.nim.ui.activity.ImagePreviewActivity;
import com.evrolio.android.nim.ui.activity.VideoActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.RecordVideoActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.server.Accounts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatScreenTest extends ChatTestBase {
    /**
     * myId and peerId are relay account ids set by signInWith. sentTypes and every relay call
     * depend on them, so signInWith must run first.
     */
    private String myId;
    private String peerId;

    /** Signs in with the peer known to the chat; the test then seeds the conversation. */
    private HomeActivity signInWith(Accounts.Account peer) {
        // These permissions are granted to the application before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The peer's id is only looked up; the peer itself never signs in to the app.
        peerId = accid(peer);
        // The home screen is started before the sign-in. signInToChat then waits until the chat
        // login reports logged in.
        HomeActivity home = home();
        myId = accid(signInToChat("13800000001"));
        return home;
    }

    /** Opens the conversation from the messages tab. */
    private ChatActivity openChat(HomeActivity home, int messages) {
        android.widget.ListView list = messagesTab(home);
        // The count of 2 means position 0 holds another row and position 1 the peer's
        // conversation, which is the row clicked below.
        waitUntil("conversation row", () -> list.getAdapter().getCount() == 2);
        // row() lays the list out first so the child view exists. The same position is passed as
        // both position and id.
        list.performItemClick(row(list, 1), 1, 1);
        ChatActivity chat = follow(home, ChatActivity.class);
        // messages is the number of history messages expected, counted without the footer.
        waitUntil("history", () -> shown(chat) == messages);
        return chat;
    }

    /** The peer says hello, and I open the chat. */
    private ChatActivity openChatWith(Accounts.Account peer) {
        HomeActivity home = signInWith(peer);
        // The peer sends one text, so openChat waits for exactly one message.
        server.imRelay.sendText(peerId, myId, "你好，在吗");
        return openChat(home, 1);
    }

    private static int shown(ChatActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.recycler_view);
        // The footer is subtracted, so a count of 3 gives 2 messages. max keeps an empty adapter,
        // which would give -1, at 0.
        return Math.max(0, rv.getAdapter().getItemCount() - 1); // the last row is the footer
    }

    private static View message(ChatActivity chat, int position) {
        return item(chat.findViewById(R.id.recycler_view), position);
    }

    private List<String> sentTypes(String from) {
        List<String> types = new ArrayList<>();
        // Only messages whose "from" matches are kept, in relay order, for example [text, image,
        // image, audio].
        for (JsonObject m : server.imRelay.messages(myId, peerId)) {
            if (from.equals(m.get("from").getAsString())) {
                types.add(m.get("type").getAsString());
            }
        }
        return types;
    }

    /** Holds the talk button for the given time while the microphone records (or fails to). */
    private static void holdToTalk(ChatActivity chat, Duration hold, boolean sound) throws Exception {
        View talk = chat.findViewById(R.id.voice_panel);
        long t = SystemClock.uptimeMillis();
        // When sound is true, the bytes are written to the recorder's file while the button is
        // down. When it is false, the file is left as the recorder made it, which the resend test
        // relies on.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (sound) {
            Files.write(new File(recording(chat)).toPath(), new byte[]{0x21, 0x4d, 0x50, 0x33});
        }
        // Advancing the main looper by the hold sets the recorded length. 500 ms is refused as too
        // short, while 2 s and 3 s are accepted.
        shadowOf(Looper.getMainLooper()).idleFor(hold);
        // The uptime is read again after idling, so the up event comes the full hold after the
        // down event.
        t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The file the chat screen's recorder writes (the microphone is a device). */
    private static String recording(ChatActivity chat) throws Exception {
        // This reads the private field "recorder" by reflection. Renaming that field makes this
        // helper throw NoSuchFieldException.
        Field recorder = ChatActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return ((VoiceRecorder) recorder.get(chat)).getFilePath();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Any existing file at the mapped path is overwritten.
        File f = new File(FileNameUtils.toFilePath(name));
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void twoAccountsExchangeTextImagesAndVoice() throws Exception {
        ChatActivity chat = openChatWith(server.accounts.create("13900000009", "secret1"));
        assertEquals("你好，在吗", text(message(chat, 0), R.id.text_message));

        EditText input = chat.findViewById(R.id.input);
        input.setText("在的 ");
        // The cursor is put at the end so the emoji goes after the typed text. The expected text
        // on screen is the typed text followed by the first emoji.
        input.setSelection(input.length()); // the cursor after what was typed
        chat.findViewById(R.id.btnEmoticon).performClick();
        ViewPager emoji = chat.findViewById(R.id.emotion_view_pager);
        // Measuring the pager makes it create its pages, so that getChildAt(0) returns the first
        // emoji grid.
        emoji.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        GridView page = (GridView) emoji.getChildAt(0);
        page.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The image picker is asked for at most 9 images.
        assertEquals(9, pick.intent.getIntExtra("max_count", 0));
        ArrayList<ImageOrVideo> images = new ArrayList<>();
        images.add(ImageOrVideo.createImage(file("a.png", png(30, 50)).getPath()));
        images.add(ImageOrVideo.createImage(file("b.png", png(50, 30)).getPath()));
        // A 30x50 and a 50x30 picture come back as the picker's result under "selected_images",
        // giving one upright and one wide image.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_images", images));
        chat.findViewById(R.id.btn_voice).performClick();
        // Holding for 3 s with sound produces the audio message.
        holdToTalk(chat, Duration.ofSeconds(3), true);
        waitUntil("my messages at the server", () -> sentTypes(myId).size() == 4);
        // The server keeps the sending order: one text, two images, one audio.
        assertEquals("[text, image, image, audio]", sentTypes(myId).toString());
        assertEquals("在的 \uD83D\uDE00", text(message(chat, 1), R.id.text_message));
        // 5 rows are the peer's greeting plus the 4 messages sent by this account.
        waitUntil("my messages shown", () -> shown(chat) == 5);

        server.imRelay.sendFile(peerId, myId, "image", "c.png", png(60, 40), 0);
        // The voice arrives with a length of 5000 ms, shown as "5''". The peer's image is row 5
        // and the voice row 6, for 7 rows in total.
        server.imRelay.sendFile(peerId, myId, "audio", "v.aac", new byte[]{1, 2, 3}, 5000);
        waitUntil("peer's image and voice", () -> shown(chat) == 7);
        assertEquals("5''", text(message(chat, 6), R.id.voice_duration));
        waitUntil("peer's image thumbnail", () -> ((android.widget.ImageView) message(chat, 5).findViewById(R.id.image_message)).getDrawable() != null);
        // Having the conversation open marks the peer's messages as read at the server.
        waitUntil("read by me at the server", () -> server.imRelay.unread(myId, peerId) == 0);
    }

    @Test
    public void oversizedFileAndShortVoiceAreRefused() throws Exception {
        ChatActivity chat = openChatWith(server.accounts.create("13900000009", "secret1"));
        File big = new File(FileNameUtils.toFilePath("big.zip"));
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 10 * 1024 * 1024 + 1 is 10485761 bytes, one byte over 10 MiB. setLength sets the
            // size without writing content.
            f.setLength(10 * 1024 * 1024 + 1);
        }
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_file).performClick();
        // This same picker intent is reused later to return the small file.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(chat.getString(R.string.chat_file_too_large), ShadowToast.getTextOfLatestToast());

        chat.findViewById(R.id.btn_voice).performClick();
        // A 500 ms hold is refused as too short, even with sound written.
        holdToTalk(chat, Duration.ofMillis(500), true);
        assertEquals(chat.getString(R.string.chat_audio_too_short), ShadowToast.getTextOfLatestToast());

        File doc = file("doc.txt", "报价单".getBytes("UTF-8"));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // Exactly one sent message means neither the oversized file nor the short voice reached
        // the server. The 2 rows are the greeting plus the file.
        waitUntil("only the small file sent", () -> sentTypes(myId).size() == 1 && shown(chat) == 2);
        assertEquals("file", sentTypes(myId).get(0));
        assertEquals("doc.txt", text(message(chat, 1), R.id.file_name));
    }

    @Test
    public void photoIsPreviewedThenSentAndImagesOpenInTheViewer() throws Exception {
        ChatActivity chat = openChatWith(server.accounts.create("13900000009", "secret1"));
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The picture is written to the cache path this test expects the camera result to be read
        // from, before that result is delivered.
        Files.write(new File(new File(chat.getExternalCacheDir(), "images"), "user_avatar.jpg").toPath(), png(40, 40)); // what the camera took
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ImagePreviewActivity preview = follow(chat, ImagePreviewActivity.class);
        // Clicking the title's right text confirms the preview. Its result intent is then handed
        // back as the answer to the chat's pending request.
        preview.findViewById(R.id.title_right_text).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        waitUntil("photo sent", () -> sentTypes(myId).size() == 1 && shown(chat) == 2);
        message(chat, 1).findViewById(R.id.message_container).performClick();
        // The viewer dialog shows the photo as image 1 of 1.
        assertEquals("1 / 1", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.image_count_tab));
    }

    @Test
    public void recordedVideoIsSentAndOpensInThePlayer() throws Exception {
        ChatActivity chat = openChatWith(server.accounts.create("13900000009", "secret1"));
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_video).performClick();
        // peek leaves the request queued for follow. The kept request is used later to deliver the
        // recording's result to the chat.
        ShadowActivity.IntentForResult record = shadowOf(chat).peekNextStartedActivityForResult();
        RecordVideoActivity camera = follow(chat, RecordVideoActivity.class);
        String path = camera.getIntent().getStringExtra("path");
        // The test calls surfaceCreated directly so the recorder gets a preview holder.
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.record_preview)).getHolder());
        // The first click starts recording and the second click, after the file exists, stops it.
        camera.findViewById(R.id.record_button).performClick();
        // what the camera records: a file, and the frames and length a decoder finds in it
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 0x18, 0x66, 0x74, 0x79, 0x70});
        // The recording is set to 3000 ms and 320x240. Its frame is at 1500000 µs, which is 1.5 s,
        // the middle of the 3 s.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Every MediaPlayer source reports a length of 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        camera.findViewById(R.id.record_button).performClick();
        assertTrue(camera.isFinishing());
        // The recorder's own result code and intent answer the request the chat made.
        shadowOf(chat).receiveResult(record.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Idling for 100 ms lets work posted after the result run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil("video sent", () -> sentTypes(myId).size() == 1 && shown(chat) == 2);
        assertEquals("video", sentTypes(myId).get(0));
        message(chat, 1).findViewById(R.id.message_container).performClick();
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The player is handed the same local path the recorder wrote to.
        assertEquals(path, player.getStringExtra("path"));
    }

    @Test
    public void receivedImageOpensInTheViewerAndReceivedImageAndFileAreSaved() throws Exception {
        Accounts.Account peer = server.accounts.create("13900000009", "secret1");
        HomeActivity home = signInWith(peer);
        server.imRelay.sendFile(peerId, myId, "image", "c.png", png(60, 40), 0);
        server.imRelay.sendFile(peerId, myId, "file", "报价单.txt", "报价".getBytes("UTF-8"), 0);
        // openChat waits for 2 history messages: the image and the file.
        ChatActivity chat = openChat(home, 2);
        waitUntil("thumbnail", () -> ((android.widget.ImageView) message(chat, 0).findViewById(R.id.image_message)).getDrawable() != null);
        message(chat, 0).findViewById(R.id.message_container).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals("1 / 1", text(viewer.findViewById(android.R.id.content), R.id.image_count_tab));
        viewer.dismiss();

        // Saving the image from the long-press menu should show a toast starting with the expected
        // prefix.
        message(chat, 0).findViewById(R.id.message_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_save).performClick();
        waitUntil("image saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已下载"));
        // The file's state label should change from its not-received text to its received text
        // once it is saved.
        assertEquals("未接收", text(message(chat, 1), R.id.file_state));
        message(chat, 1).findViewById(R.id.message_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_save).performClick();
        waitUntil("file saved", () -> "已接收".equals(text(message(chat, 1), R.id.file_state)));
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        Accounts.Account peer = server.accounts.create("13900000009", "secret1");
        HomeActivity home = signInWith(peer);
        long now = System.currentTimeMillis();
        // The 25 texts are dated from 29 s to 5 s before now, one second apart. Text i=1 is 29000
        // ms old and i=25 is 5000 ms old.
        for (int i = 1; i <= 25; i++) {
            server.imRelay.sendText(peerId, myId, "消息" + i, now - (30 - i) * 1000L);
        }
        // The first page holds the 20 newest messages, texts 6 to 25, so row 0 shows text 6.
        ChatActivity chat = openChat(home, 20);
        assertEquals("消息6", text(message(chat, 0), R.id.text_message));
        // This reads SwipeRefreshLayout's private listener by reflection so a refresh can be
        // triggered as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipe_refresh))).onRefresh(); // pulled down
        // The 5 older messages are added in front, making 25 rows with text 1 first.
        waitUntil("older messages", () -> shown(chat) == 25);
        assertEquals("消息1", text(message(chat, 0), R.id.text_message));
    }

    @Test
    public void longPressCopiesDeletesAndResendsAFailedMessage() throws Exception {
        ChatActivity chat = openChatWith(server.accounts.create("13900000009", "secret1"));
        message(chat, 0).findViewById(R.id.message_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好，在吗", clipboard.getText().toString());
        message(chat, 0).findViewById(R.id.message_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_delete).performClick();
        // The delete removes the row at once. The server side is then awaited through recent(myId)
        // becoming empty.
        assertEquals(0, shown(chat));
        waitUntil("deleted for me at the server", () -> server.imRelay.recent(myId).size() == 0);

        chat.findViewById(R.id.btn_voice).performClick();
        // With no sound written, sending fails and the message shows its error mark.
        holdToTalk(chat, Duration.ofSeconds(2), false); // the microphone gave nothing: sending fails
        waitUntil("failed", () -> shown(chat) == 1 && message(chat, 0).findViewById(R.id.sendError).getVisibility() == View.VISIBLE);
        // The recording file now gets content so that the resend can succeed.
        Files.write(new File(recording(chat)).toPath(), new byte[]{1, 2});
        message(chat, 0).findViewById(R.id.message_container).performLongClick();
        View resend = ShadowDialog.getLatestDialog().findViewById(R.id.message_resend);
        // The resend option is shown for the failed message.
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        waitUntil("resent", () -> sentTypes(myId).size() == 1);
        assertEquals("audio", sentTypes(myId).get(0));
    }

    @Test
    public void myMessageUnreadForAMinuteOffersOneSmsReminder() throws Exception {
        Accounts.Account peer = server.accounts.create("13900000009", "secret1");
        HomeActivity home = signInWith(peer);
        // The peer's text is 3 minutes old and this account's reply 2 minutes old, so the reply
        // has been unread for over a minute.
        server.imRelay.sendText(peerId, myId, "你好，在吗", System.currentTimeMillis() - 180000);
        server.imRelay.sendText(myId, peerId, "报价发你了", System.currentTimeMillis() - 120000);
        ChatActivity chat = openChat(home, 2);
        assertEquals("未读", text(message(chat, 1), R.id.read_state));
        waitUntil("reminder shows", () -> chat.findViewById(R.id.send_sms_notification_container).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.send_sms_notification_text).performClick();
        // Sending the reminder shows a dialog and hides the reminder bar.
        waitUntil("reminder sent", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, chat.findViewById(R.id.send_sms_notification_container).getVisibility());
        Accounts.Account me = server.accounts.byMobile("13800000001");
        // The server records the reminder on this account under "sms_notice_" followed by the
        // peer's id.
        assertNotNull(me.extra.get("sms_notice_" + peerId));

        ChatActivity again = start(ChatActivity.class, chat.getIntent()); // the same day: no second reminder
        waitUntil("history", () -> shown(again) == 2);
        // Idling runs any delayed check, so the GONE bar below is not merely early.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.send_sms_notification_container).getVisibility());

        // The peer marks the conversation read through the relay, and the read label should
        // follow.
        server.imRelay.read(peerId, myId, 0, true); // the peer reads it
        waitUntil("read mark", () -> "已读".equals(text(message(again, 1), R.id.read_state)));
    }

    @Test
    public void sellerPeerShowsItsShopIcon() {
        // This seller exists in the server's data. Its shop id is expected to be "501".
        Accounts.Account seller = server.accounts.byMobile("13900000001");
        ChatActivity chat = openChatWith(seller);
        waitUntil("shop icon", () -> chat.findViewById(R.id.home_page_icon_container).getVisibility() == View.VISIBLE);
        assertEquals(seller.nickname, text(chat.findViewById(android.R.id.content), R.id.friend_name));
        // Tapping the shop icon should open UserInfoActivity with that shop id.
        chat.findViewById(R.id.home_page_icon_container).performClick();
        Intent shop = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("501", shop.getStringExtra("shop_id"));
    }
}

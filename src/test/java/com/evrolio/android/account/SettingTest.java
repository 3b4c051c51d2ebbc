/*
 * Drives the settings hub and the screens it opens: logout, the notice shown when the same number
 * logs in elsewhere, password change, cache clearing, the push switch, the version update with
 * download and installer hand-off, customer-service chat, and the help, agreement, about and
 * privacy pages. Two helpers open the hub from a fresh home screen and wait for an expected toast
 * after a click; FeedbackTest reuses both. Screens the app starts without an activity are read
 * from the application's shadow rather than from an activity's. Tests that need a session sign in
 * first and rely on AppTest's per-test server reset.
 */
package com.evrolio.android.account;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.push.PushMessageReceiver;
import com.evrolio.android.ui.activity.AboutActivity;
import com.evrolio.android.ui.activity.DownloadAppProgressActivity;
import com.evrolio.android.ui.activity.EditPasswordActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.LoginByOthersNotifyActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.activity.NewVersionActivity;
import com.evrolio.android.ui.activity.SecureActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub, opened from the user centre. */
public class SettingTest extends AppTest {

    /**
     * Builds a new home screen on each call, so every test starts from its own activity stack.
     */
    static SettingActivity openSettings() {
        // setup() takes the activity through create, start and resume, so the tabs exist and
        // respond to clicks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_setting).performClick();
        return next(home, SettingActivity.class);
    }

    /**
     * Same as LoginTest's helper: clears old toasts, clicks, then runs the looper until this toast
     * appears.
     */
    static void clickForToast(View view, String toast) {
        ShadowToast.reset();
        view.performClick();
        waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the app started from outside an activity (EvroLio.application), shown. */
    private static <T extends android.app.Activity> T nextFromApp(Class<T> expected) {
        // Robolectric records starts made through the application context on the application's
        // shadow, not on any activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void logOutFromSettingsEndsTheSession() {
        Accounts.Account account = signIn("13800000041");
        SettingActivity settings = openSettings();
        // The phone row shows the signed-in number after an account prefix.
        assertEquals("账号：13800000041", ((TextView) settings.findViewById(R.id.user_phone_number)).getText().toString());
        settings.findViewById(R.id.user_logout).performClick();
        // The screen closes at once, while the server-side logout finishes later, hence the wait.
        assertTrue(settings.isFinishing());
        // The server clears the account's token, and the app forgets its own session.
        waitUntil("logged out here and on the server", () -> account.token == null && !UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void signingInElsewhereLogsOutWithANoticeWhoseConfirmOpensLogin() {
        signIn("13800000042");
        // The token of the first session, which the kick message is later checked to name.
        String mine = UserManager.getInstance().getUserToken();
        final boolean[] done = {false};
        // A second login of the same number, sent straight through the API proxy as another device
        // would.
        HttpManager.getInstance().getApiManagerProxy().loginV2("13800000042", "secret1")
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        done[0] = true;
                    }
                });
        // The server's push for the kicked session is recorded during this login.
        waitUntil("the other device's login", () -> done[0]);
        AccountApi.Push push = server.account.pushes.get(0);
        // The push names the session it ends, by its token.
        assertTrue(push.content.contains(mine));
        Application app = RuntimeEnvironment.getApplication();
        // The push is handed to the receiver by hand, as the push service would deliver it.
        new PushMessageReceiver().onMessage(app, new CPushMessage("1", push.title, push.content, ""));
        assertFalse(UserManager.getInstance().isLoggedIn());

        // A request the old session still makes may be refused first and open the login screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        // A refused request from the old session may have opened the login screen first; that
        // start is skipped.
        if (started.getComponent().getClassName().equals(NewLoginActivity.class.getName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(LoginByOthersNotifyActivity.class.getName(), started.getComponent().getClassName());
        // The notice is built from the very intent the receiver started, so its text comes from
        // that push.
        LoginByOthersNotifyActivity notice = Robolectric.buildActivity(LoginByOthersNotifyActivity.class, started).setup().get();
        assertTrue(((TextView) notice.findViewById(R.id.one_line_tips)).getText().toString().contains("另一台设备"));
        notice.findViewById(R.id.confirm_text).performClick();
        // Confirming the notice opens the login screen.
        next(notice, NewLoginActivity.class);

        // A kick aimed at an older session leaves the new one alone.
        signIn("13800000043");
        // Replays the first push, which names the old token rather than the current one.
        new PushMessageReceiver().onMessage(app, new CPushMessage("2", push.title, push.content, ""));
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void changePasswordChecksTheOldOneAndSavesTheNewToken() {
        Accounts.Account account = signIn("13800000044");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.account_and_secure).performClick();
        // The account screen shows the number without the prefix used on the hub.
        SecureActivity secure = next(settings, SecureActivity.class);
        assertEquals("13800000044", ((TextView) secure.findViewById(R.id.phone_number_string)).getText().toString());
        secure.findViewById(R.id.edit_password).performClick();
        // Clicking the edit row shows a dialog asking for the current password.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.original_password)).setText("wrong12");
        // A wrong current password is refused with a toast, and the dialog stays open.
        clickForToast(dialog.findViewById(R.id.edit_password_submit), "密码错误，请重新输入");
        ((EditText) dialog.findViewById(R.id.original_password)).setText("secret1");
        dialog.findViewById(R.id.edit_password_submit).performClick();
        // The dialog closes only after the current password is accepted; the new-password screen
        // has then been started.
        waitUntil("the new password screen", () -> !dialog.isShowing());
        EditPasswordActivity edit = next(secure, EditPasswordActivity.class);

        ((EditText) edit.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) edit.findViewById(R.id.verify_new_password)).setText("newpass2");
        edit.findViewById(R.id.title_right_text).performClick();
        // Mismatched entries are reported in a dialog, and the password is not changed.
        assertEquals("两次输入的密码不一致", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.one_line_tips)).getText().toString());
        ((EditText) edit.findViewById(R.id.verify_new_password)).setText("newpass1");
        clickForToast(edit.findViewById(R.id.title_right_text), "密码设置成功");
        assertEquals("newpass1", account.password);
        // Changing the password gives the account a token, and the app keeps that same token.
        assertEquals(account.token, UserManager.getInstance().getUserToken());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void settingsClearTheCacheAndSwitchPushOff() throws IOException {
        signIn("13800000045");
        // The file is made before the hub opens, so the size the hub reads includes it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.clear_cache_size);
        // 2048 bytes are shown as 2KB, which assumes the cache held nothing else.
        assertEquals("2KB", size.getText().toString());
        settings.findViewById(R.id.clear_cache_container).performClick();
        // The clear needs a second click, on the confirm dialog.
        clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit), "清除成功");
        assertFalse(cached.exists());
        // The same size label updates in place after clearing.
        assertEquals("0B", size.getText().toString());

        clickForToast(settings.findViewById(R.id.push_switch), "关闭推送成功");
        assertFalse(EvroLio.pushEnabled);
        // The default of true means only a stored false passes, so the switch must have saved its
        // state.
        assertFalse(settings.getSharedPreferences("xuangshangbei", 0).getBoolean("push_state", true));
    }

    @Test
    public void aNewVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws IOException {
        signIn("13800000046");
        SettingActivity settings = openSettings();
        // With nothing published yet, the check reports the app is up to date.
        clickForToast(settings.findViewById(R.id.check_app_version), "已是最新版本");

        byte[] apk = "made-up package".getBytes();
        // Publishes a newer version whose package is these bytes, with one change line.
        server.account.publishVersion("1.1.0", 2, Arrays.asList("修复问题"), apk, true);
        settings.findViewById(R.id.check_app_version).performClick();
        // The notice is started through the application, so the wait peeks at that shadow; the
        // start is consumed on the next line.
        waitUntil("the new version notice", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NewVersionActivity notice = nextFromApp(NewVersionActivity.class);
        // The container's first child holds the first change line.
        TextView line = (TextView) ((android.view.ViewGroup) notice.findViewById(R.id.version_info_container)).getChildAt(0);
        assertEquals("修复问题", line.getText().toString());
        notice.findViewById(R.id.submit_button).performClick();
        // Accepting the notice finishes it and starts the download screen.
        waitUntil("the download screen", () -> notice.isFinishing());

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadAppProgressActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the screen can be paused and resumed at the end.
        ActivityController<DownloadAppProgressActivity> download = Robolectric.buildActivity(DownloadAppProgressActivity.class, intent).setup();
        // The download runs on another thread, and the installer is started once it is complete.
        waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent carries the package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", ((TextView) download.get().findViewById(R.id.progress_text)).getText().toString());
        // The file at the app's download path holds exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(com.evrolio.android.util.StringUtils2.getDownloadPath()).toPath()));

        // A forced update comes back when the user returns without installing.
        download.pause().resume();
        // Resuming the download screen starts the version notice again.
        assertEquals(NewVersionActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineCustomerServiceOpensTheAgentsChat() {
        signIn("13800000211");
        SettingActivity settings = openSettings();
        View row = settings.findViewById(R.id.online_custom_service);
        // The customer-service row is shown for a signed-in user.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The chat may start only after a request is answered, so the test waits for it.
        waitUntil("chat opened", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent chat = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for this fixed identity.
        assertEquals("1f11700b2e6596a41a1b363dcfdc23ed", chat.getStringExtra(ChatActivity.INTENT_KEY_IDENTIFY));
    }

    @Test
    public void aboutAndWebPagesOpenTheirAddresses() {
        // No sign-in here, so the rows show their logged-out form.
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.user_help).performClick();
        WebActivity help = next(settings, WebActivity.class);
        // The help row opens the help page address.
        assertEquals(UrlManager.HELP_PAGE, url(help));
        // A secure page loads no plain-HTTP script or frame.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) help.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        // Logged out, the two rows swap labels and targets.
        TextView agreement = settings.findViewById(R.id.about_us);
        // The about_us row carries the agreement label and opens the agreement page.
        assertEquals("用户协议", agreement.getText().toString());
        agreement.performClick();
        assertEquals(UrlManager.USER_AGREEMENT, url(next(settings, WebActivity.class)));
        // The user_agreement row opens the about screen.
        settings.findViewById(R.id.user_agreement).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The version shown comes from the app's version name.
        assertEquals("当前版本 1.0.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.invite_friend_container).getVisibility());
        about.findViewById(R.id.version_info_container).performClick();
        // The version page address is the intro base followed by the version name.
        assertEquals(UrlManager.VERSION_INTRO_URL + "1.0.0", url(next(about, WebActivity.class)));

        // The privacy link lives on the login screen, not in the settings hub.
        NewLoginActivity login = LoginTest.openLogin(Robolectric.buildActivity(HomeActivity.class).setup().get());
        login.findViewById(R.id.register_fragment_privacy_protocol).performClick();
        assertEquals(UrlManager.PRIVACY_POLICY, url(next(login, WebActivity.class)));
    }

    /**
     * Reads the last address the page's WebView was asked to load.
     */
    private static String url(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}

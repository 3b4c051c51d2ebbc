/*
 * Drives the push-notification settings screen and the feedback screen against the replacement
 * server. Each test checks both what the screens show and what the server ends up storing. Both
 * open from the settings hub through SettingTest's helpers after a sign-in.
 */
package com.evrolio.android.account;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.FeedbackActivity;
import com.evrolio.android.ui.activity.FeedbackMyCityActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.activity.PushSettingActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.server.AccountApi;
import com.evrolio.server.Accounts;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.evrolio.android.account.SettingTest.clickForToast;
import static com.evrolio.android.account.SettingTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notification preferences, feedback and the missing-city report. */
public class FeedbackTest extends AppTest {

    @Test
    public void notificationSwitchesShowAndChangeTheServersSettings() {
        // Feedback and push settings belong to a signed-in account, so each test starts with a
        // fresh one.
        Accounts.Account account = signIn("13800000051");
        // Sets spread to 0 on the server before the screen loads, so the test can check that it
        // shows as unchecked and that later saves leave it at 0.
        AccountApi.pushSettingsOf(account).addProperty("spread", 0);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.new_push_message_notification).performClick();
        PushSettingActivity push = next(settings, PushSettingActivity.class);
        SwitchCompat system = push.findViewById(R.id.system_message_switch);
        // The settings arrive by request after the screen opens, so the switches are only read
        // once the system switch shows its loaded state.
        waitUntil("settings loaded", system::isChecked);
        assertTrue(!((SwitchCompat) push.findViewById(R.id.activity_message_switch)).isChecked());

        // The waits below read this server-side object after each click, to see what the screen
        // sent.
        JsonObject saved = AccountApi.pushSettingsOf(account);
        system.performClick();
        waitUntil("system notices off", () -> saved.get("system").getAsInt() == 0);
        push.findViewById(R.id.im_message_switch).performClick();
        // System is checked again so that the chat save is seen not to have turned system notices
        // back on.
        waitUntil("chat notices off", () -> saved.get("system").getAsInt() == 0 && saved.get("im").getAsInt() == 0);
        // Changing two switches must not overwrite the third value the server held.
        assertEquals(0, saved.get("spread").getAsInt());
        assertTrue(!system.isChecked());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        Accounts.Account account = signIn("13800000052");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.com");
        // With a contact but no content, the screen answers with a prompt to enter content and
        // sends nothing, as the next line confirms.
        clickForToast(feedback.findViewById(R.id.title_right_text), "请输入反馈内容");
        assertTrue(server.account.feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
        clickForToast(feedback.findViewById(R.id.title_right_text), "反馈成功");
        JsonObject sent = server.account.feedback.get(0);
        assertEquals("希望增加夜间模式", sent.get("note").getAsString());
        assertEquals("me@example.com", sent.get("contact").getAsString());
        // The server ties the feedback to the signed-in account's id.
        assertEquals(account.id, sent.get("user_id").getAsInt());
        // A successful send closes the feedback screen.
        assertTrue(feedback.isFinishing());
    }
}

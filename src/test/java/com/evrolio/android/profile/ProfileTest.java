/*
 * Edits the profile's text fields (nickname, skill, email), including refused inputs, and its
 * picked fields (industry, city, birthday, sex). openProfile walks from home to the profile screen
 * and waits for its data; AvatarTest uses it too. Each text or list edit opens an editor activity,
 * and returnResult hands the editor's result back to the profile. The test then checks the
 * profile's text and the account the server holds.
 */
package com.evrolio.android.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.EditIndustryActivity;
import com.evrolio.android.ui.activity.EditNicknameActivity;
import com.evrolio.android.ui.activity.EditSkillActivity;
import com.evrolio.android.ui.activity.EditUserCityActivity;
import com.evrolio.android.ui.activity.EditUserEmailActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.android.ui.activity.UserDataActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** Home, the "me" tab, settings, the user row: the profile screen with its data loaded. */
    static UserDataActivity openProfile() {
        // Builds a fresh HomeActivity through setup(), so it is created, started and resumed
        // before its tabs are clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        settings.findViewById(R.id.user_info_container).performClick();
        UserDataActivity profile = next(settings, UserDataActivity.class);
        // The profile counts as loaded once the nickname text is non-empty.
        waitUntil("profile", () -> text(profile, R.id.user_data_nickname_text).length() > 0);
        return profile;
    }

    static String text(Activity activity, int id) {
        // Throws if the id is not in the activity's views, or names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The editor has finished: its result goes back to the profile, as the system hands it. */
    static void returnResult(Activity editor, Activity profile) {
        // Waits for finish first, so the result read below is the one the editor set.
        waitUntil("editor done", editor::isFinishing);
        // Delivers the editor's result code and data with the editor's own starting intent as the
        // request being answered.
        shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void save(Activity editor, int editId, String value) {
        ((EditText) editor.findViewById(editId)).setText(value);
        // The title bar's right button is the save action on every editor used here.
        editor.findViewById(R.id.title_right_text).performClick();
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view for the position and clicks it, with the position also passed as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void nicknameSkillAndEmailAreSavedAndAMalformedOneRefused() {
        Accounts.Account me = signIn("13800000001");
        UserDataActivity profile = openProfile();

        profile.findViewById(R.id.user_data_nickname).performClick();
        EditNicknameActivity nickname = next(profile, EditNicknameActivity.class);
        assertEquals("用户0001", text(nickname, R.id.nickname_edit_text));
        // A one-letter nickname is refused with a toast and the editor stays open.
        save(nickname, R.id.nickname_edit_text, "a");
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        save(nickname, R.id.nickname_edit_text, "小明设计");
        returnResult(nickname, profile);
        assertEquals("小明设计", text(profile, R.id.user_data_nickname_text));
        assertEquals("小明设计", me.nickname);

        profile.findViewById(R.id.user_data_skill).performClick();
        EditSkillActivity skill = next(profile, EditSkillActivity.class);
        save(skill, R.id.skill_edit, "标志设计");
        returnResult(skill, profile);
        assertEquals("标志设计", text(profile, R.id.user_data_skill_text));
        assertEquals("标志设计", me.skill);

        profile.findViewById(R.id.user_data_email).performClick();
        EditUserEmailActivity email = next(profile, EditUserEmailActivity.class);
        // The email editor reuses the nickname_edit_text id. ming@example is refused, and the
        // server's email stays empty.
        save(email, R.id.nickname_edit_text, "ming@example");
        // Unlike the nickname check, the email refusal is awaited, not read at once after the
        // click.
        waitUntil("refusal", () -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());
        assertEquals("", me.email);
        save(email, R.id.nickname_edit_text, "ming@example.com");
        returnResult(email, profile);
        assertEquals("ming@example.com", text(profile, R.id.user_data_email_text));
        assertEquals("ming@example.com", me.email);
    }

    @Test
    public void industryCityBirthdayAndSexArePicked() {
        Accounts.Account me = signIn("13800000002");
        UserDataActivity profile = openProfile();

        profile.findViewById(R.id.user_data_change_industry).performClick();
        EditIndustryActivity industry = next(profile, EditIndustryActivity.class);
        ListView industries = industry.findViewById(R.id.edit_industry_list);
        // Waits for all 4 industries. Row 3 is the fourth, stored as industry_id 4 and shown as
        // 编程.
        waitUntil("industries", () -> industries.getAdapter().getCount() == 4);
        clickRow(industries, 3);
        returnResult(industry, profile);
        assertEquals("编程", text(profile, R.id.user_data_industry_text));
        assertEquals(4, me.industry.get("industry_id").getAsInt());

        // Provinces under the place found by IP; a province opens its cities.
        profile.findViewById(R.id.user_data_edit_city).performClick();
        EditUserCityActivity city = next(profile, EditUserCityActivity.class);
        ListView provinces = city.findViewById(R.id.list_view);
        // getCount includes the 2 header views, so 6 means 4 provinces; row 5 is the last
        // province.
        waitUntil("provinces", () -> provinces.getHeaderViewsCount() == 2 && provinces.getCount() == 6);
        assertEquals("浙江 杭州市", text(city, R.id.user_province));
        clickRow(provinces, 5);
        // Running the main looper lets the fragment transaction that opens the cities commit
        // before its list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<android.support.v4.app.Fragment> pages = city.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the city page just added.
        ListView cities = pages.get(pages.size() - 1).getView().findViewById(R.id.list_view);
        waitUntil("cities", () -> cities.getCount() == 3);
        // Row 1 of the 3 cities is stored as region 330100.
        clickRow(cities, 1);
        returnResult(city, profile);
        assertEquals("浙江 杭州市", text(profile, R.id.user_data_city_text));
        assertEquals(330100, me.region.get("region_id").getAsInt());

        profile.findViewById(R.id.user_data_age_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the saved date is 2001-05-06.
        findDatePicker(dialog.getWindow().getDecorView()).updateDate(2001, 4, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("birthday saved", () -> "2001-05-06".equals(me.birthday));
        assertEquals("2001-05-06", text(profile, R.id.user_data_age_group_text));

        // updateSex sends its value under a blanked key: the screen shows it, the server sees no sex.
        profile.findViewById(R.id.user_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_sex_female).performClick();
        waitUntil("sex shown", () -> "女".equals(text(profile, R.id.user_data_sex_text)));
        assertEquals("unknown", me.sex);
    }

    private static DatePicker findDatePicker(View view) {
        // Searches depth first and returns the first DatePicker found, or null if the tree has
        // none.
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        // The instanceof test is in the loop condition, so a plain view ends the loop at once and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = findDatePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Walks the invite flow as a signed-in user. Settings leads to the invite screen, which shows the
 * user's code and award and copies either the code or a share link to the clipboard. The award
 * screen then leads to the invite records. Accounts created on the server before any screen opens
 * decide which friends count as invited. The records list is laid out by hand so that single rows
 * can be read.
 */
package com.evrolio.android.invite;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.InviteFriendActivity;
import com.evrolio.android.ui.activity.InviteRecordActivity;
import com.evrolio.android.ui.activity.MyAwardActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class InviteTest extends AppTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteCodeIsCopiedAndSharedAndInvitedFriendsAreListed() {
        Accounts.Account me = signIn("13800000001");
        // Two of the three new accounts carry this user's code under invited_by and the fourth has
        // none; only the first invited friend is verified.
        Accounts.Account first = server.accounts.create("13800000002", "secret1");
        first.extra.put("invited_by", me.inviteCode);
        first.verified = true;
        server.accounts.create("13800000003", "secret1").extra.put("invited_by", me.inviteCode);
        server.accounts.create("13800000004", "secret1");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        home.findViewById(R.id.user_center_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        settings.findViewById(R.id.invite_friend).performClick();
        InviteFriendActivity invite = next(settings, InviteFriendActivity.class);
        // The invite screen loads asynchronously, so the test waits until the shown code equals
        // the account's inviteCode.
        waitUntil("invite code", () -> me.inviteCode.equals(text(invite.getWindow().getDecorView(), R.id.invite_code)));
        assertEquals("0.00", text(invite.getWindow().getDecorView(), R.id.award_amount));
        assertEquals(2, ((LinearLayout) invite.findViewById(R.id.content_container)).getChildCount());

        // The clipboard is read from the application, so both copies below can be checked there.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        invite.findViewById(R.id.copy_invite_code).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(me.inviteCode, clipboard.getText().toString());
        invite.findViewById(R.id.invite_friend_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_url).performClick();
        // The share dialog's copy action puts the link, made of the server's base URL, /m/invite/
        // and the code, on the clipboard.
        assertEquals(server.baseUrl() + "/m/invite/" + me.inviteCode, clipboard.getText().toString());

        invite.findViewById(R.id.award_container).performClick();
        MyAwardActivity award = next(invite, MyAwardActivity.class);
        award.findViewById(R.id.invite_record_container).performClick();
        InviteRecordActivity records = next(award, InviteRecordActivity.class);
        RecyclerView rows = records.findViewById(R.id.recycler_view);
        // Four items; positions 1 and 2 are read below as the two invited friends.
        waitUntil("records", () -> rows.getAdapter().getItemCount() == 4);
        assertEquals("好友手机", text(records.getWindow().getDecorView(), R.id.text_view1));
        // findViewHolderForAdapterPosition only finds laid-out holders, so the list is measured
        // and laid out at 1080 by 1920 first.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        // The phone number keeps its first three and last four digits: 13800000002 is shown as
        // 138****0002.
        assertEquals("138****0002", text(row, R.id.text_view1));
        // image_view3 is visible for the verified friend at position 1 and gone for the unverified
        // one at position 2.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_view3).getVisibility());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view3).getVisibility());
    }
}

/*
 * Seeds three invite awards for one inviter, with states pass, notSettle and block, then walks
 * from home through the user centre, settings and the invite page to the award total and the
 * record list. Only the passed award counts towards the balance, and the tests check how each
 * state appears in the records.
 */
package com.evrolio.android.wallet;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.ClosedAwardRecordActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.InviteFriendActivity;
import com.evrolio.android.ui.activity.MyAwardActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.evrolio.android.wallet.WalletTest.row;
import static com.evrolio.android.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AwardTest extends AppTest {

    @Test
    public void awardsShowTheTotalAndEachSettlement() {
        Accounts.Account inviter = signIn("13700000021");
        // The settings page loads the avatar, which the user centre's panel keeps up to date.
        UserManager.getInstance().updateFace(server.url("/files/seed/face.png"));
        server.wallet.award(inviter, "13811112222", "好友注册", 10, "pass", null);
        server.wallet.award(inviter, "13833334444", "好友实名认证", 20, "notSettle", null);
        server.wallet.award(inviter, "13855556666", "好友首单", 30, "block", "订单已退款");
        // Only the passed award of 10 reaches the balance; the unsettled 20 and the blocked 30 do
        // not.
        assertEquals(10.0, server.wallet.of(inviter).balance, 0.001);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        // Idles the main looper so the user centre tab finishes loading before settings is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.user_center_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        settings.findViewById(R.id.invite_friend).performClick();
        InviteFriendActivity invite = next(settings, InviteFriendActivity.class);
        waitUntil("invite info", () -> text(invite, R.id.invite_code).equals(inviter.inviteCode));
        assertEquals("10.00", text(invite, R.id.award_amount));

        invite.findViewById(R.id.award_container).performClick();
        MyAwardActivity award = next(invite, MyAwardActivity.class);
        assertEquals("10.00", text(award, R.id.award_amount));
        award.findViewById(R.id.award_record_container).performClick();
        ClosedAwardRecordActivity records = next(award, ClosedAwardRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.recycler_view);
        // Waits for the record adapter to report five items.
        waitUntil("records", () -> rv.getAdapter().getItemCount() == 5);
        // The unsettled total shows the notSettle award as a maximum, and the blocked 30 is not
        // counted.
        assertEquals("最高20.00元", text(records, R.id.unsettled_amount));
        assertEquals("10.00元", text(records, R.id.settled_amount));
        // Rows 1 to 3 list the awards newest first: the blocked one shows its reason, the
        // unsettled one "未结算", and the passed one its amount.
        assertEquals("订单已退款", ((TextView) row(rv, 1, R.id.invite_state)).getText().toString());
        assertEquals("未结算", ((TextView) row(rv, 2, R.id.invite_state)).getText().toString());
        assertEquals("+10.00", ((TextView) row(rv, 3, R.id.invite_state)).getText().toString());
        // The mobile number keeps its first three and last four digits.
        assertEquals("138****2222", ((TextView) row(rv, 3, R.id.mobile_number)).getText().toString());
    }
}

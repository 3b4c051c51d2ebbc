/*
 * Checks the verification centre itself. The first test counts the list, reads a row's
 * description, checks that each row starts its own activity, and checks that expert verification
 * is gated behind a dialog leading to real-name tips. The second test hands the centre a refused
 * Alipay return directly and checks that the fail page appears and that retrying clears it.
 */
package com.evrolio.android.verify;

import android.app.Dialog;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.PaymentAccountActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyCompanyActivity;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;
import com.evrolio.android.ui.activity.VerifyZhimaxinyongActivity;
import com.evrolio.android.ui.fragment.VerifyZhimaFailFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyCenterTest extends VerifyTestBase {

    @Test
    public void centreListsTheItemsAndOpensEachFlowByItsCode() {
        signIn("13800000001");
        VerifyCenterActivity centre = openCentre();
        // The list's adapter count is asserted as eight entries.
        assertEquals(6 + 2, ((android.widget.ListView) centre.findViewById(R.id.list_view)).getCount());
        assertEquals("实名认证后可以增加信任度",
                ((TextView) row(centre, "实名认证").findViewById(R.id.verify_description)).getText().toString());
        assertEquals("立即认证", state(centre, "行家认证"));

        tap(centre, "芝麻信用");
        // getNextStartedActivity consumes the started intent, so each tap's check sees only the
        // start caused by that tap.
        assertEquals(VerifyZhimaxinyongActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        tap(centre, "支付宝账号");
        assertEquals(PaymentAccountActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        tap(centre, "企业认证");
        assertEquals(VerifyCompanyActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        // Expert verification waits for the real name: the prompt leads there.
        tap(centre, "行家认证");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("完成实名认证后即可进行行家认证", ((TextView) dialog.findViewById(R.id.tips_text)).getText().toString());
        dialog.findViewById(R.id.second_btn).performClick();
        assertEquals(VerifyZhimaTipsActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void centreShowsTheFailPageOfARefusedReturnAndRetries() throws Exception {
        signIn("13800000002");
        ActivityController<VerifyCenterActivity> centre = centre();
        // The biz number here is "x" and passed is false, so this return never needs a
        // certification the server started.
        centre.newIntent(RealNameVerifyTest.alipayReturn(server.baseUrl() + "/zhima/certify/x/", false));
        assertTrue(RealNameVerifyTest.shownFragment(centre.get()) instanceof VerifyZhimaFailFragment);
        centre.get().findViewById(R.id.bind_again).performClick();
        // assertFalse with instanceof also passes when no fragment is present at all.
        assertFalse(RealNameVerifyTest.shownFragment(centre.get()) instanceof VerifyZhimaFailFragment);
        assertFalse(centre.get().findViewById(R.id.fragment_container).isShown());
    }
}

/*
 * Tests the seller's deposit. openDeposit navigates to the deposit page and waits for it to load,
 * and journalRow reads a journal row's text. The first test tops up 1000, gets an unpaid answer,
 * marks the order paid on the server side and reopens the page to see the amount. It then sends
 * the deposit back with an SMS code, and checks the withdrawal detail, the inProcess journal entry
 * and the refresh of the page still open. The second test checks that a zero top-up cannot be
 * submitted and that returning an empty deposit is refused.
 */
package com.evrolio.android.wallet;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.ui.activity.DepositActivity;
import com.evrolio.android.ui.activity.DepositRechargeActivity;
import com.evrolio.android.ui.activity.DepositSendBackActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.ShopSettingActivity;
import com.evrolio.android.ui.activity.WithdrawDetailActivity;
import com.evrolio.android.wxapi.WXPayEntryActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.WalletApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.evrolio.android.wallet.WalletTest.confirmCode;
import static com.evrolio.android.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DepositTest extends AppTest {

    @Before
    public void forgetCachedCard() {
        // The card cache is a singleton that outlives a single test, so it is cleared before each
        // one.
        WithdrawCardCache.getInstance().clear();
    }

    /** Home → user centre → shop settings → deposit, with amount and journal loaded. */
    static DepositActivity openDeposit(ShopSettingActivity[] settings) {
        // The one-element array is an in/out slot: the first call builds the settings page and
        // stores it, and later calls reopen the deposit page from that same page.
        if (settings[0] == null) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.tab_user_center).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.user_center_shop_setting_container).performClick();
            settings[0] = next(home, ShopSettingActivity.class);
        }
        settings[0].findViewById(R.id.shop_deposit_container).performClick();
        DepositActivity deposit = next(settings[0], DepositActivity.class);
        // Requires both a non-empty amount and a gone loading view, so the journal has loaded as
        // well as the amount.
        waitUntil("deposit", () -> ((TextView) deposit.findViewById(R.id.deposit_amount)).length() > 0
                && deposit.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return deposit;
    }

    static String journalRow(DepositActivity deposit, int index, int id) {
        ListView list = deposit.findViewById(R.id.list_view);
        // Adapter positions include header rows, so the index is shifted by the header count; a
        // null convertView makes the adapter build a fresh row.
        return ((TextView) list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list)
                .findViewById(id)).getText().toString();
    }

    @Test
    public void topUpStaysUnpaidAndThePaidDepositGoesBackWithSmsCode() {
        Accounts.Account seller = signIn("13700000011");
        WalletApi.Wallet w = server.wallet.of(seller);
        ShopSettingActivity[] settings = new ShopSettingActivity[1];
        DepositActivity deposit = openDeposit(settings);
        assertEquals("0", text(deposit, R.id.deposit_amount));

        deposit.findViewById(R.id.pay_now).performClick();
        DepositRechargeActivity recharge = next(deposit, DepositRechargeActivity.class);
        waitUntil("payments", () -> text(recharge, R.id.payment_name).equals("支付宝"));
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText("1000");
        recharge.findViewById(R.id.submit_recharge).performClick();
        // peekNextStartedActivity leaves the intent in place; the following getNextStartedActivity
        // consumes it.
        waitUntil("pay result", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent result = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        // The default of true makes a missing extra fail the assertion.
        assertFalse("billing answers unpaid", result.getBooleanExtra("success", true));
        assertEquals(0, w.deposit, 0.001);
        // The order number arrives as a long extra and is turned into the string key of the
        // server's unpaid map.
        String tradeNo = String.valueOf(result.getLongExtra("order_no", 0));
        assertEquals(Integer.valueOf(1000), w.unpaid.get(tradeNo));

        // Payment happens outside (test code); the deposit page, opened again, shows it.
        server.wallet.paid(seller, tradeNo);
        // Gives the server a payee account and name, which the send-back page loads and shows.
        w.account = "seller@example.com";
        w.truename = "王五";
        deposit = openDeposit(settings);
        assertEquals("1000", text(deposit, R.id.deposit_amount));
        // The first journal row is the paid top-up, formatted as "+1000元".
        assertEquals("+1000元", journalRow(deposit, 0, R.id.record_amount));

        deposit.findViewById(R.id.title_right_text).performClick();
        DepositSendBackActivity sendBack = next(deposit, DepositSendBackActivity.class);
        waitUntil("payments", () -> text(sendBack, R.id.payment_account).equals("seller@example.com"));
        assertEquals("1000", text(sendBack, R.id.recharge_amount));
        sendBack.findViewById(R.id.submit_send_back).performClick();
        // Answers the SMS confirmation step for the extractDeposit purpose.
        confirmCode(seller.mobile, "extractDeposit", true);
        waitUntil("detail", () -> shadowOf(sendBack).peekNextStartedActivity() != null);
        assertEquals(WithdrawDetailActivity.class.getName(),
                shadowOf(sendBack).getNextStartedActivity().getComponent().getClassName());
        // The server's deposit drops to 0 at once while the journal entry stays in process.
        assertEquals(0, w.deposit, 0.001);
        assertEquals("inProcess", w.depositJournal.get(0).get("trade_state").getAsString());
        // The deposit page heard the withdrawal and shows the amount left.
        DepositActivity shown = deposit;
        waitUntil("deposit refreshed", () -> text(shown, R.id.deposit_amount).equals("0"));
    }

    @Test
    public void zeroTopUpCannotBeSentAndNoDepositCannotGoBack() {
        Accounts.Account seller = signIn("13700000012");
        server.wallet.of(seller).account = "seller@example.com";
        server.wallet.of(seller).truename = "王五";
        DepositActivity deposit = openDeposit(new ShopSettingActivity[1]);

        deposit.findViewById(R.id.pay_now).performClick();
        DepositRechargeActivity recharge = next(deposit, DepositRechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText("0");
        // With an amount of 0 the submit button is not clickable.
        assertFalse(recharge.findViewById(R.id.submit_recharge).isClickable());

        deposit.findViewById(R.id.title_right_text).performClick();
        DepositSendBackActivity sendBack = next(deposit, DepositSendBackActivity.class);
        // The button becomes clickable once the payment details have loaded; tapping earlier would
        // test nothing.
        waitUntil("payments", () -> sendBack.findViewById(R.id.submit_send_back).isClickable());
        sendBack.findViewById(R.id.submit_send_back).performClick();
        waitUntil("refusal", () -> "没有可退还的保证金".equals(ShadowToast.getTextOfLatestToast()));
        // The refused return leaves no journal entry on the server.
        assertTrue(server.wallet.of(seller).depositJournal.isEmpty());
    }
}

/*
 * Runs the wallet screens end to end under Robolectric, against the server that AppTest provides.
 * Each test seeds a signed-in account's wallet through server.wallet and walks from the home
 * screen to the balance, bill, withdraw and withdraw-record pages. It then checks both what each
 * page shows and what the server recorded. The helpers chain: openWithdraw goes through
 * openWallet, and each waits until its page shows server data before it returns. Page changes are
 * followed with next and asynchronous loads with waitUntil. The withdraw card cache, reached
 * through getInstance, is emptied before every test so that no card bound earlier shows up.
 */
package com.evrolio.android.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.storage.WithdrawCardCache;
import com.evrolio.android.ui.dialog.ConfirmVerifyDialog;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.MyBillActivity;
import com.evrolio.android.ui.activity.MyWalletActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.PaymentAccountActivity;
import com.evrolio.android.ui.activity.WithdrawDepositActivity;
import com.evrolio.android.ui.activity.WithdrawDetailActivity;
import com.evrolio.android.ui.activity.WithdrawRecordActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.WalletApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    /**
     * Runs before every test, so a test that binds an account never leaves its card cached for the
     * next one.
     */
    @Before
    public void forgetCachedCard() {
        WithdrawCardCache.getInstance().clear();
    }

    /**
     * The view must be a TextView. A missing id or another view type fails here with an exception
     * rather than an assertion.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns a view inside the row at an adapter position. The position must fall inside the
     * laid-out 1080x1920 area, because findViewHolderForAdapterPosition gives null for rows that
     * have no holder.
     */
    static <T extends View> T row(RecyclerView rv, int position, int id) {
        // Measuring and laying out here creates the view holders for data that arrived after the
        // last layout pass.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Home → user centre → my wallet, with the balance loaded. */
    static MyWalletActivity openWallet() {
        // setup takes the home activity through create, start and resume so that its tabs can be
        // clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        // Idling the main looper lets the user-centre tab show its content before the wallet entry
        // inside it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.user_center_my_wallet_container).performClick();
        MyWalletActivity wallet = next(home, MyWalletActivity.class);
        // The balance field starts empty, so any text in it means the balance request has come
        // back.
        waitUntil("wallet", () -> text(wallet, R.id.my_amount).length() > 0);
        return wallet;
    }

    static WithdrawDepositActivity openWithdraw() {
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw_deposit).performClick();
        WithdrawDepositActivity withdraw = next(wallet, WithdrawDepositActivity.class);
        // The tips text is filled from the server, so it marks the withdraw page as loaded.
        waitUntil("withdraw page", () -> text(withdraw, R.id.withdraw_tips).length() > 0);
        return withdraw;
    }

    /**
     * Types a right code, one that begins with 0, or a wrong one into the SMS dialog and confirms.
     */
    static void confirmCode(String mobile, String type, boolean right) {
        // Both conditions are needed: the dialog must be open, and the server must already hold
        // the code sent for this mobile and type.
        waitUntil("sms code", () -> ShadowDialog.getLatestDialog() instanceof ConfirmVerifyDialog
                && server.accounts.lastSmsCode(mobile, type) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong entry is 1000, or 1001 when the right code is itself 1000, so it can never match
        // by chance.
        String code = codeWithLeadingZero(mobile, type);
        ((EditText) dialog.findViewById(R.id.confirm_verify_sms_code_text))
                .setText(right ? code : code.equals("1000") ? "1001" : "1000");
        dialog.findViewById(R.id.confirm_order_submit).performClick();
    }

    /**
     * Two credits of 800 and 200.5 give a balance of 1000.50, shown with two decimals.
     */
    @Test
    public void walletShowsBalanceAndBillRowsOpenTheirOrder() {
        Accounts.Account seller = signIn("13810000001");
        server.wallet.credit(seller, 800, 30001L, "企业标志设计");
        server.wallet.credit(seller, 200.5, 30002L, "电话法律咨询");

        MyWalletActivity wallet = openWallet();
        assertEquals("1000.50", text(wallet, R.id.my_amount));

        wallet.findViewById(R.id.my_bill).performClick();
        MyBillActivity bill = next(wallet, MyBillActivity.class);
        RecyclerView rv = bill.findViewById(R.id.recycler_view);
        // This month's header, the two credits and the footer make four items.
        waitUntil("bill", () -> rv.getAdapter().getItemCount() == 3 + 1); // and the no-more footer
        // The newest entry comes first: the header sits at 0, then the 200.50 credit at 1, then
        // the 800 credit at 2.
        assertEquals("本月", ((TextView) row(rv, 0, R.id.time_text)).getText().toString());
        assertEquals("+200.50", ((TextView) row(rv, 1, R.id.amount)).getText().toString());
        assertEquals("企业标志设计", ((TextView) row(rv, 2, R.id.bill_title)).getText().toString());
        // Clicking a bill row opens the detail of the order it was credited for.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent order = shadowOf(bill).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(30001L, order.getLongExtra(OrderDetailActivity.INTENT_KEY_ORDER_ID, 0));
    }

    /**
     * A bill from a past year is headed with its year and month instead of the words for this
     * month.
     */
    @Test
    public void aBillFromThisMonthLastYearIsHeadedWithItsYearAndMonth() {
        Accounts.Account seller = signIn("13810000004");
        server.wallet.credit(seller, 300, 30005L, "年度审计");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // trade_time is in seconds, so the millisecond clock value is divided by 1000.
        server.wallet.of(seller).journal.get(0).addProperty("trade_time", lastYear.getTimeInMillis() / 1000);

        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.my_bill).performClick();
        MyBillActivity bill = next(wallet, MyBillActivity.class);
        RecyclerView rv = bill.findViewById(R.id.recycler_view);
        waitUntil("bill", () -> rv.getAdapter().getItemCount() == 2 + 1); // and the no-more footer
        // Calendar.MONTH counts from 0, so 1 is added. For example, a value of 10 gives "11月".
        assertEquals(lastYear.get(Calendar.YEAR) + "年 " + (lastYear.get(Calendar.MONTH) + 1) + "月",
                ((TextView) row(rv, 0, R.id.time_text)).getText().toString());
    }

    /** The amount a bill row shows, bound from the adapter whatever is on screen. */
    static String amountAt(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Creates and binds a fresh holder for any position, so rows that were never laid out can
        // be read too, unlike with row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.amount)).getText().toString();
    }

    /**
     * The bill pages by 20 entries and fetches the next page once its last loaded row is scrolled
     * to.
     */
    @Test
    public void theBillShowsTwentyRowsAndLoadsTheNextPageWhenScrolledToItsEnd() {
        Accounts.Account seller = signIn("13800000421");
        // 25 order incomes of 1..25 yuan, all in one month (November 2023), so one month header leads them.
        for (int i = 1; i <= 25; i++) {
            server.wallet.credit(seller, i, 30100L + i, "企业标志设计");
        }
        for (JsonObject row : server.wallet.of(seller).journal) {
            row.addProperty("trade_time", 1700000000L);
        }

        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.my_bill).performClick();
        MyBillActivity bill = next(wallet, MyBillActivity.class);
        RecyclerView rv = bill.findViewById(R.id.recycler_view);
        LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
        // The first page holds one month header and 20 rows; the child-count check waits until
        // they are laid out.
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 1 + 20 && rv.getChildCount() > 0);
        // Rows run newest first, so positions 1 to 20 show 25 down to 6 yuan.
        assertEquals("+25.00", amountAt(rv, 1));
        assertEquals("+6.00", amountAt(rv, 20));
        // This proves the next page was not fetched before the scroll.
        assertTrue("the bill's end is not on screen yet", layout.findLastVisibleItemPosition() < 20);

        // Position 20 is the last loaded row, so scrolling to it triggers the second page.
        rv.scrollToPosition(20);
        // Header, 25 rows and the no-more footer make 27 items.
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 1 + 25 + 1);
        assertEquals("+6.00", amountAt(rv, 20));
        assertEquals("+5.00", amountAt(rv, 21));
        assertEquals("+1.00", amountAt(rv, 25));
        // The footer is item 26, just after the 25th row.
        assertEquals("the last page ends in the no-more footer", 3, rv.getAdapter().getItemViewType(26));
    }

    /**
     * Binds an Alipay account, withdraws 120 of 500 with the SMS code, then reads the new balance
     * and the withdrawal record.
     */
    @Test
    public void bindAlipayThenWithdrawWithSmsCodeAndFollowTheRecord() throws Exception {
        Accounts.Account user = signIn("13810000002");
        server.wallet.credit(user, 500, 30003L, "合同审查一份");
        WithdrawDepositActivity withdraw = openWithdraw();
        // The submit button stays unclickable until a payment account is bound.
        assertFalse("no account bound yet", withdraw.findViewById(R.id.submit_withdraw).isClickable());

        withdraw.findViewById(R.id.payment_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay_edit_icon).performClick();
        PaymentAccountActivity bind = next(withdraw, PaymentAccountActivity.class);
        ((EditText) bind.findViewById(R.id.payment_account_edit)).setText("pay@example.com");
        bind.findViewById(R.id.title_right_text).performClick();
        // An account entered without a real name is refused with a toast, and the page stays open.
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.payment_real_name)).setText("张三");
        bind.findViewById(R.id.title_right_text).performClick();
        // The bind page finishes once the server accepts the account; after that, both the server
        // and the card cache hold it.
        waitUntil("bound", bind::isFinishing);
        assertEquals("pay@example.com", server.wallet.of(user).account);
        assertEquals("张三", WithdrawCardCache.getInstance().getWithdrawCard().getTruename());

        // The bind page's result is handed to the withdraw page as its activity result, so the
        // bound account appears there.
        shadowOf(withdraw).receiveResult(new Intent(withdraw, PaymentAccountActivity.class),
                shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("pay@example.com", text(withdraw, R.id.payment_account));
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("120");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        confirmCode(user.mobile, "withdraw", true);
        // The detail page starts only after the server has accepted the code.
        waitUntil("detail", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        WithdrawDetailActivity detail = next(withdraw, WithdrawDetailActivity.class);
        assertEquals("120元", text(detail, R.id.withdraw_amount));
        assertEquals("预计1-3个工作日内到账", text(detail, R.id.predict_time));
        WalletApi.Wallet w = server.wallet.of(user);
        // 500 less the 120 withdrawn leaves 380, and the withdrawal is stored in the applied
        // state.
        assertEquals(380.0, w.balance, 0.001);
        assertEquals("applied", w.withdrawals.get(0).get("state").getAsString());

        detail.findViewById(R.id.submit_text).performClick();
        MyWalletActivity wallet = next(detail, MyWalletActivity.class);
        // The wallet page reloads its balance, so the wait lasts until it reads 380.00.
        waitUntil("new balance", () -> text(wallet, R.id.my_amount).equals("380.00"));
        wallet.findViewById(R.id.withdraw_record).performClick();
        WithdrawRecordActivity records = next(wallet, WithdrawRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.recycler_view);
        // Two items plus the no-more footer; the withdrawal's row is at position 1.
        waitUntil("records", () -> rv.getAdapter().getItemCount() == 2 + 1); // and the no-more footer
        assertEquals("提现中", ((TextView) row(rv, 1, R.id.withdraw_state)).getText().toString());
        // Tapping the state of a pending withdrawal opens a dialog with the urge tips.
        row(rv, 1, R.id.withdraw_state_container).performClick();
        assertEquals(records.getString(R.string.withdraw_urge_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.withdraw_tips)).getText().toString());
    }

    /**
     * Each refusal must leave the balance of 300 and the withdrawal list untouched.
     */
    @Test
    public void withdrawRefusesMoreThanBalanceTooLittleAndAWrongCode() {
        Accounts.Account user = signIn("13810000003");
        server.wallet.credit(user, 300, 30004L, "英语翻译");
        // Setting the account straight on the server wallet means the withdraw page opens with an
        // account already bound, without the bind flow.
        server.wallet.of(user).account = "li@example.com";
        server.wallet.of(user).truename = "李四";
        WithdrawDepositActivity withdraw = openWithdraw();
        EditText amount = withdraw.findViewById(R.id.withdraw_amount);

        // 301 is over the 300 balance, so the page refuses it with a toast before any code is
        // sent.
        amount.setText("301");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // 5 is under the 10.00 minimum.
        amount.setText("5");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        assertEquals("提现金额不得小于10.00元", ShadowToast.getTextOfLatestToast());

        // 100 passes both local checks, so the code dialog opens and the server judges the code.
        amount.setText("100");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        confirmCode(user.mobile, "withdraw", false);
        // The refusal comes back from the server asynchronously, so the toast is waited for.
        waitUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the balance, the withdrawal list and the page unchanged, with no
        // detail page started.
        assertEquals(300.0, server.wallet.of(user).balance, 0.001);
        assertTrue(server.wallet.of(user).withdrawals.isEmpty());
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
    }
}

/*
 * Covers buying a service through the order form and paying for it, using OrderTest's helpers to
 * sign in, open the form, check out and follow each started activity. The tests check the form's
 * count and total, the order the server stores, the Alipay and WeChat paths to the result page
 * WXPayEntryActivity, that page's push-settings prompt, and the form's refusals. Orders are
 * objects held by server.orders, and their fields change as the app's requests arrive. An
 * assertion on order.state therefore shows the server's state after each step.
 */
package com.evrolio.android.order;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.R;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.activity.BuyServiceActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.PaymentActivity;
import com.evrolio.android.wxapi.WXPayEntryActivity;
import com.evrolio.server.AccountApi;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;
import com.evrolio.server.ReplacementServer;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BuyTest extends OrderTest {

    @Test
    public void aServiceIsBoughtAndAlipayAnswersUnpaid() {
        Accounts.Account me = signIn("13800000081");
        BuyServiceActivity form = orderForm("标志");
        // The contact phone is filled in with the signed-in account's mobile.
        assertEquals(me.mobile, ((EditText) form.findViewById(R.id.seller_mobile)).getText().toString());
        // Two taps from one piece make three; the total shown means 800 a piece for this service,
        // 3 × 800 = 2400.
        form.findViewById(R.id.service_count_plus).performClick();
        form.findViewById(R.id.service_count_plus).performClick();
        assertEquals("3", text(form, R.id.service_count));
        assertEquals("¥2400.00", text(form, R.id.price_sum2));
        OrderApi.Order order = checkOut(form, "三套方案，一周内");
        assertEquals("waitPay", order.state);
        assertEquals(3, order.num);
        // amount is a floating-point value, so it is compared within 0.001.
        assertEquals(2400, order.amount, 0.001);
        assertEquals("三套方案，一周内", order.note);

        PaymentActivity payment = next(form, PaymentActivity.class);
        assertEquals("¥2400.00", text(payment, R.id.order_price_sum));
        // The payment screen loads its payment methods asynchronously; the tap waits until they
        // are cached in DataCache.
        waitUntil("payment methods", () -> DataCache.getInstance().getPayments() != null);
        payment.findViewById(R.id.order_alipay).performClick();
        // Peeking leaves the started result page in place, so next() below can still follow it.
        waitUntil("pay result", () -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent result = shadowOf(payment).peekNextStartedActivity();
        // The default is true, so a missing extra fails the assertion just as an answer of paid
        // would.
        assertFalse("billing answers unpaid", result.getBooleanExtra("success", true));
        WXPayEntryActivity entry = next(payment, WXPayEntryActivity.class);
        assertEquals("订单支付失败", text(entry, R.id.title_left_text));
        // The order is still unpaid but now records Alipay as its chosen payment.
        assertEquals("waitPay", order.state);
        assertEquals("alipay", order.paymentCode);
    }

    @Test
    public void weChatFindsNoAppAndTheResultPageAsksTheServer() {
        signIn("13800000084");
        BuyServiceActivity form = orderForm("标志");
        OrderApi.Order order = checkOut(form, "一套方案");
        PaymentActivity payment = next(form, PaymentActivity.class);
        waitUntil("payment methods", () -> DataCache.getInstance().getPayments() != null);
        payment.findViewById(R.id.order_wechat).performClick();
        // The server records the payment code when the app asks to pay by WeChat. idle() then runs
        // the queued main-thread work; with no WeChat app installed, nothing is started.
        waitUntil("pay request", () -> "weixinpay".equals(order.paymentCode));
        idle();
        assertNull("no WeChat app to open", shadowOf(payment).peekNextStartedActivity());

        // What WeChat would answer: the result page asks the server, which has no payment yet.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The result page reads the order from extData, built here with this order's number and
        // payment code.
        resp.extData = "order " + order.no + " weixinpay 800.0 4097 9001";
        // A new result page for each answer, since each page asks the server once for the outcome
        // it shows.
        WXPayEntryActivity unpaid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        unpaid.onResp(resp);
        waitUntil("unpaid", () -> "订单支付失败".equals(text(unpaid, R.id.title_left_text)));
        assertEquals("waitPay", order.state);

        // Once the server marks the order paid, the same response lands on the success title and
        // the order moves on to waitReceive.
        server.orders.paid(order.no);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(resp);
        waitUntil("paid", () -> "订单支付成功".equals(text(paid, R.id.title_left_text)));
        assertEquals("waitReceive", order.state);
        paid.findViewById(R.id.go_to_detail).performClick();
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultPagesPushPromptTurnsEveryPushOnWhenItsSettingsCouldNotBeRead() {
        Accounts.Account me = signIn("13800000085");
        requestsAnswered();
        // Turning spread off in the server's stored settings gives the prompt's tap something to
        // turn back on.
        AccountApi.pushSettingsOf(me).addProperty("spread", 0);
        // Reading the push settings now fails, so the prompt cannot know them; a tap must then
        // turn every push on.
        server.route("POST", "/api/app/v1/message/get_push_settings", r -> {
            throw new ReplacementServer.Failure(ReplacementServer.ERROR_BAD_REQUEST, "服务器繁忙");
        });
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the result page shows its push prompt.
        shadowOf(notifications).setNotificationsEnabled(false);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        requestsAnswered();
        View prompt = entry.findViewById(R.id.push_setting_container);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // Notifications are on before the tap, so the tap only has to save the push settings.
        shadowOf(notifications).setNotificationsEnabled(true); // from the notification shade, say
        // Reset so the final null check sees only toasts raised after the tap.
        ShadowToast.reset();
        prompt.performClick();
        // Polls the server's stored value, which changes only when the app's save request arrives.
        waitUntil("every push on", () -> AccountApi.pushSettingsOf(me).get("spread").getAsInt() == 1);
        requestsAnswered();
        waitUntil("prompt gone", () -> prompt.getVisibility() == View.GONE);
        assertNull("no failure shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyContactOrABadPhoneIsRefusedAndTheTotalIsCapped() {
        signIn("13800000082");
        BuyServiceActivity form = orderForm("界面");
        // Forty taps from one would reach 41, but the count stops at 33 with the toast about the
        // order amount's limit.
        for (int i = 0; i < 40; i++) {
            form.findViewById(R.id.service_count_plus).performClick();
        }
        assertEquals("33", text(form, R.id.service_count));
        assertEquals("订单金额超过限制", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.seller_name)).setText("");
        // An empty contact name is refused with a toast right away.
        form.findViewById(R.id.buy_service_submit).performClick();
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.seller_name)).setText("张三");
        ((EditText) form.findViewById(R.id.seller_mobile)).setText("12345");
        ((EditText) form.findViewById(R.id.buy_note)).setText("要快");
        form.findViewById(R.id.buy_service_submit).performClick();
        // The refusal of the five-digit number is polled for. The server then holding no orders
        // shows that neither submit created one.
        waitUntil("refusal", () -> ShadowToast.showedToast("请填写正确的手机号码"));
        assertEquals(0, server.orders.orders.size());
    }
}

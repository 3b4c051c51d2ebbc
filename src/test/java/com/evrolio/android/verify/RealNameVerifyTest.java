/*
 * Drives real-name certification end to end: openForm walks from the verification centre through
 * the tips screen to the form, handOff fills name and ID and captures the link the form starts,
 * and alipayReturn builds the intent Alipay would send back. The success test checks that the
 * server records the certification, that the result extra flips the centre row and that the
 * verified screen masks the ID. The other test checks that a malformed ID, a return naming another
 * host, a refused answer and an unknown biz number all leave the user uncertified. Calls must run
 * in this order, because each return is built from a URL that handOff captured.
 */
package com.evrolio.android.verify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyZhimaActivity;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;
import com.evrolio.android.ui.activity.ZhimaVerifiedActivity;
import com.evrolio.android.ui.fragment.VerifyZhimaFailFragment;
import com.evrolio.android.ui.fragment.VerifyZhimaSuccessFragment;
import com.evrolio.server.Accounts;
import com.evrolio.server.VerifyApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameVerifyTest extends VerifyTestBase {
    /**
     * The one well-formed ID: the certify URL must end with it, and the verified screen shows it
     * masked.
     */
    private static final String ID = "11010519491231002X";

    /** From the centre through the tips to the form, which asks the server for the Alipay link. */
    private static ActivityController<VerifyZhimaActivity> openForm(VerifyCenterActivity centre) {
        tap(centre, "实名认证");
        VerifyZhimaTipsActivity tips = next(centre, VerifyZhimaTipsActivity.class);
        tips.findViewById(R.id.zhima_submit).performClick();
        Intent intent = shadowOf(tips).getNextStartedActivity();
        assertEquals(VerifyZhimaActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VerifyZhimaActivity> form = Robolectric.buildActivity(VerifyZhimaActivity.class, intent).setup();
        // The form asks the server for its link while the loading view is visible, so the helper
        // returns only after that view has changed.
        waitUntil("zhima link", () -> form.get().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return form;
    }

    /** Types the name and ID, taps next: the Alipay link that the form opened. */
    private static Uri handOff(VerifyZhimaActivity form, String name, String id) {
        ((EditText) form.findViewById(R.id.payment_account_edit)).setText(name);
        ((EditText) form.findViewById(R.id.confirm_payment_account_edit)).setText(id);
        form.findViewById(R.id.zhima_submit).performClick();
        Intent alipay = shadowOf(form).getNextStartedActivity();
        // Null when the form started nothing, as happens for the rejected ID in the second test.
        return alipay == null ? null : alipay.getData();
    }

    /** What the Alipay app hands back: the URL it was given, with its answer, in the app's link. */
    static Intent alipayReturn(String url, boolean passed) throws Exception {
        // Path segment 2 of a URL such as base/zhima/certify/<biz>/<name>/<id> is the biz number,
        // provided the base URL has no path of its own; a URL ending in "/zhima/certify/x/" yields
        // "x".
        String biz = "{\"biz_no\":\"" + Uri.parse(url).getPathSegments().get(2) + "\",\"passed\":" + passed + "}";
        // The answer travels as a URL-encoded JSON query parameter appended to the certify URL.
        String back = url + "?biz_content=" + URLEncoder.encode(biz, "UTF-8");
        // The whole return URL is encoded a second time, so its own "?" and "=" stay inside the
        // single url parameter of the app's link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("evrolio://zhima?url=" + URLEncoder.encode(back, "UTF-8")));
    }

    static Fragment shownFragment(BaseActivity activity) {
        // Pending fragment transactions commit only when the main looper runs, so the looper is
        // idled first; otherwise the lookup could return null or an old fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void realNameIsCertifiedInAlipayAndThenShown() throws Exception {
        Accounts.Account user = signIn("13800000001");
        installAlipay();
        VerifyCenterActivity centre = openCentre();
        assertEquals("立即认证", state(centre, "实名认证"));
        ActivityController<VerifyZhimaActivity> form = openForm(centre);

        Uri link = handOff(form.get(), "张三", ID);
        assertEquals("alipays", link.getScheme());
        String url = link.getQueryParameter("url");
        // The certify URL must point at the test server's /zhima/certify/ path and end with the
        // typed name and ID as path segments.
        assertTrue(url, url.startsWith(server.baseUrl() + "/zhima/certify/") && url.endsWith("/张三/" + ID));

        // Delivers Alipay's answer to the form that is already open, as if the app had been
        // brought back by its link.
        form.newIntent(alipayReturn(url, true));
        waitUntil("certified", () -> shownFragment(form.get()) instanceof VerifyZhimaSuccessFragment);
        assertEquals("success", VerifyApi.state(user).name);
        assertEquals("张三", VerifyApi.state(user).truename);

        form.get().onBackPressed();
        Intent result = shadowOf(form.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("verify_name_result", false));
        // The result code is RESULT_CANCELED but the extra is true, and the row still turns to
        // "去查看", so the centre relies on the extra rather than on the code.
        shadowOf(centre).receiveResult(new Intent(centre, VerifyZhimaTipsActivity.class), Activity.RESULT_CANCELED, result);
        assertEquals("去查看", state(centre, "实名认证"));

        tap(centre, "实名认证");
        ZhimaVerifiedActivity shown = next(centre, ZhimaVerifiedActivity.class);
        waitUntil("verified name", () -> "张三".contentEquals(((TextView) shown.findViewById(R.id.payment_account_edit)).getText()));
        // Masking keeps the first four and last four characters and puts five stars between them.
        assertEquals("1101*****002X", ((TextView) shown.findViewById(R.id.confirm_payment_account_edit)).getText().toString());
    }

    @Test
    public void wrongIdForeignReturnOrRefusedAnswerIsNotCertified() throws Exception {
        Accounts.Account user = signIn("13800000002");
        installAlipay();
        VerifyCenterActivity centre = openCentre();
        ActivityController<VerifyZhimaActivity> form = openForm(centre);

        // This ID differs from ID only in its last character, yet the form rejects it locally: no
        // link is started and a toast appears.
        assertNull(handOff(form.get(), "张三", "110105194912310021"));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());

        String url = handOff(form.get(), "张三", ID).getQueryParameter("url");
        // A return naming another host is not sent on.
        form.newIntent(alipayReturn(url.replace("127.0.0.1", "evil.example"), true));
        // The fail page is asserted without waiting, so the app shows it without a server round
        // trip.
        assertTrue(shownFragment(form.get()) instanceof VerifyZhimaFailFragment);
        form.get().findViewById(R.id.bind_again).performClick();
        // bind_again removes the fail fragment and hides its container, so the next handOff starts
        // from the bare form.
        assertNull(shownFragment(form.get()));
        assertEquals(View.GONE, form.get().findViewById(R.id.fragment_container).getVisibility());

        // Alipay did not pass the person: nothing is sent, the fail page shows.
        url = handOff(form.get(), "张三", ID).getQueryParameter("url");
        form.newIntent(alipayReturn(url, false));
        assertTrue(shownFragment(form.get()) instanceof VerifyZhimaFailFragment);
        assertEquals("noVerify", VerifyApi.state(user).name);
        // No POST to the certify path has been made so far, which covers both the foreign-host
        // return and the refused answer.
        assertFalse(server.requests().toString().contains("POST /zhima/certify/"));

        // The server refuses an answer for a certification it did not start.
        form.get().findViewById(R.id.bind_again).performClick();
        String bizNo = Uri.parse(url).getPathSegments().get(2);
        // Appending "0" makes a biz number the server never issued; Alipay reports it as passed,
        // so the app does post it and the server refuses.
        form.newIntent(alipayReturn(url.replace(bizNo, bizNo + "0"), true));
        waitUntil("refused", () -> server.requests().toString().contains("POST /zhima/certify/")
                && shownFragment(form.get()) instanceof VerifyZhimaFailFragment);
        assertEquals("noVerify", VerifyApi.state(user).name);

    }
}

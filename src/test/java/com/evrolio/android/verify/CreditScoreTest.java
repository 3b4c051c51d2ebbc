/*
 * Covers binding a credit score through Alipay. The bind screen builds an alipays link whose url
 * query parameter points at the test server, and the test plays the Alipay app's part by posting
 * the outcome to that address. Pausing and resuming the bind screen makes it read the score; on
 * success the screen finishes with the score in its result, which the centre receives before the
 * score screen is opened. The second test covers the missing-Alipay toast, a refused authorisation
 * that keeps the screen open, and a later retry that succeeds.
 */
package com.evrolio.android.verify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyZhimaxinyongActivity;
import com.evrolio.android.ui.activity.ZhimaScoreActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.VerifyApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreditScoreTest extends VerifyTestBase {

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the screen.
     * It waits until the zhima_submit view exists before handing it back.
     */
    private static ActivityController<VerifyZhimaxinyongActivity> openBind(VerifyCenterActivity centre) {
        tap(centre, "芝麻信用");
        Intent intent = shadowOf(centre).getNextStartedActivity();
        ActivityController<VerifyZhimaxinyongActivity> bind = Robolectric.buildActivity(VerifyZhimaxinyongActivity.class, intent).setup();
        waitUntil("zhima score link", () -> bind.get().findViewById(R.id.zhima_submit) != null);
        return bind;
    }

    /** The Alipay app tells the server's address given in the link what the user authorised. */
    private static int alipayAnswers(String url, boolean passed, int score) throws Exception {
        // The outcome travels as JSON in a URL-encoded biz_content query parameter. For passed
        // true and score 712 the encoded JSON is {"passed":true,"score":712}.
        String biz = "{\"passed\":" + passed + ",\"score\":" + score + "}";
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?biz_content=" + URLEncoder.encode(biz, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Opening and closing an empty output stream sends the POST with an empty body. The
        // response code is returned so callers can assert the server accepted it.
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        return c.getResponseCode();
    }

    @Test
    public void creditScoreIsAuthorisedInAlipayAndThenShown() throws Exception {
        Accounts.Account user = signIn("13800000001");
        installAlipay();
        VerifyCenterActivity centre = openCentre();
        ActivityController<VerifyZhimaxinyongActivity> bind = openBind(centre);
        bind.get().findViewById(R.id.zhima_submit).performClick();
        Uri link = shadowOf(bind.get()).getNextStartedActivity().getData();
        assertEquals("alipays", link.getScheme());
        String url = link.getQueryParameter("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/zhima/score/"));

        assertEquals(200, alipayAnswers(url, true, 712));
        // Pausing and resuming mimics the user coming back from the Alipay app. The following wait
        // shows this is what makes the bind screen read the score and finish.
        bind.pause().resume();
        waitUntil("score read", () -> bind.get().isFinishing());
        Intent result = shadowOf(bind.get()).getResultIntent();
        // The score 712 must come back under the verify_zhimaxinyong_SCORE extra; 0 is only the
        // fallback used if the extra is absent.
        assertEquals(712, result.getIntExtra("verify_zhimaxinyong_SCORE", 0));
        assertEquals("success", VerifyApi.state(user).zhima);

        shadowOf(centre).receiveResult(new Intent(centre, VerifyZhimaxinyongActivity.class), Activity.RESULT_CANCELED, result);
        assertEquals("去查看", state(centre, "芝麻信用"));
        tap(centre, "芝麻信用");
        ZhimaScoreActivity score = next(centre, ZhimaScoreActivity.class);
        // The score screen fills score_text after it loads, so the test waits for "712" before
        // checking the description text shown for that score.
        waitUntil("score", () -> "712".contentEquals(((TextView) score.findViewById(R.id.score_text)).getText()));
        assertEquals("信用极好", ((TextView) score.findViewById(R.id.score_description)).getText().toString());
    }

    @Test
    public void noAlipayOrNoAuthorisationLeavesTheScoreUnboundUntilARetry() throws Exception {
        Accounts.Account user = signIn("13800000002");
        VerifyCenterActivity centre = openCentre();
        ActivityController<VerifyZhimaxinyongActivity> bind = openBind(centre);
        bind.get().findViewById(R.id.zhima_submit).performClick();
        // Without installAlipay the click only shows the not-installed toast and starts nothing.
        assertEquals("未检测到支付宝，请先安装支付宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind.get()).getNextStartedActivity());

        installAlipay();
        bind.get().findViewById(R.id.zhima_submit).performClick();
        String url = shadowOf(bind.get()).getNextStartedActivity().getData().getQueryParameter("url");
        alipayAnswers(url, false, 0);
        bind.pause().resume();
        // After a refusal the screen stays open, so finishing cannot be awaited. Instead the test
        // waits until the server has logged the score request, then idles the main looper so the
        // response is handled before the assertions.
        waitUntil("score read", () -> server.requests().contains("POST /api/app/v1/verify/zhima_score_get"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(bind.get().isFinishing());
        assertEquals(View.VISIBLE, bind.get().findViewById(R.id.zhima_submit).getVisibility());
        assertEquals("failed", VerifyApi.state(user).zhima);

        bind.get().findViewById(R.id.zhima_submit).performClick();
        // A retry after a failure goes through the same link flow and ends in success.
        assertEquals(200, alipayAnswers(shadowOf(bind.get()).getNextStartedActivity().getData().getQueryParameter("url"), true, 712));
        bind.pause().resume();
        waitUntil("score read", () -> bind.get().isFinishing());
        assertEquals("success", VerifyApi.state(user).zhima);
    }
}

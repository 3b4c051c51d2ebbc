/*
 * Covers Weibo binding from the centre. The first test taps with no client installed and gets a
 * toast, installs the client package and binds, checking that the uid stored by the SDK matches
 * the server's. It then opens the profile through the view dialog, and unbinds through a
 * confirmation, after which the server uid is cleared and the result intent reports not verified.
 * The second test clears the uid on the server after the centre has loaded, so the unbind is
 * refused and the row stays bound.
 */
package com.evrolio.android.verify;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.VerifyApi;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WeiboVerifyTest extends VerifyTestBase {

    @Test
    public void userBindsWeiboFromTheCentreThenViewsAndUnbindsIt() {
        Accounts.Account user = signIn("13800000001");
        VerifyCenterActivity centre = openCentre();
        tap(centre, "微博认证");
        // With no Weibo package installed the tap only toasts; nothing is bound.
        assertEquals("请先安装微博客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // installPackage adds only package information, which is enough for the next tap to go
        // ahead with binding.
        shadowOf(centre.getPackageManager()).installPackage(weibo);
        tap(centre, "微博认证");
        waitUntil("bound", () -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uid the SDK keeps on the device must equal the one the server stored.
        String uid = AccessTokenKeeper.readAccessToken(centre).getUid();
        assertEquals(uid, VerifyApi.state(user).weiboUid);
        assertEquals("去查看", state(centre, "微博认证"));

        tap(centre, "微博认证");
        ShadowDialog.getLatestDialog().findViewById(R.id.check_weibo).performClick();
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The profile URL is built from the bound uid.
        assertEquals("https://weibo.com/u/" + uid, web.getStringExtra("web_url"));

        tap(centre, "微博认证");
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind_weibo).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否解除微博绑定？", ((TextView) confirm.findViewById(R.id.tips_text)).getText().toString());
        confirm.findViewById(R.id.second_btn).performClick();
        waitUntil("unbound", () -> "微博解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即认证", state(centre, "微博认证"));
        assertNull(VerifyApi.state(user).weiboUid);
        // The default of true makes the assertion fail if the extra is missing altogether.
        assertFalse(shadowOf(centre).getResultIntent().getBooleanExtra(VerifyCenterActivity.INTENT_KEY_WEIBO_VERIFIED, true));
    }

    @Test
    public void unbindingWhatTheServerNoLongerHasFails() {
        Accounts.Account user = signIn("13800000003");
        // Set before the centre opens so the row loads as bound; cleared afterwards so the server
        // no longer has the binding while the screen still shows it.
        VerifyApi.state(user).weiboUid = "5502";
        VerifyCenterActivity centre = openCentre();
        VerifyApi.state(user).weiboUid = null;
        tap(centre, "微博认证");
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind_weibo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        waitUntil("refused", () -> "解绑失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the row still shows the bound label.
        assertEquals("去查看", state(centre, "微博认证"));
    }
}

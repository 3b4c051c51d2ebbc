/*
 * Checks the share sheet of a service page and the refusal to share a service taken off sale.
 * share() opens the more menu, picks its share entry and taps one target, asserting that the sheet
 * closes after the tap. The first test covers copying the link, showing and saving the QR code,
 * and the messages shown for targets whose apps are missing. The second sets service 9001's state
 * to myOff and marks it as favoured by the user, opens it from the favourites list, and checks
 * that both buying and sharing are refused.
 */
package com.evrolio.android.detail;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.FavoriteActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.dialog.QrCodeDialog;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.util.FileNameUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends PageTest {

    /** Opens the share sheet from the page's more menu and taps one target. */
    static void share(ServiceDetailActivity detail, int target) {
        detail.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is read as the latest dialog, so the share entry must open it right away.
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(target).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aServiceIsSharedByLinkAndQrCodeWhileMissingAppsAreReported() {
        signIn("13800000001");
        ServiceDetailActivity detail = openService("标志").get();
        // The copied link is the server's base URL plus the service's path.
        String link = server.baseUrl() + "/m/service/9001";

        share(detail, R.id.share_copy_url);
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());

        share(detail, R.id.share_qr_code);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof QrCodeDialog);
        // The QR dialog shows a bitmap image.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap());
        File saved = new File(FileNameUtils.getSaveDirectory());
        // Files are counted before saving so the check can require exactly one new file.
        int before = saved.list().length;
        qr.findViewById(R.id.save_text).performClick();
        assertEquals(before + 1, saved.list().length);

        share(detail, R.id.share_to_qq);
        // Both QQ targets show the same failure toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        share(detail, R.id.share_to_qq_zone);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        share(detail, R.id.share_to_sina);
        assertEquals("请先安装微博客户端", ShadowToast.getTextOfLatestToast());
        // No WeChat app is installed: the SDK sends nothing and the page stays.
        share(detail, R.id.share_to_weixin);
        share(detail, R.id.share_to_weixin_friends);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anOffShelfServiceShowsSoAndIsNotShared() {
        // The service is favoured first so that it appears in the favourites list.
        server.catalog.services.get(9001).favoredBy.put(signIn("13800000001").id, 1L);
        server.catalog.services.get(9001).state = "myOff";
        FavoriteActivity favorites = FavoritesTest.openFavorites(R.id.my_favorite_service_container);
        // The first entry of the favourites list is tapped to reach the detail page.
        FavoritesTest.list(favorites, 0, 1).getChildAt(0).performClick();
        ServiceDetailActivity detail = next(favorites, ServiceDetailActivity.class);
        // The label changes once the details have loaded, so the test waits for it.
        waitUntil("off shelf", () -> "已下架".equals(text(detail, R.id.buy_service)));
        detail.findViewById(R.id.buy_service).performClick();
        // The buy tap starts nothing on an off-shelf service.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
        // Share is refused with a toast before any sheet opens.
        assertEquals("无法分享下架服务", ShadowToast.getTextOfLatestToast());
    }
}

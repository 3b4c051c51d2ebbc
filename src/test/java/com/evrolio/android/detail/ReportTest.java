/*
 * Drives a report from a service page and from a shop page through the UI, then checks what the
 * test server stored. reportForm goes from a page's more menu through the reasons list to the form
 * for one reason, and both tests fill that form and send it. The service test also covers the
 * refusal of an empty form, handing a picked photo back from the chooser, and waiting for its
 * upload before sending. uploaded() reads the server's request log for that upload. Each test
 * waits for the server's report list to be non-empty, then checks its first entry.
 */
package com.evrolio.android.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.ReportActivity;
import com.evrolio.android.ui.activity.ReportDetailActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.dialog.ReportSuccessDialog;
import com.evrolio.server.Accounts;
import com.evrolio.server.ServicePageApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends PageTest {

    /** From a page's more menu to the report form for the reason at the given row. */
    static ReportDetailActivity reportForm(Activity page, int reason) {
        // The title bar's right icon opens a menu dialog, and the report entry is looked up on the
        // latest dialog, so that menu must be the last dialog shown.
        page.findViewById(R.id.title_bar_right_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_more).performClick();
        ReportActivity reasons = next(page, ReportActivity.class);
        LinearLayout rows = reasons.findViewById(R.id.cancel_order_container);
        // The reason rows are filled in after the page loads, so the test waits for all four
        // before tapping one; reason must therefore be 0 to 3.
        waitUntil("reasons", () -> rows.getChildCount() == 4);
        // As the two tests assert, row 0 is sent as reason "fake" and row 1 as "fraud".
        rows.getChildAt(reason).performClick();
        return next(reasons, ReportDetailActivity.class);
    }

    @Test
    public void aServiceIsReportedWithTextAndAnUploadedPhoto() throws Exception {
        // The account is kept so the stored report's userId can be compared with it.
        Accounts.Account me = signIn("13800000001");
        ServiceDetailActivity detail = openService("标志").get();
        ReportDetailActivity form = reportForm(detail, 0);

        // Nothing written and no photo: refused before anything is sent.
        form.findViewById(R.id.title_right_text).performClick();
        // The empty form is refused with a toast before any report reaches the server.
        assertEquals("请完善举报内容", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.report_description)).setText("图片盗用他人作品");
        GridView grid = form.findViewById(R.id.grid_view);
        // The grid must be laid out before it has child views; its first cell is tapped to open
        // the chooser.
        layout(grid);
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseImageAndVideoActivity.class.getName(), pick.getComponent().getClassName());
        // The chooser is asked for at most 8 items.
        assertEquals(8, pick.getIntExtra("max_count", 0));
        // A real 40 by 30 JPEG is written to the cache directory so the upload has actual bytes to
        // send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageOrVideo> picked = new ArrayList<>();
        picked.add(ImageOrVideo.createImage(photo.getPath()));
        // The chooser's result, holding one image under "selected_images", is handed back to the
        // form as if the user had picked it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_images", picked));
        // The grid is laid out again on each check before its first cell is read; the wait ends
        // once the server has logged the upload PUT and that cell's spinner is gone.
        waitUntil("photo uploaded", () -> {
            layout(grid);
            return uploaded() && grid.getChildAt(0).findViewById(R.id.loading_view).getVisibility() == View.GONE;
        });
        // The form now has both text and a photo, so this second tap sends it.
        form.findViewById(R.id.title_right_text).performClick();
        // The wait needs both conditions: the server has stored the report and the form has closed
        // itself.
        waitUntil("report sent and the form closed", () -> !server.servicePages.reports.isEmpty() && form.isFinishing());
        ServicePageApi.Report report = server.servicePages.reports.get(0);
        assertEquals("service", report.type);
        assertEquals(9001, report.objectId);
        assertEquals(me.id, report.userId);
        assertEquals("fake", report.reason);
        assertEquals("图片盗用他人作品", report.description);
        assertEquals(1, report.attachments.size());
        // The attachment is a key under the service's complaint folder, and the server's file
        // store holds an upload under that key in the public bucket.
        assertTrue(report.attachments.get(0).startsWith("upload/complain/service/9001/"));
        assertNotNull(server.files.get("/evrolio-public/" + report.attachments.get(0)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportSuccessDialog);
    }

    /**
     * This is true once any logged request is a PUT under /evrolio-public/upload/complain/.
     */
    private static boolean uploaded() {
        return server.requests().stream().anyMatch(r -> r.startsWith("PUT /evrolio-public/upload/complain/"));
    }

    @Test
    public void aShopIsReportedAsAShop() {
        signIn("13800000001");
        // The shop page comes from ShopPageTest.openShop, which matches the shop name exactly.
        UserInfoActivity shop = ShopPageTest.openShop("王律师法律服务").get();
        ReportDetailActivity form = reportForm(shop, 1);
        ((EditText) form.findViewById(R.id.report_description)).setText("收款后不提供服务");
        // No photo is attached: the description alone is enough to get past the empty-form check.
        form.findViewById(R.id.title_right_text).performClick();
        waitUntil("report sent and the form closed", () -> !server.servicePages.reports.isEmpty() && form.isFinishing());
        ServicePageApi.Report report = server.servicePages.reports.get(0);
        // A shop is reported with type "shop" and the shop's object id.
        assertEquals("shop", report.type);
        assertEquals(502, report.objectId);
        assertEquals("fraud", report.reason);
    }
}

/*
 * Runs company verification end to end against the test server. A signed-in user opens the company
 * screen from the verification centre, enters a name, picks licence and authorisation pictures and
 * sets an expiry date. The user then saves an e-mail address through the e-mail editor, mails the
 * letter and submits. Afterwards the record VerifyApi holds for that user is checked field by
 * field, the centre is handed the result, and reopening shows a locked form. A second test checks
 * that submitting is refused while pictures are uploading and while no e-mail is set.
 */
package com.evrolio.android.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.EditUserEmailActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyCompanyActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.VerifyApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyVerifyTest extends VerifyTestBase {

    /**
     * Taps the company-verification row and builds the VerifyCompanyActivity the centre started.
     * It waits until the loading view is GONE, the point at which the test treats the company info
     * as loaded.
     */
    private static VerifyCompanyActivity openCompany(VerifyCenterActivity centre) {
        tap(centre, "企业认证");
        VerifyCompanyActivity company = next(centre, VerifyCompanyActivity.class);
        waitUntil("company info", () -> company.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return company;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void companyIsSubmittedWithLicenceAuthorisationExpiryAndMailedLetter() {
        Accounts.Account user = signIn("13800000001");
        VerifyCenterActivity centre = openCentre();
        VerifyCompanyActivity company = openCompany(centre);
        // Before any address is saved, the e-mail field shows the not-set placeholder.
        assertEquals("未设置", text(company, R.id.email_address));

        ((EditText) company.findViewById(R.id.company_name_edit)).setText("某某科技有限公司");
        company.findViewById(R.id.business_license_upload).performClick();
        pickFromGallery(company, picture("licence"));
        company.findViewById(R.id.authorization_upload).performClick();
        pickFromGallery(company, picture("letter"));
        // Both close buttons becoming VISIBLE is the signal that both uploads have finished. The
        // refusal test below relies on the same signal.
        waitUntil("uploads", () -> company.findViewById(R.id.business_license_close).getVisibility() == View.VISIBLE
                && company.findViewById(R.id.authorization_close).getVisibility() == View.VISIBLE);
        // Checking the specific-time option before opening the expiry picker makes the expiry a
        // chosen date; the server record later reports this as certificate_expire_type
        // "specified". Confirming the dialog's positive button and idling fills the expiry text.
        company.findViewById(R.id.specific_time_check).performClick();
        company.findViewById(R.id.expire_time_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(text(company, R.id.expire_time_text).isEmpty());

        // With no address set, the first tap on send_email starts the e-mail editor for a result
        // rather than sending anything.
        company.findViewById(R.id.send_email).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(company).getNextStartedActivityForResult();
        EditUserEmailActivity email = Robolectric.buildActivity(EditUserEmailActivity.class, edit.intent).setup().get();
        ((EditText) email.findViewById(R.id.nickname_edit_text)).setText("boss@example.com");
        email.findViewById(R.id.title_right_text).performClick();
        waitUntil("e-mail saved", email::isFinishing);
        // The editor's result intent is delivered with RESULT_CANCELED, yet the company screen
        // shows the new address, so it takes the address from the intent regardless of the result
        // code.
        shadowOf(company).receiveResult(edit.intent, Activity.RESULT_CANCELED, shadowOf(email).getResultIntent());
        assertEquals("boss@example.com", text(company, R.id.email_address));

        // Now that an address is set, the same button mails the letter, and the server records the
        // recipient as the first entry of the user's mails.
        company.findViewById(R.id.send_email).performClick();
        waitUntil("letter sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("boss@example.com", VerifyApi.state(user).mails.get(0));

        assertTrue(company.findViewById(R.id.submit_verify_company).isClickable());
        company.findViewById(R.id.submit_verify_company).performClick();
        waitUntil("submitted", company::isFinishing);
        JsonObject sent = VerifyApi.state(user).company;
        assertEquals("inProcess", sent.get("state").getAsString());
        assertEquals("某某科技有限公司", sent.get("company").getAsString());
        assertEquals("specified", sent.get("certificate_expire_type").getAsString());
        // The uploaded licence must exist in the server's file store under the private path named
        // by the submitted certificate value.
        assertNotNull(server.files.get("/evrolio-private/" + sent.get("certificate").getAsString()));

        // The centre's row only changes once it receives the company screen's result, so the
        // result is handed over by hand before the row state is read.
        shadowOf(centre).receiveResult(new Intent(centre, VerifyCompanyActivity.class), Activity.RESULT_CANCELED,
                shadowOf(company).getResultIntent());
        assertEquals("审核中", state(centre, "企业认证"));
        VerifyCompanyActivity again = openCompany(centre);
        // Reopening after submission shows the in-progress label on the submit button and a
        // disabled company-name field.
        assertEquals("企业认证中", text(again, R.id.submit_verify_company));
        assertFalse(again.findViewById(R.id.company_name_edit).isEnabled());
    }

    @Test
    public void submittingWhileImagesUploadOrWithoutEmailIsRefused() {
        Accounts.Account user = signIn("13800000002");
        VerifyCompanyActivity company = openCompany(openCentre());
        ((EditText) company.findViewById(R.id.company_name_edit)).setText("某某科技有限公司");
        company.findViewById(R.id.business_license_upload).performClick();
        pickFromGallery(company, picture("licence"));
        company.findViewById(R.id.authorization_upload).performClick();
        pickFromGallery(company, picture("letter"));
        // Submitting straight after picking, before the uploads end, must only raise the
        // still-uploading toast.
        company.findViewById(R.id.submit_verify_company).performClick();
        assertEquals("图片上传中，请稍等", ShadowToast.getTextOfLatestToast());
        waitUntil("uploads", () -> company.findViewById(R.id.authorization_close).getVisibility() == View.VISIBLE
                && company.findViewById(R.id.business_license_close).getVisibility() == View.VISIBLE);
        company.findViewById(R.id.submit_verify_company).performClick();
        // Once the uploads are done, the missing e-mail is the last thing blocking submission: the
        // screen stays open and the server holds no company record.
        waitUntil("refusal", () -> "请先设置邮箱".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(company.isFinishing());
        assertEquals(null, VerifyApi.state(user).company);
    }
}

/*
 * Tests expert verification. From the verification centre a user picks one of four industries,
 * then fills a form whose parts (company, skill, proofs, credentials, resume) each open their own
 * screen for a result. The open and back helpers take the system's part: each child is built from
 * the intent its parent started, and the finished child's result code and intent are handed back.
 * The started map links each child to its intent. The tests check the submitted server record with
 * its uploaded files, the draft kept per industry when leaving without submitting, and the checks
 * made on proofs.
 */
package com.evrolio.android.verify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.ChooseSkillProofsActivity;
import com.evrolio.android.ui.activity.NewCertifySkillActivity;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.android.ui.activity.VerifyActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.VerifyIndustryActivity;
import com.evrolio.android.ui.activity.VerifyResumeActivity;
import com.evrolio.android.ui.activity.VerifySkillActivity;
import com.evrolio.android.ui.activity.VerifyThirdPartActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.VerifyApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExpertVerifyTest extends VerifyTestBase {
    /**
     * Links each child activity built by open to the intent that started it, so back can answer
     * that exact request; the map is keyed by the activity instance.
     */
    private final Map<Activity, Intent> started = new HashMap<>();
    /**
     * The industry list screen. It is opened on the first openIndustry call and reused, so later
     * calls pick another row from the same list; JUnit builds a fresh test instance per test, so
     * it starts null in each one.
     */
    private VerifyIndustryActivity industries;

    /** The screen the parent started for a result, created and shown. */
    private <T extends Activity> T open(Activity parent, Class<T> type) {
        // Takes the parent's next for-result start and asserts it targets the expected class, so a
        // wrong or missing start fails here rather than later.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, request.intent).setup().get();
        started.put(child, request.intent);
        return child;
    }

    /** The finished child's result reaches its parent. */
    private void back(Activity parent, Activity child) {
        // Asserts the child has already finished, then delivers the child's own result code and
        // intent together with the original request intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A picker the screen opened answers with these files. */
    private static void picked(Activity activity, Class<?> picker, ArrayList<? extends android.os.Parcelable> files) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        // The files are delivered in the selected_images extra with RESULT_CANCELED, the same code
        // every picker answer in these tests uses.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putParcelableArrayListExtra("selected_images", files));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private VerifyActivity openIndustry(VerifyCenterActivity centre, int position) {
        // Only the first call taps the expert row in the centre; later calls reuse the list
        // already open.
        if (industries == null) {
            tap(centre, "行家认证");
            industries = open(centre, VerifyIndustryActivity.class);
        }
        ListView list = industries.findViewById(R.id.list_view);
        // The list must reach four rows before clicking. The tests use positions 0, 1 and 2, and
        // position 1 is the industry whose label the first test asserts.
        waitUntil("industries", () -> list.getCount() == 4);
        // performItemClick with a null view and id 0 fires the list's item listener for that
        // position, which starts the form checked by open below.
        list.performItemClick(null, position, 0);
        return open(industries, VerifyActivity.class);
    }

    /**
     * The company name is typed into a RealNameActivity through nickname_edit_text. Confirming
     * with the title's right text finishes it, and back hands the name to the form.
     */
    private void typeCompany(VerifyActivity form, String company) {
        form.findViewById(R.id.company_container).performClick();
        RealNameActivity edit = open(form, RealNameActivity.class);
        ((EditText) edit.findViewById(R.id.nickname_edit_text)).setText(company);
        edit.findViewById(R.id.title_right_text).performClick();
        back(form, edit);
    }

    /** A short video on the device, with the frame its thumbnail is made of. */
    private static File video() throws IOException {
        // The clip is written next to the picture file as clip.mp4 and holds 2048 zero bytes. The
        // retriever shadow answers from the metadata registered below, keyed by the file's
        // absolute path.
        File file = picture("clip");
        file = new File(file.getParent(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // Registers width 64, height 48 and a duration of 2000 ms, plus a 64x48 frame at 1,000,000
        // microseconds, which is one second into the two-second clip.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    @Test
    public void expertVerificationIsSubmittedWithCompanySkillAndProofs() throws Exception {
        Accounts.Account user = signIn("13800000001");
        VerifyApi.state(user).name = "success";
        VerifyCenterActivity centre = openCentre();
        VerifyActivity form = openIndustry(centre, 1);
        assertEquals("法律", text(form, R.id.industry_text));
        // Submit starts unclickable and stays so until company, skill and proofs are all filled.
        // The assertions after each step trace this, and it only turns clickable after the proofs
        // step.
        assertFalse(form.findViewById(R.id.verify_submit).isClickable());

        typeCompany(form, "某律师事务所");
        assertEquals("某律师事务所", text(form, R.id.company_text));

        form.findViewById(R.id.verify_skill_container).performClick();
        VerifySkillActivity skill = open(form, VerifySkillActivity.class);
        ViewGroup tags = skill.findViewById(R.id.line_by_line_layout);
        // Two suggested tags load for this industry; clicking the first one copies its text into
        // skill_edit.
        waitUntil("skill tags", () -> tags.getChildCount() == 2);
        tags.getChildAt(0).performClick();
        assertEquals("合同审查", text(skill, R.id.skill_edit));
        ((EditText) skill.findViewById(R.id.exp_count)).setText("5");
        skill.findViewById(R.id.title_right_text).performClick();
        back(form, skill);
        assertEquals("合同审查", text(form, R.id.skill_text));
        assertFalse(form.findViewById(R.id.verify_submit).isClickable());

        form.findViewById(R.id.certify_skill_container).performClick();
        NewCertifySkillActivity proofs = open(form, NewCertifySkillActivity.class);
        ((EditText) proofs.findViewById(R.id.certify_info)).setText("代理合同纠纷三十余件");
        proofs.findViewById(R.id.certify_skill_image_icon1).performClick();
        ArrayList<SkillProof> files = new ArrayList<>();
        files.add(SkillProof.createImageProof(picture("award").getAbsolutePath()));
        files.add(SkillProof.createVideoProof(video().getAbsolutePath(), 7));
        // The image and the video are picked as one list, so both proof tiles start uploading at
        // once.
        picked(proofs, ChooseSkillProofsActivity.class, files);
        // Each proof tile has its own upload state container, and both being GONE marks both
        // uploads as done.
        waitUntil("uploads", () -> proofs.findViewById(R.id.upload_state_container1).getVisibility() == View.GONE
                && proofs.findViewById(R.id.upload_state_container2).getVisibility() == View.GONE);
        proofs.findViewById(R.id.title_right_text).performClick();
        back(form, proofs);
        assertEquals("已填写", text(form, R.id.certify_skill_text));
        assertTrue(form.findViewById(R.id.verify_submit).isClickable());

        form.findViewById(R.id.verify_submit).performClick();
        // Submitting ends in a dialog. The test waits for it to show, dismisses it and idles so
        // any work queued on dismissal runs before the server record is read.
        waitUntil("submitted", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The record for the industry at list position 1 is read with shop.get(2), and it carries
        // the company and the 5 work years typed above.
        JsonObject sent = VerifyApi.state(user).shop.get(2);
        assertEquals("inProcess", sent.get("verify_state").getAsString());
        assertEquals("某律师事务所", sent.get("company").getAsString());
        assertEquals(5, sent.get("work_year").getAsInt());
        // The first proof's attach array keeps the picked order: the image at index 0 has a url in
        // the private file store, and the video at index 1 has a video_id under the video files
        // path.
        JsonArray attach = sent.getAsJsonArray("proof_list").get(0).getAsJsonObject().getAsJsonArray("attach");
        assertEquals("image", attach.get(0).getAsJsonObject().get("type").getAsString());
        assertNotNull(server.files.get("/evrolio-private/" + attach.get(0).getAsJsonObject().get("url").getAsString()));
        assertNotNull(server.files.get("/files/vod/" + attach.get(1).getAsJsonObject().get("video_id").getAsString()));

        // Returning the form's result to the industry list must change row 1's state text. The row
        // is built by asking the adapter directly, so no layout pass is needed.
        back(industries, form);
        ListView list = industries.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("认证中", ((TextView) row.findViewById(R.id.verify_state)).getText().toString());
        // Pressing back on the list finishes it, and its result then updates the centre's expert
        // row.
        industries.onBackPressed();
        back(centre, industries);
        assertEquals("审核中", state(centre, "行家认证"));
    }

    /** Taps the add tile of an image grid (the last item before the footer, or the last). */
    private static void addTile(Activity screen) {
        // Idles so pending adapter updates are applied, then measures and lays out the grid at
        // 1080x1920 by hand. This makes view holders exist for findViewHolderForAdapterPosition to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Scans the positions in order and clicks the first add_view found; if none has one, an
        // AssertionError is thrown.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View add = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.add_view);
            if (add != null) {
                add.performClick();
                return;
            }
        }
        throw new AssertionError("no add tile");
    }

    /**
     * Wraps a single picture as an image item in the list shape that the picker answer carries.
     */
    private static ArrayList<ImageOrVideo> image(String name) {
        ArrayList<ImageOrVideo> files = new ArrayList<>();
        files.add(ImageOrVideo.createImage(picture(name).getAbsolutePath()));
        return files;
    }

    @Test
    public void optionalCredentialsAndResumeAreKeptInADraftPerIndustry() {
        Accounts.Account user = signIn("13800000002");
        VerifyApi.state(user).name = "success";
        VerifyCenterActivity centre = openCentre();
        VerifyActivity form = openIndustry(centre, 0);
        typeCompany(form, "某设计工作室");

        form.findViewById(R.id.credential_view).performClick();
        VerifyThirdPartActivity credentials = open(form, VerifyThirdPartActivity.class);
        // Confirming credentials with no image only raises the upload-required toast and keeps the
        // screen open.
        credentials.findViewById(R.id.title_right_text).performClick();
        assertEquals("请上传证书资质图片", ShadowToast.getTextOfLatestToast());
        addTile(credentials);
        picked(credentials, ChooseImageAndVideoActivity.class, image("certificate"));
        // upload_state_container is checked for null before its visibility is read, since it may
        // not exist until the image tile is bound.
        waitUntil("credential upload", () -> credentials.findViewById(R.id.upload_state_container) != null
                && credentials.findViewById(R.id.upload_state_container).getVisibility() == View.GONE);
        ((EditText) credentials.findViewById(R.id.uploaded_image_note)).setText("高级设计师证");
        credentials.findViewById(R.id.title_right_text).performClick();
        back(form, credentials);
        assertEquals("已上传", text(form, R.id.credential_text));

        form.findViewById(R.id.resume_view).performClick();
        VerifyResumeActivity resume = open(form, VerifyResumeActivity.class);
        addTile(resume);
        picked(resume, ChooseImageAndVideoActivity.class, image("cv"));
        // Confirming the resume before its upload ends is refused with the still-uploading toast.
        // The second confirm, made after waiting, goes through.
        resume.findViewById(R.id.title_right_text).performClick();
        assertEquals("图片还没传完，请稍等", ShadowToast.getTextOfLatestToast());
        waitUntil("resume upload", () -> resume.findViewById(R.id.upload_state_container) != null
                && resume.findViewById(R.id.upload_state_container).getVisibility() == View.GONE);
        resume.findViewById(R.id.title_right_text).performClick();
        back(form, resume);
        assertEquals("已上传", text(form, R.id.resume_text));
        // Skill and proofs are required: submit stays off.
        assertFalse(form.findViewById(R.id.verify_submit).isClickable());

        // Pressing back on a filled form asks whether to keep a draft, and save_draft finishes the
        // form. Reopening the same industry restores company, credentials and resume, while
        // industry 1's form stays empty and nothing reaches the server.
        form.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_draft).performClick();
        assertTrue(form.isFinishing());
        VerifyActivity again = openIndustry(centre, 0);
        assertEquals("某设计工作室", text(again, R.id.company_text));
        assertEquals("已上传", text(again, R.id.credential_text));
        assertEquals("已上传", text(again, R.id.resume_text));
        assertEquals("", text(openIndustry(centre, 1), R.id.company_text));
        assertTrue(VerifyApi.state(user).shop.isEmpty());
    }

    @Test
    public void proofsNeedADescriptionForTheirFiles() {
        Accounts.Account user = signIn("13800000003");
        VerifyApi.state(user).name = "success";
        VerifyActivity form = openIndustry(openCentre(), 2);
        form.findViewById(R.id.certify_skill_container).performClick();
        NewCertifySkillActivity proofs = open(form, NewCertifySkillActivity.class);
        // Confirming proofs with nothing entered gives the fill-in-everything toast.
        proofs.findViewById(R.id.title_right_text).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        proofs.findViewById(R.id.certify_skill_image_icon1).performClick();
        ArrayList<SkillProof> files = new ArrayList<>();
        files.add(SkillProof.createImageProof(picture("award").getAbsolutePath()));
        picked(proofs, ChooseSkillProofsActivity.class, files);
        waitUntil("upload", () -> proofs.findViewById(R.id.upload_state_container1).getVisibility() == View.GONE);
        proofs.findViewById(R.id.title_right_text).performClick();
        // With a file uploaded but no description, the toast names the missing description and the
        // screen stays open.
        assertEquals("请填写证明材料说明", ShadowToast.getTextOfLatestToast());
        assertFalse(proofs.isFinishing());
        // Leaving with unsaved proofs asks first.
        proofs.onBackPressed();
        // not_save_draft drops the unsaved proofs and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.not_save_draft).performClick();
        assertTrue(proofs.isFinishing());
    }
}

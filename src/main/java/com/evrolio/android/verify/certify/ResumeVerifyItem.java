/*
 * Keeps the list of resume images for a verification entry and converts it between an Intent
 * extra, the server's resume_list, a preferences cache and an upload payload. bindInfo builds
 * network images from server proofs, and openPicker caches their object keys as JSON while the
 * host is unverified. onSubmitSuccess rebuilds the list from that cache with Gson. getUploadToken
 * produces an attach-only JSON array, and submit hands the current list to VerifyResumeActivity.
 */
package com.evrolio.android.verify.certify;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.VerifyProof;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.VerifyResumeActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.verify.view.ability.UploadImageView;
import com.evrolio.android.verify.view2.VerifiedView;

import java.util.ArrayList;

public class ResumeVerifyItem implements UploadImageView {

    private VerifiedView host;

    private int verifyType;

    /**
     * Stays null until parseIntent, bindInfo or onSubmitSuccess assigns it.
     */
    private ArrayList<UploadImage> resumeImages;

    public ResumeVerifyItem(VerifiedView host, int verifyType) {
        this.host = host;
        this.verifyType = verifyType;
    }


    @Override
    public ArrayList<UploadImage> getUploadImages() {
        return resumeImages;
    }

    @Override
    public void parseIntent(Intent data) {
        resumeImages = data.getParcelableArrayListExtra("upload_images");
    }

    @Override
    public void bindInfo(AbilityVerifyInfo info) {
        // An empty resume_list leaves the current images untouched; otherwise each proof's first
        // attachment URL becomes an object key.
        if(!ListUtils.isEmpty(info.getResume_list())) {
            resumeImages = new ArrayList<>();
            for(VerifyProof proof : info.getResume_list()) {
                UploadImage image = UploadImage.createNetImage(OssManager.getInstance().toObjectKey(proof.getAttach().get(0).getUrl()));
                resumeImages.add(image);
            }
        }
    }

    @Override
    public void submit() {
        VerifyResumeActivity.startForResult(host.getBaseActivity(), resumeImages,
                4109);
    }

    @Override
    public boolean isValid() {
        return !ListUtils.isEmpty(resumeImages);
    }

    @Override
    public void openPicker() {
        // Caching is skipped once the host is verified or while no images exist, so an earlier
        // cached list survives.
        if(!host.hasVerified() && !ListUtils.isEmpty(resumeImages)) {
            PreferencesFactory.createDefaultPreferences()
                    .openChain()
                    .chainPutString("verify_resume_json_" + verifyType, buildImagesJson())
                    .commitChain();
        }
    }

    @Override
    public void onSubmitSuccess() {
        if(!host.hasVerified()) {
            String json = PreferencesFactory.createDefaultPreferences().getString("verify_resume_json_" + verifyType, "");
            if(!StringUtils2.isEmpty(json)) {
                Gson gson = new Gson();
                // Only object keys were cached, so the restored images carry nothing else from the
                // originals.
                resumeImages = gson.fromJson(json, new TypeToken<ArrayList<UploadImage>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onSubmitFail() {
        PreferencesFactory.createDefaultPreferences().putString("verify_resume_json_" + verifyType, "");
    }

    // Uses the model's field name so the cached JSON can be read back with Gson.
    private String buildImagesJson() {
        JsonArray jsonArray = new JsonArray();
        // Images with keys "a" and "b" yield [{"mObjectKey":"a"},{"mObjectKey":"b"}].
        for(UploadImage image : resumeImages) {
            JsonObject object = new JsonObject();
            object.addProperty("mObjectKey", image.getObjectKey());
            jsonArray.add(object);
        }
        return jsonArray.toString();
    }

    @Override
    public String getUploadToken() {
        // Returns null rather than an empty array when there is nothing to send.
        if (ListUtils.isEmpty(resumeImages)) {
            return null;
        }
        // Unlike the credential payload, entries have no "content"; key "a" becomes
        // [{"attach":[{"type":"image","url":"a"}]}].
        JsonArray jsonArray = new JsonArray();
        for (UploadImage data : resumeImages) {
            JsonObject object = new JsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("type", "image");
            image.addProperty("url", data.getObjectKey());
            JsonArray imageArray = new JsonArray();
            imageArray.add(image);
            object.add("attach", imageArray);
            jsonArray.add(object);
        }
        return jsonArray.toString();
    }
}

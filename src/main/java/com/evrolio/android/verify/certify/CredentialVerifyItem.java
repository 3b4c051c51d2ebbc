/*
 * Keeps a list of third-party credential entries, each a note plus an uploaded image, and converts
 * it between an Intent extra, the server's cert_list, a preferences cache and an upload payload.
 * bindInfo builds entries from server proofs, and openPicker caches notes and object keys as JSON
 * while the host is unverified. onSubmitSuccess rebuilds the list from that cache with Gson.
 * getThirdPartUrl produces a separate content/attach JSON array, and submit hands the current list
 * to VerifyThirdPartActivity.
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
import com.evrolio.android.model.VerifyThirdPartData;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.VerifyProof;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.VerifyThirdPartActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.verify.view.ability.ThirdPartVerifyView;
import com.evrolio.android.verify.view2.VerifiedView;

import java.util.ArrayList;

public class CredentialVerifyItem implements ThirdPartVerifyView {

    private VerifiedView host;

    private int verifyType;

    /**
     * Stays null until parseIntent, bindInfo or onSubmitSuccess assigns it.
     */
    private ArrayList<VerifyThirdPartData> credentialList;

    public CredentialVerifyItem(VerifiedView host, int verifyType) {
        this.host = host;
        this.verifyType = verifyType;
    }

    @Override
    public ArrayList<VerifyThirdPartData> getThirdPartItems() {
        return credentialList;
    }

    @Override
    public void parseIntent(Intent data) {
        credentialList = data.getParcelableArrayListExtra("third_part_datas");
    }

    @Override
    public void bindInfo(AbilityVerifyInfo info) {
        // When cert_list is empty the current list is kept as it is rather than cleared.
        if(!ListUtils.isEmpty(info.getCert_list())) {
            credentialList = new ArrayList<>();
            for(VerifyProof proof : info.getCert_list()) {
                VerifyThirdPartData data = new VerifyThirdPartData();
                data.setNote(proof.getContent());
                // Only the first attachment of each proof is used; its URL is converted to an
                // object key through OssManager and wrapped as a network image.
                data.setUploadImage(UploadImage.createNetImage(OssManager.getInstance()
                        .toObjectKey(proof.getAttach().get(0).getUrl())));
                credentialList.add(data);
            }
        }
    }

    @Override
    public void submit() {
        VerifyThirdPartActivity.startForResult(host.getBaseActivity(), credentialList, 4098,
                4107);
    }

    @Override
    public boolean isValid() {
        return !ListUtils.isEmpty(credentialList);
    }

    @Override
    public void openPicker() {
        // Caching is skipped once the host is verified or while the list is empty, so an earlier
        // cached list survives.
        if(!host.hasVerified() && !ListUtils.isEmpty(credentialList)) {
            PreferencesFactory.createDefaultPreferences().openChain()
                    .chainPutString("verify_credential_json_" + verifyType, buildNoteJson())
                    .commitChain();
        }
    }

    @Override
    public void onSubmitSuccess() {
        if(!host.hasVerified()) {
            String json = PreferencesFactory.createDefaultPreferences().getString("verify_credential_json_" + verifyType, "");
            if(!StringUtils2.isEmpty(json)) {
                Gson gson = new Gson();
                // Only the note and object key were cached, so those are the only values this
                // restore brings back.
                credentialList = gson.fromJson(json, new TypeToken<ArrayList<VerifyThirdPartData>>() {}.getType());
            }
        }
    }

    // Uses the model's field names so the cached JSON can be read back with Gson.
    private String buildNoteJson() {
        JsonArray jsonArray = new JsonArray();
        // One entry with note "A" and key "k" yields
        // [{"mNote":"A","mUploadImage":{"mObjectKey":"k"}}].
        for(VerifyThirdPartData data : credentialList) {
            JsonObject object = new JsonObject();
            object.addProperty("mNote", data.getNote());
            JsonObject image = new JsonObject();
            image.addProperty("mObjectKey", data.getUploadImage().getObjectKey());
            object.add("mUploadImage", image);
            jsonArray.add(object);
        }
        return jsonArray.toString();
    }

    @Override
    public void onSubmitFail() {
        // Blanks the cached JSON so a later onSubmitSuccess finds nothing to restore and keeps the
        // current list.
        PreferencesFactory.createDefaultPreferences().putString("verify_credential_json_" + verifyType, "");
    }

    @Override
    public String getThirdPartUrl() {
        // Returns null rather than an empty array when there is nothing to send.
        if (ListUtils.isEmpty(credentialList)) {
            return null;
        }
        // Note "A" with key "k" becomes [{"content":"A","attach":[{"type":"image","url":"k"}]}];
        // each entry carries exactly one image.
        JsonArray jsonArray = new JsonArray();
        for (VerifyThirdPartData data : credentialList) {
            JsonObject object = new JsonObject();
            object.addProperty("content", data.getNote());
            JsonObject image = new JsonObject();
            image.addProperty("type", "image");
            image.addProperty("url", data.getUploadImage().getObjectKey());
            JsonArray imageArray = new JsonArray();
            imageArray.add(image);
            object.add("attach", imageArray);
            jsonArray.add(object);
        }
        return jsonArray.toString();
    }
}

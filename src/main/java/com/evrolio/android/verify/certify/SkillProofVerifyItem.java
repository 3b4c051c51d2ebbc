/*
 * Keeps a skill's proofs as one JSON string that getAbilityTitle returns and submit passes to
 * NewCertifySkillActivity. parseIntent takes that string directly from the Intent, while bindInfo
 * builds it from the server's proof_list. The string is cached under a skillId key by openPicker
 * and read back by onSubmitSuccess while the host is unverified. onSubmitFail clears that cache
 * together with two other entries for the same skill.
 */
package com.evrolio.android.verify.certify;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.result.VerifyProof;
import com.evrolio.android.ui.activity.NewCertifySkillActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.verify.view.ability.AbilityTitleView;
import com.evrolio.android.verify.view2.VerifiedView;

import java.util.ArrayList;

public class SkillProofVerifyItem implements AbilityTitleView {


    private VerifiedView host;

    private int skillId;

    private ArrayList<VerifyProof> proofList;

    private String proofsJson;

    public SkillProofVerifyItem(VerifiedView host, int skillId) {
        this.host = host;
        this.skillId = skillId;
    }


    @Override
    public String getAbilityTitle() {
        return proofsJson;
    }

    @Override
    public void parseIntent(Intent data) {
        proofsJson = data.getStringExtra("verify_skill_proofs");
    }

    @Override
    public void bindInfo(AbilityVerifyInfo info) {
        proofList = info.getProof_list();
        // An empty proof list becomes an empty string, which isValid reports as not valid.
        if(ListUtils.isEmpty(proofList)) {
            proofsJson = "";
        }else {
            JsonArray jsonArray = new JsonArray();
            for(VerifyProof proof : proofList) {
                JsonObject item = new JsonObject();
                item.addProperty("content", proof.getContent());
                JsonArray images = new JsonArray();
                if(!ListUtils.isEmpty(proof.getAttach())) {
                    for(VerifyImage image : proof.getAttach()) {
                        // Null attachments and ones without a URL are left out of the JSON.
                        if(image == null || StringUtils2.isEmpty(image.getUrl())) {
                            continue;
                        }
                        JsonObject detail = new JsonObject();
                        detail.addProperty("type", image.getType());
                        detail.addProperty("url", image.getUrl());
                        // Only video attachments get a video_id field.
                        if(image.isVideo()) {
                            detail.addProperty("video_id", image.getVideo_id());
                        }
                        images.add(detail);
                    }
                }
                // Only proofs that have attachments carry an "attach" array.
                if(images.size() > 0) {
                   item.add("attach", images);
                }
                jsonArray.add(item);
            }
            // A proof with content "C" and one image at URL "u" gives
            // [{"content":"C","attach":[{"type":...,"url":"u"}]}].
            proofsJson = jsonArray.toString();
        }
    }

    @Override
    public void submit() {
        // An empty JSON string is passed on as null.
        if(!StringUtils2.isEmpty(proofsJson)) {
            NewCertifySkillActivity.startForResult(host.getBaseActivity(), proofsJson, skillId, 4104);
        }else {
            NewCertifySkillActivity.startForResult(host.getBaseActivity(), null, skillId, 4104);
        }
    }

    @Override
    public boolean isValid() {
        return !StringUtils2.isEmpty(proofsJson);
    }

    @Override
    public void openPicker() {
        // Unlike the other items, this writes even when proofsJson is empty, so an empty value can
        // replace a cached one.
        if(!host.hasVerified()) {
            PreferencesFactory.createDefaultPreferences().putString("certify_skill_" + skillId, proofsJson);
        }
    }

    @Override
    public void onSubmitSuccess() {
        if(!host.hasVerified()) {
            proofsJson = PreferencesFactory.createDefaultPreferences().getString("certify_skill_" + skillId, "");
        }
    }

    @Override
    public void onSubmitFail() {
        // Resets the submitted flag and removes the cached JSON and URL-to-key cache for this
        // skill in one commit.
        PreferencesFactory.createDefaultPreferences()
                .openChain()
                .chainPutBoolean("verify_has_submit_skill_certifier_" + skillId, false)
                .chainRemove("url_to_key_cache_" + skillId)
                .chainRemove("certify_skill_" + skillId)
                .commitChain();
    }
}

/*
 * Holds a skill name and a work-years value for one skill and moves them between an incoming
 * Intent, server verify info and a preferences cache keyed by skillId. openPicker caches both
 * while the host is unverified and a name exists, onSubmitSuccess reads them back, and
 * onSubmitFail resets them. The skill screen is opened by setAbilityLevel rather than submit.
 */
package com.evrolio.android.verify.certify;

import android.content.Intent;

import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.ui.activity.VerifySkillActivity;
import com.evrolio.android.verify.view.ability.AbilityLevelView;
import com.evrolio.android.verify.view2.VerifiedView;

public class SkillVerifyItem implements AbilityLevelView {

    private VerifiedView host;

    private int skillId;

    /**
     * Defaults to 0 when the Intent lacks the extra but to -1 when restored from an empty cache.
     */
    private int workYears;

    private String skillName;


    public SkillVerifyItem(VerifiedView host, int skillId) {
        this.host = host;
        this.skillId = skillId;
    }

    @Override
    public String getAbilityLevel() {
        return skillName;
    }

    @Override
    public int getLevelIndex() {
        return workYears;
    }

    @Override
    public void parseIntent(Intent data) {
        workYears = data.getIntExtra("skill_exp", 0);
        skillName = data.getStringExtra("skill");
    }

    @Override
    public void bindInfo(AbilityVerifyInfo info) {
        skillName = info.getSkill();
        workYears = info.getWork_year();
    }

    @Override
    public void submit() {
        // The skill screen is opened through setAbilityLevel instead.
    }

    @Override
    public boolean isValid() {
        return !StringUtils2.isEmpty(skillName);
    }

    @Override
    public void openPicker() {
        // Both values are written in one chain, so name and years are cached together or not at
        // all.
        if(!host.hasVerified() && !StringUtils2.isEmpty(skillName)) {
            PreferencesFactory.createDefaultPreferences()
                    .openChain()
                    .chainPutInt("verify_skill_exp_" + skillId, workYears)
                    .chainPutString("verify_skill_" + skillId, skillName)
                    .commitChain();
        }
    }

    @Override
    public void onSubmitSuccess() {
        if(!host.hasVerified()) {
            Preferences preferences = PreferencesFactory.createDefaultPreferences();
            skillName = preferences.getString("verify_skill_" + skillId, "");
            // With nothing cached, the name becomes empty and the years -1, the same values
            // onSubmitFail writes.
            workYears = preferences.getInt("verify_skill_exp_" + skillId, -1);
        }
    }

    @Override
    public void onSubmitFail() {
        PreferencesFactory.createDefaultPreferences()
                .openChain()
                .chainPutInt("verify_skill_exp_" + skillId, -1)
                .chainPutString("verify_skill_" + skillId, "")
                .commitChain();
    }

    @Override
    public void setAbilityLevel(int selectItem) {
        // Passes the selected index along with the current name and years so the skill screen
        // opens prefilled.
        VerifySkillActivity.startForResult(host.getBaseActivity(), selectItem, skillName, workYears, 4103);
    }
}

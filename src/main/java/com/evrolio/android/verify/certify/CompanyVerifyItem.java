/*
 * Holds one company name for a verification entry and moves it between an incoming Intent, the
 * server's verify info, a preferences cache and a RealNameActivity launch. parseIntent or bindInfo
 * fills the name, openPicker saves it while the host is not yet verified, onSubmitSuccess reads it
 * back under the same condition, and onSubmitFail blanks the saved value.
 */
package com.evrolio.android.verify.certify;

import android.content.Intent;

import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.android.verify.view.ability.AbilityNameView;
import com.evrolio.android.verify.view2.VerifiedView;

public class CompanyVerifyItem implements AbilityNameView {

    private VerifiedView host;

    /**
     * Appended to the preferences key, so each type keeps its own cached name; type 2, for
     * example, uses "verify_company_2".
     */
    private int verifyType;

    private String companyName;

    public  CompanyVerifyItem(VerifiedView host, int verifyType) {
        this.host = host;
        this.verifyType = verifyType;
    }

    @Override
    public String getAbilityName() {
        return companyName;
    }

    @Override
    public void parseIntent(Intent data) {
        companyName = data.getStringExtra("ont_string");
    }

    @Override
    public void bindInfo(AbilityVerifyInfo info) {
        companyName = info.getCompany();
    }

    @Override
    public void submit() {
        RealNameActivity.startForResult(host.getBaseActivity(), 4, companyName, 15, 4101);
    }

    @Override
    public boolean isValid() {
        return !StringUtils2.isEmpty(companyName);
    }

    @Override
    public void openPicker() {
        // Nothing is written once the host is verified or while the name is empty, so an empty
        // name never replaces a saved one.
        if(!host.hasVerified() && !StringUtils2.isEmpty(companyName)) {
            PreferencesFactory.createDefaultPreferences().putString("verify_company_" + verifyType, companyName);
        }
    }

    @Override
    public void onSubmitSuccess() {
        if(!host.hasVerified()) {
            // A missing key yields an empty name here, which makes isValid report false
            // afterwards.
            companyName = PreferencesFactory.createDefaultPreferences().getString("verify_company_" + verifyType, "");
        }
    }

    @Override
    public void onSubmitFail() {
        // Writes an empty string instead of removing the key, so a later onSubmitSuccess restores
        // an empty name.
        PreferencesFactory.createDefaultPreferences().putString("verify_company_" + verifyType, "");
    }
}

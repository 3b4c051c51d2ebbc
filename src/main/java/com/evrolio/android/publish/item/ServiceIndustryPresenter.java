/*
 * Holds the industry chosen for a service and moves it between a picker's result intent, a loaded
 * service record and default preferences, where it is stored as three separate values: id, name
 * and trade charge ratio. hasIndustry is the submit check and shows a tips toast when nothing is
 * set. Persistence runs only when persistEnabled is true, and hasValue and save treat an industry
 * as set only when its name is non-empty.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.publish.item.contract.IndustryItem;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServiceIndustryActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class ServiceIndustryPresenter implements IndustryItem {

    /**
     * Null until loaded or restored; loadFromIntent sets it back to null when the extra is
     * missing.
     */
    private Industry industry;

    private ServiceEditView view;
    private boolean persistEnabled = true;

    public ServiceIndustryPresenter(ServiceEditView view, boolean persitEnabled) {
        this.view = view;
        this.persistEnabled = persitEnabled;
    }

    @Override
    public Industry getIndustry() {
        return industry;
    }

    @Override
    public void loadFromIntent(Intent data) {
        industry = data.getParcelableExtra("industry");
    }

    @Override
    public void loadFromService(MyServiceInfo myServiceInfo) {
        // An Industry is created even when the record has none, leaving its fields at their
        // defaults; hasIndustry then passes because it only checks for null. The record's info
        // value becomes the name.
        industry = new Industry();
        if (myServiceInfo.getIndustry() != null) {
            industry.setIndustry_id(myServiceInfo.getIndustry().getIndustry_id());
            industry.setName(myServiceInfo.getIndustry().getInfo());
            industry.setTrade_charge_ratio(myServiceInfo.getIndustry().getTrade_charge_ratio());
        }
    }

    @Override
    public void openIndustryPicker() {
        // Passes -1 as the id when no industry is set.
        int industryId = industry == null ? -1 : industry.getIndustry_id();
        PublishServiceIndustryActivity.startForResult(view.getBaseActivity(), industryId, 4097);
    }

    @Override
    public boolean hasIndustry() {
        if (industry == null) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            return false;
        }
        return true;
    }

    @Override
    public boolean hasValue() {
        return industry != null && !StringUtils2.isEmpty(industry.getName());
    }

    /**
     * Skipped when the name is empty, so the previously stored values stay in place. The ratio is
     * multiplied by 1.0f to store it as a float.
     */
    @Override
    public void save() {
        if (persistEnabled && industry != null && !StringUtils2.isEmpty(industry.getName())) {
            PreferencesFactory.createDefaultPreferences().openChain()
                    .chainPutInt("publish_service_industry_id", industry.getIndustry_id())
                    .chainPutString("publish_service_industry_name", industry.getName())
                    .chainPutFloat("publish_service_industry_trade_charge_radio", industry.getTrade_charge_ratio() * 1.0f)
                    .commitChain();
        }
    }

    /**
     * Rebuilds the industry only from a non-empty stored name; the id defaults to 0 and the ratio
     * to 0f when absent. The state written by clear has an empty name, so restoring after clear
     * leaves the field as it was.
     */
    @Override
    public void restore() {
        if (persistEnabled) {
            Preferences preferences = PreferencesFactory.createDefaultPreferences();
            String data = preferences.getString("publish_service_industry_name", "");
            int id = preferences.getInt("publish_service_industry_id", 0);
            float ratio = preferences.getFloat("publish_service_industry_trade_charge_radio", 0f);
            if (!StringUtils2.isEmpty(data)) {
                industry = new Industry();
                industry.setName(data);
                industry.setIndustry_id(id);
                industry.setTrade_charge_ratio(ratio);
                view.bindIndustry();
            }
        }
    }

    /**
     * Writes -1 for the id and ratio and an empty name; restore ignores these because the name is
     * empty.
     */
    @Override
    public void clear() {
        if (persistEnabled) {
            PreferencesFactory.createDefaultPreferences().openChain()
                    .chainPutInt("publish_service_industry_id", -1)
                    .chainPutString("publish_service_industry_name", "")
                    .chainPutFloat("publish_service_industry_trade_charge_radio", -1.0f)
                    .commitChain();
        }
    }
}

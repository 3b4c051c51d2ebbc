/*
 * Holds a service's intro text in the slogan field, filled from the editor's result intent, a
 * loaded service record or default preferences. validateText checks it before submit and shows a
 * tips toast when it is empty. Persistence runs only when persistEnabled is true.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.publish.item.contract.TextItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServiceIntroActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class ServiceIntroPresenter implements TextItem {

    private String slogan;

    private ServiceEditView view;
    private boolean persistEnabled = true;

    public ServiceIntroPresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    @Override
    public String getText() {
        return slogan;
    }

    @Override
    public void loadFromIntent(Intent data) {
        // Read from the "ont_string" extra; becomes null when the extra is missing.
        slogan = data.getStringExtra("ont_string");
    }

    @Override
    public void loadFromService(MyServiceInfo myServiceInfo) {
        slogan = myServiceInfo.getSlogan();
    }

    @Override
    public void openTextEditor() {
        // Opens the intro editor for result with request code 4102 and passes along the current
        // slogan.
        PublishServiceIntroActivity.startForResult(view.getBaseActivity(), slogan, 4102);
    }

    @Override
    public boolean validateText() {
        if (StringUtils2.isEmpty(slogan)) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            return false;
        }
        return true;
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(slogan);
    }

    /**
     * Empty text is not written, so emptying the slogan in memory keeps an earlier saved value;
     * only clear empties the stored value.
     */
    @Override
    public void save() {
        if (persistEnabled && !StringUtils2.isEmpty(slogan)) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_intro", slogan);
        }
    }

    @Override
    public void restore() {
        if (persistEnabled) {
            // Replaces the slogan even with an empty stored value, but asks the view to bind only
            // when it is non-empty.
            slogan = PreferencesFactory.createDefaultPreferences().getString("publish_service_intro", "");
            if (!StringUtils2.isEmpty(slogan)) {
                view.bindIntro();
            }
        }
    }

    @Override
    public void clear() {
        if (persistEnabled) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_intro", "");
        }
    }

}

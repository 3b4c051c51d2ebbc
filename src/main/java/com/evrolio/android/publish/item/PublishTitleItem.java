/*
 * Holds the service title, which is edited through RealNameActivity and read back from the result
 * Intent, from an existing MyServiceInfo, or from a preference draft. An empty title fails
 * validateTitle, which shows a toast, and is never saved. Draft reads and writes happen only when
 * persistable is true, and restore calls bindTitle only for a non-empty draft.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.publish.item.contract.TitleItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.RealNameActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class PublishTitleItem implements TitleItem {
    private boolean persistable = true;
    private String title;
    private ServiceEditView view;

    public PublishTitleItem(ServiceEditView view, boolean persistable) {
        this.view = view;
        this.persistable = persistable;
    }

    @Override
    public void openTitleEditor() {
        // edit type 5, at most 30 characters, request code 4100
        RealNameActivity.startForResult(view.getBaseActivity(), 5, title, 30, 4100);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void loadFromIntent(Intent intent) {
        // Reads the "ont_string" extra; if that extra is absent, title becomes null.
        title = intent.getStringExtra("ont_string");
    }


    @Override
    public void loadFromService(MyServiceInfo serviceInfo) {
        title = serviceInfo.getTitle();
    }

    @Override
    public boolean validateTitle() {
        boolean result = true;
        // Shows the same completion-tips toast as the price check.
        if (StringUtils2.isEmpty(title)) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            result = false;
        }
        return result;
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(title);
    }

    @Override
    public void save() {
        // An empty title does not overwrite a previously stored one; only clear resets the draft.
        if (persistable && !StringUtils2.isEmpty(title)) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_title", title);
        }
    }

    @Override
    public void restore() {
        if (persistable) {
            title = PreferencesFactory.createDefaultPreferences().getString("publish_service_title", "");
            if (!StringUtils2.isEmpty(title)) {
                view.bindTitle();
            }
        }
    }

    @Override
    public void clear() {
        if (persistable) {
            // The in-memory title is left as is.
            PreferencesFactory.createDefaultPreferences().putString("publish_service_title", "");
        }
    }
}

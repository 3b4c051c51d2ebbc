/*
 * Holds the free-text detail of a service being published or edited. The detail is filled from an
 * editor result Intent, from an existing MyServiceInfo, or from a draft in the default
 * preferences. save, restore and clear touch the stored draft only when persistable is true, and
 * restore calls bindTextDetail only when the draft is non-empty.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.publish.item.contract.DetailItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.util.StringUtils2;

public class PublishDetailItem implements DetailItem {
    private boolean persistable = true;
    private String detail;
    private ServiceEditView view;

    public PublishDetailItem(ServiceEditView view, boolean persistable) {
        this.view = view;
        this.persistable = persistable;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public void loadFromIntent(Intent intent) {
        detail = intent.getStringExtra("detail");
    }

    @Override
    public void loadFromService(MyServiceInfo serviceInfo) {
        detail = serviceInfo.getContent();
    }

    /**
     * Uses the same emptiness test as hasValue, so the two always agree.
     */
    @Override
    public boolean isDetailValid() {
        return !StringUtils2.isEmpty(detail);
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(detail);
    }

    @Override
    public void save() {
        // There is no emptiness check here, unlike the title and price items, so whatever detail
        // holds replaces the stored draft.
        if (persistable) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_detail", detail);
        }
    }

    @Override
    public void restore() {
        if (persistable) {
            detail = PreferencesFactory.createDefaultPreferences().getString("publish_service_detail", "");
            if (!StringUtils2.isEmpty(detail)) {
                view.bindTextDetail();
            }
        }
    }

    @Override
    public void clear() {
        // Only the stored draft is reset; the in-memory detail keeps its value.
        if (persistable) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_detail", "");
        }
    }

}

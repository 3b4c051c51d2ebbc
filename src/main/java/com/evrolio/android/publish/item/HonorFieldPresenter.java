/*
 * Holds the list of honor images for the publish form, taken from a picker result, from an
 * existing service's honor URLs turned into object keys, or from JSON in default preferences.
 * serializeImages turns the list into a JSON array string used by save, and restore parses that
 * string back with Gson and asks the view to bind when the list is non-empty. When persistEnabled
 * is false, save, restore and clear return at once.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.ServiceHonor;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.publish.item.contract.ImagesItem;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServiceHonorActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;

public class HonorFieldPresenter implements ImagesItem {
    /**
     * Null until loaded, so getImages can return null.
     */
    private ArrayList<UploadImage> images;
    private final ServiceEditView view;
    private final boolean persistEnabled;

    public HonorFieldPresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    @Override
    public ArrayList<UploadImage> getImages() {
        return images;
    }

    @Override
    public void loadFromIntent(Intent data) {
        // Replaces the list outright; a missing extra makes it null.
        images = data.getParcelableArrayListExtra("honor_images");
    }

    @Override
    public void loadFromService(MyServiceInfo myService) {
        // Appends to any existing list instead of replacing it, so a second call, or a call after
        // restore, adds the same honors again.
        if (images == null) {
            images = new ArrayList<>();
        }

        if (!ListUtils.isEmpty(myService.getHonor_list())) {
            for (ServiceHonor honor : myService.getHonor_list()) {
                images.add(UploadImage.createNetImage(OssManager.getInstance().toObjectKey(honor.getUrl())));
            }
        }
    }

    @Override
    public void openImagePicker() {
        // Request code 4108, passing the current list, which may be null.
        PublishServiceHonorActivity.startForResult(view.getBaseActivity(), images, 4108);
    }

    /**
     * Returns "" for a null or empty list, or when every image's toJson is null; otherwise null
     * results stay in the array as JSON nulls. Example: three images where only the second
     * serializes give an array of null, an object, null.
     */
    public String serializeImages() {
        String imagesJson = "";
        if (!ListUtils.isEmpty(images)) {
            JsonArray jsonArray = new JsonArray();
            boolean allFailed = true;
            for (UploadImage image : images) {
                JsonObject v = image.toJson();
                if (allFailed && v != null) {
                    allFailed = false;
                }
                jsonArray.add(v);
            }

            if (!allFailed) {
                imagesJson = jsonArray.toString();
            }
        }

        return imagesJson;
    }

    @Override
    public boolean hasValue() {
        return !ListUtils.isEmpty(images);
    }

    @Override
    public void save() {
        if (!persistEnabled) {
            return;
        }

        // An empty list stores "", so a later restore leaves images untouched.
        if (ListUtils.isEmpty(images)) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_honor_images", "");
        } else {
            // Can still store "" when no image serializes.
            String imagesJson = serializeImages();
            PreferencesFactory.createDefaultPreferences().putString("publish_service_honor_images", imagesJson);
        }
    }

    @Override
    public void restore() {
        if (!persistEnabled) {
            return;
        }

        String honerImagesJson = PreferencesFactory.createDefaultPreferences()
                .getString("publish_service_honor_images", "");
        if (!StringUtils2.isEmpty(honerImagesJson)) {
            // Gson rebuilds UploadImage objects from the stored array; a JSON null entry becomes a
            // null element.
            images = new Gson().fromJson(honerImagesJson, new TypeToken<ArrayList<UploadImage>>() {
            }.getType());
            // Keeps images non-null once a stored value has been read, even if parsing yields
            // null.
            if (images == null) {
                images = new ArrayList<>();
            }

            if (images.size() > 0) {
                view.bindHonorImages();
            }
        }
    }

    @Override
    public void clear() {
        if (!persistEnabled) {
            return;
        }

        // Stores "" instead of removing the key; the list in memory is kept.
        PreferencesFactory.createDefaultPreferences()
                .putString("publish_service_honor_images", "");
    }
}

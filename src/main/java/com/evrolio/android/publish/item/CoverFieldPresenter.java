/*
 * Manages the service cover image through the ContactItem methods: getCompany and setCompany carry
 * the local image path, getContact and setContact the storage object key, and getAddress and
 * setAddress the crop output path. openAddressPicker starts a gallery pick, and loadFromIntent
 * takes a picked image URI and launches a square crop into the external cache. The imageBroken
 * flag marks a saved local file that no longer exists. Save and restore keep path and key in
 * default preferences, and restore asks the view to upload when a usable path has no key.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;
import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.publish.item.contract.ContactItem;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

public class CoverFieldPresenter implements ContactItem {
    /**
     * Starts empty, so isAddressValid fails until a key is set, loaded or restored.
     */
    private String objectKey = "";
    private String imagePath;
    private String cropPath;
    private Uri cropUri;
    private ServiceEditView view;
    private boolean persistEnabled = true;
    /**
     * Set only by restore, when a saved path's file is missing; cleared by setCompany when the new
     * path's file exists.
     */
    private boolean imageBroken = false;

    public CoverFieldPresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    @Override
    public String getCompany() {
        return imagePath;
    }

    @Override
    public void setCompany(String company) {
        imagePath = company;

        // imagePath must be non-null here. A path whose file is missing leaves the flag unchanged
        // rather than setting it.
        File file = new File(imagePath);
        if (file.exists()) {
            imageBroken = false;
        }
    }

    @Override
    public String getContact() {
        return objectKey;
    }

    @Override
    public void loadContactFromIntent(Intent data) {
        // ignore
    }

    @Override
    public void setContact(String contact) {
        objectKey = contact;
    }

    @Override
    public String getAddress() {
        return cropPath;
    }

    @Override
    public void setAddress(String address) {
        cropPath = address;
    }

    @Override
    public boolean isContactValid() {
        // Returns true when the image is marked broken, the opposite of what isAddressValid
        // returns in that case.
        return imageBroken;
    }

    @Override
    public boolean isAddressValid() {
        boolean valid = false;

        // Broken is checked first, so a broken image that still has a key fails with the
        // damaged-cover toast.
        if (imageBroken) {
            UiUtils.showToast(view.getBaseActivity(), "封面图片已损坏，请重新添加");
        } else if (StringUtils2.isEmpty(objectKey)) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void openAddressPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 4096 for the gallery pick.
        view.getBaseActivity().startActivityForResult(intent, 4096);
    }

    @Override
    public void loadFromService(MyServiceInfo myService) {
        // Only the object key derived from the thumb URL is stored; imagePath stays unset, so
        // hasValue can be false for a loaded service.
        objectKey = OssManager.getInstance().toObjectKey(myService.getThumb());
    }

    @Override
    public void loadFromIntent(Intent data) {
        Uri sourceUri = data.getData();
        // The crop directory is created on demand under the activity's external cache dir.
        File directory = new File(view.getBaseActivity().getExternalCacheDir() + "/crop");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Each pick gets a newly generated file name; cropPath is kept so getAddress reports where
        // the crop output is written.
        cropPath = directory.getAbsolutePath() + "/" + FileNameUtils.generateFileName();
        cropUri = Uri.fromFile(new File(cropPath));

        // Crops to a square of at most 480 by 480, started from the base activity.
        Crop
                .of(sourceUri, cropUri)
                .asSquare()
                .withMaxSize(480, 480)
                .start(view.getBaseActivity());
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(imagePath);
    }

    @Override
    public void save() {
        if (!persistEnabled) {
            return;
        }

        // Nothing is written without a local path, even if an object key exists.
        if (!StringUtils2.isEmpty(imagePath)) {
            PreferencesFactory.createDefaultPreferences()
                    .openChain()
                    .chainPutString("publish_service_cover_path", imagePath)
                    .chainPutString("publish_service_cover_object_key", objectKey)
                    .commitChain();
        }
    }

    @Override
    public void restore() {
        if (!persistEnabled) {
            return;
        }

        Preferences p = PreferencesFactory.createDefaultPreferences();
        // The chain only wraps reads here; nothing is put before commitChain.
        p.openChain();
        imagePath = p.getString("publish_service_cover_path", "");
        // A missing key falls back to the key already in memory, not to an empty string.
        objectKey = p.getString("publish_service_cover_object_key", objectKey);
        p.commitChain();

        // Binds when either value survived; the broken check runs only when a path exists.
        if (!StringUtils2.isEmpty(imagePath) || !StringUtils2.isEmpty(objectKey)) {
            if (!StringUtils2.isEmpty(imagePath)) {
                File file = new File(imagePath);
                imageBroken = !file.exists();
            }
            view.bindSaveCover(imagePath, objectKey);
        }

        // Example: a path to an existing file with key "" gives imageBroken false, binds the
        // cover, then asks the view to upload.
        if (!StringUtils2.isEmpty(imagePath) && StringUtils2.isEmpty(objectKey) && !imageBroken) {
            view.uploadAvatar();
        }
    }

    @Override
    public void clear() {
        if (!persistEnabled) {
            return;
        }

        // Resets both keys to empty; the fields in memory stay as they are.
        PreferencesFactory.createDefaultPreferences()
                .openChain()
                .chainPutString("publish_service_cover_path", "")
                .chainPutString("publish_service_cover_object_key", "")
                .commitChain();
    }
}

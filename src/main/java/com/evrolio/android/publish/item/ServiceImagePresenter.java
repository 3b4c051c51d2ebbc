/*
 * Keeps the ordered list of a service's gallery images and moves it between intents, a loaded
 * service record, default preferences and UploadServiceImageService. openTagPicker binds the
 * upload service. The binder's map of uploaded local paths to object keys is then copied onto
 * matching images in resetTags, hasTags and save, and clearTags cancels and unbinds. hasTags is
 * the submit check: it rejects missing local files, waits on unfinished uploads, sends unkeyed
 * images back for upload and requires at least one image. When persistEnabled is true, the list is
 * kept as JSON under one preferences key.
 */
package com.evrolio.android.publish.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.evrolio.android.R;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.publish.item.contract.TagItem;
import com.evrolio.android.service.UploadServiceImageService;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ServiceImagePresenter implements TagItem {

    /**
     * Null until the connection below reports the service connected, and reset to null on
     * disconnect; each method reading it checks for null first.
     */
    private UploadServiceImageService.ImageUploadBinder binder;

    /**
     * Working list in display order; loadFromIntent can replace it with null when the extra is
     * absent.
     */
    private ArrayList<ServiceImage> images = new ArrayList<>();

    private ServiceEditView view;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UploadServiceImageService.ImageUploadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    /**
     * When false, save, restore and clear do nothing.
     */
    private boolean persistEnabled = true;

    public ServiceImagePresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    /**
     * Only binds the upload service; binder is set later by the connection callback, so it can
     * still be null right after this returns.
     */
    @Override
    public void openTagPicker() {
        Intent intent = new Intent(view.getBaseActivity(), UploadServiceImageService.class);
        view.getBaseActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * With delete_bad_image set, it removes each local image whose file no longer exists and keeps
     * the rest in order. Otherwise it replaces the whole list with the selected_images extra.
     */
    @Override
    public void loadFromIntent(Intent data) {
        if (data.getBooleanExtra("delete_bad_image", false)) {
            if (!ListUtils.isEmpty(images)) {
                // The explicit iterator lets entries be removed during the walk without a
                // ConcurrentModificationException.
                for (Iterator<ServiceImage> iterator = images.iterator(); iterator.hasNext(); ) {
                    ServiceImage image = iterator.next();
                    if (image.isLocalImage()) {
                        File imgFile = new File(image.getUrlOrPath());
                        if (!imgFile.exists()) {
                            iterator.remove();
                        }
                    }
                }
            }
        } else {
            images = data.getParcelableArrayListExtra("selected_images");
        }
    }

    @Override
    public void loadFromService(MyServiceInfo myServiceInfo) {
        // Clearing first leaves the list holding exactly the record's gallery URLs as TYPE_URL
        // images.
        images.clear();
        for (String imageUrl : myServiceInfo.getGallery()) {
            ServiceImage image = new ServiceImage(imageUrl, ServiceImage.TYPE_URL);
            images.add(image);
        }
    }

    @Override
    public boolean selectTags(ArrayList<String> selectedImages) {
        boolean isChanged;
        if ((selectedImages == null && this.images != null) || (selectedImages != null && this.images == null)) {
            isChanged = true;
        } else if (selectedImages != null) {
            isChanged = selectedImages.size() != images.size();
            if (!isChanged) {
                for (int i = 0; i < images.size(); i++) {
                    ServiceImage image = images.get(i);
                    String path = OssManager.getInstance().toObjectKey(selectedImages.get(i));
                    if (!image.getUploadObjectKey().equals(path)) {
                        isChanged = true;
                        break;
                    }
                }
            }
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * Cancels any upload through the binder before unbinding the connection bound in
     * openTagPicker.
     */
    @Override
    public void clearTags() {
        if (binder != null) {
            binder.cancelUpload();
        }
        view.getBaseActivity().unbindService(connection);
    }

    /**
     * With no images, it opens the multiple-image chooser with request code 4106. Otherwise it
     * copies uploaded keys from the binder and opens PublishServiceEditImagesActivity with the
     * list under the same request code.
     */
    @Override
    public void resetTags() {
        if (ListUtils.isEmpty(images)) {
            ChooseMultipleImagesActivity.startForResult(
                    view.getBaseActivity(),
                    false, null, false, true, 4106);
        } else {
            if (binder != null && binder.getProgress() > 0) {
                // Cancel is sent only when the binder reports it is not uploading.
                if (!binder.isUploading()) {
                    binder.cancelUpload();
                }
                // 更细本地保存的图片url，换成oss的objKey
                Map<String, String> uploadedImageMap = binder.getUploadedImages();
                if (uploadedImageMap != null) {
                    // Matching is by exact path and stops at the first local image with that path;
                    // URL images are skipped.
                    for (String path : uploadedImageMap.keySet()) {
                        for (ServiceImage img : images) {
                            if (img.isLocalImage() && img.getUrlOrPath().equals(path)) {
                                String objKey = uploadedImageMap.get(path);
                                img.setObjectKey(objKey);
                                break;
                            }
                        }
                    }
                }
            }
            Intent intent = new Intent(view.getBaseActivity(), PublishServiceEditImagesActivity.class);
            intent.putParcelableArrayListExtra("selected_images", images);
            intent.putExtra("from_publish_service", true);
            view.getBaseActivity().startActivityForResult(intent, 4106);
        }
    }

    /**
     * A local image whose file is gone gives a toast and false before any upload check. A bound
     * binder that is not finished gives a toast and false. A finished binder with a non-empty
     * uploaded map copies the keys, and the result then comes from the missing-key scan. A
     * finished binder with a null or empty map falls through to the scan below without copying.
     */
    @Override
    public boolean hasTags() {
        if (images != null && images.size() > 0) {
            boolean hasLostImages = false;
            for (ServiceImage img : images) {
                if (img.isLocalImage()) {
                    File file = new File(img.getUrlOrPath());
                    if (!file.exists()) {
                        hasLostImages = true;
                        break;
                    }
                }
            }
            if (hasLostImages) {
                UiUtils.showToast(view.getBaseActivity(), "展示图存在损坏图片");
                return false;
            }
        }
        // Reached only after the lost-file check passed.
        if (binder != null) {
            if (binder.isFinished()) {
                Map<String, String> uploadedImageMap = binder.getUploadedImages();
                if (!ListUtils.isEmpty(uploadedImageMap)) {
                    for (String path : uploadedImageMap.keySet()) {
                        for (ServiceImage img : images) {
                            if (img.isLocalImage() && img.getUrlOrPath().equals(path)) {
                                String objKey = uploadedImageMap.get(path);
                                img.setObjectKey(objKey);
                                break;
                            }
                        }
                    }
                    // Queues the path of each image still lacking an upload key. For example, with
                    // three images and keys copied for two, only the third path goes back to the
                    // service and the call returns false.
                    ArrayList<String> needUploadImageList = null;
                    boolean needUpload = false;
                    for (int i = 0; i < images.size(); i++) {
                        ServiceImage img = images.get(i);
                        if (StringUtils2.isEmpty(img.getUploadObjectKey())) {
                            if (needUploadImageList == null) {
                                needUploadImageList = new ArrayList<>();
                            }
                            needUploadImageList.add(img.getUrlOrPath());
                            needUpload = true;
                        }
                    }
                    if (needUpload) {
                        Intent intent = new Intent(view.getBaseActivity(), UploadServiceImageService.class);
                        intent.putExtra("selected_images", needUploadImageList);
                        view.getBaseActivity().startService(intent);
                        UiUtils.showToast(view.getBaseActivity(), "展示图还没上传完，请稍等");
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                UiUtils.showToast(view.getBaseActivity(), "展示图还没上传完，请稍等");
                return false;
            }
        }
        // Reached with no binder, or with a finished binder whose uploaded map was null or empty.
        if (images != null && images.size() > 0) {
            ArrayList<String> needUploadImageList = null;
            boolean needUpload = false;
            for (int i = 0; i < images.size(); i++) {
                ServiceImage img = images.get(i);
                if (StringUtils2.isEmpty(img.getUploadObjectKey())) {
                    if (needUploadImageList == null) {
                        needUploadImageList = new ArrayList<>();
                    }
                    needUploadImageList.add(img.getUrlOrPath());
                    needUpload = true;
                }
            }
            if (needUpload) {
                Intent intent = new Intent(view.getBaseActivity(), UploadServiceImageService.class);
                intent.putExtra("selected_images", needUploadImageList);
                view.getBaseActivity().startService(intent);
                UiUtils.showToast(view.getBaseActivity(), "展示图还没上传完，请稍等");
                return false;
            } else {
                return true;
            }
        } else {
            // An empty or null list is reported with the completion-tips string resource rather
            // than the upload toast.
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            return false;
        }
    }

    @Override
    public String getTagText() {
        JsonArray array = new JsonArray();
        for (int i = 0; i < images.size(); i++) {
            ServiceImage img = images.get(i);
            array.add(img.getUploadObjectKey());
        }
        return array.toString();
    }

    @Override
    public int getTagCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean hasValue() {
        return images != null && images.size() > 0;
    }

    /**
     * Before writing, when the binder reports progress, it cancels a stopped upload and copies
     * uploaded keys onto matching local images, so the stored JSON keeps keys for finished
     * uploads. A null or empty list stores an empty string.
     */
    @Override
    public void save() {
        if (persistEnabled) {
            if (!ListUtils.isEmpty(images)) {
                if (binder != null && binder.getProgress() > 0) {
                    if (!binder.isUploading()) {
                        binder.cancelUpload();
                    }
                    // 更细本地保存的图片url，换成oss的objKey
                    Map<String, String> uploadedImageMap = binder.getUploadedImages();
                    if (uploadedImageMap != null) {
                        for (String path : uploadedImageMap.keySet()) {
                            for (ServiceImage img : images) {
                                if (img.isLocalImage() && img.getUrlOrPath().equals(path)) {
                                    String objKey = uploadedImageMap.get(path);
                                    img.setObjectKey(objKey);
                                    break;
                                }
                            }
                        }
                    }
                }
                String data = toJson();
                PreferencesFactory.createDefaultPreferences().putString("publish_service_images", data);
            } else {
                PreferencesFactory.createDefaultPreferences().putString("publish_service_images", "");
            }
        }
    }

    /**
     * Does nothing when the stored string is empty, so a cleared draft leaves the current list as
     * it is. Otherwise it replaces the list, calls view.bindImages when the list is non-empty, and
     * starts the upload service even if no image needs uploading.
     */
    @Override
    public void restore() {
        if (persistEnabled) {
            String data = PreferencesFactory.createDefaultPreferences().getString("publish_service_images", "");
            if (!StringUtils2.isEmpty(data)) {
                images = new Gson().fromJson(data, new TypeToken<ArrayList<ServiceImage>>() {
                }.getType());
                if (images == null) {
                    images = new ArrayList<>();
                }
                if (images.size() > 0) {
                    view.bindImages();
                }
                if (images != null && images.size() > 0) {
                    ArrayList<String> needUploadImages = new ArrayList<>();
                    for (ServiceImage img : images) {
                        // File existence is not checked here, so a local image whose file is gone
                        // is still queued if it has no object key.
                        if (img.isLocalImage() && StringUtils2.isEmpty(img.getObjectKey())) {
                            needUploadImages.add(img.getUrlOrPath());
                        }
                    }
                    Intent intent = new Intent(view.getBaseActivity(), UploadServiceImageService.class);
                    intent.putExtra("selected_images", needUploadImages);
                    view.getBaseActivity().startService(intent);
                }
            }
        }
    }

    @Override
    public void clear() {
        if (persistEnabled) {
            PreferencesFactory.createDefaultPreferences().putString("publish_service_images", "");
        }
    }

    /**
     * Serialises each image with createJson; save stores this string and restore parses it with
     * Gson into ServiceImage objects.
     */
    public String toJson() {
        JsonArray array = new JsonArray();
        for (ServiceImage img : images) {
            array.add(img.createJson());
        }
        return array.toString();
    }

    /**
     * Only pauses the upload through the binder; the list is left unchanged.
     */
    @Override
    public void clearSelection() {
        if (binder != null) {
            binder.pauseUpload();
        }
    }
}

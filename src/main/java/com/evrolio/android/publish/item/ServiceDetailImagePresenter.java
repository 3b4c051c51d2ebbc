/*
 * Keeps the ordered list of a service's detail images and moves it between intents, a loaded
 * service record, default preferences and UploadServiceDetailImageService. openGalleryPicker binds
 * that service. Once the connection callback sets the binder, setUploadState and isUploading copy
 * the binder's map of uploaded local paths to object keys onto matching images. uploadImages
 * cancels the upload and unbinds. isUploading is the readiness check: it returns true only when
 * every image has an upload object key, and otherwise sends the unkeyed paths back to the service.
 * When persistEnabled is true, save, restore and clear keep the list as JSON under one preferences
 * key.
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
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.service.UploadServiceDetailImageService;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.publish.item.contract.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ServiceDetailImagePresenter implements GalleryItem {

    /**
     * Null until the connection below reports the service connected, and reset to null when it
     * disconnects; every method here that reads it checks for null first.
     */
    private UploadServiceDetailImageService.DetailImageUploadBinder detailBinder;

    /**
     * Working list in display order. loadFromIntent and restore replace it, and loadFromIntent can
     * leave it null when the intent lacks the extra.
     */
    private ArrayList<ServiceImage> images = new ArrayList<>();

    private ServiceEditView view;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            detailBinder = (UploadServiceDetailImageService.DetailImageUploadBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            detailBinder = null;
        }
    };

    /**
     * When false, save, restore and clear do nothing, so the list lives only in memory.
     */
    private boolean persistEnabled = true;

    public ServiceDetailImagePresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    @Override
    public String getGalleryTitle() {
        // Builds a JSON array string of each image's upload object key in list order; an empty
        // list gives "[]".
        JsonArray array = new JsonArray();
        for (ServiceImage image : images) {
            array.add(image.getUploadObjectKey());
        }
        return array.toString();
    }

    @Override
    public void loadFromIntent(Intent data) {
        // Replaces the whole list with the parcelled images under "selected_images", the same
        // extra setUploadState sends to the edit activity.
        images = data.getParcelableArrayListExtra("selected_images");
    }

    @Override
    public void loadFromService(MyServiceInfo myServiceInfo) {
        // Appends rather than replaces, so each URL from the record becomes a TYPE_URL image after
        // any images already in the list.
        for (String imgUrl : myServiceInfo.getImage_content()) {
            ServiceImage serviceImage = new ServiceImage(imgUrl, ServiceImage.TYPE_URL);
            images.add(serviceImage);
        }
    }

    /**
     * Opens PublishServiceEditImagesActivity for result with request code 4104 and the current
     * list. Before that, when the binder reports progress above zero, it cancels an upload that is
     * no longer running and copies uploaded object keys onto matching local images, so the editor
     * receives them.
     */
    @Override
    public void setUploadState(boolean uploading, int serviceId) {
        // 更细本地保存的图片url，换成oss的objKey
        if (detailBinder != null && detailBinder.getProgress() > 0) {
            // Cancel is sent only when the binder says it is not uploading; an upload still
            // running is left alone.
            if (!detailBinder.isUploading()) {
                detailBinder.cancelUpload();
            }
            Map<String, String> uploadedImageMap = detailBinder.getUploadedImages();
            if (uploadedImageMap != null) {
                // Matching is by exact path string and stops at the first local image with that
                // path, so a duplicate path keys only its first entry; URL images are skipped.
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
        intent.putExtra("is_service_detail", true);
        // service_id is added only when uploading is false.
        if (!uploading) {
            intent.putExtra("service_id", serviceId);
        }
        view.getBaseActivity().startActivityForResult(intent, 4104);
    }

    /**
     * Returns true when selectedImages differs from the list: one side is null, the sizes differ,
     * or some position's key, after OssManager.toObjectKey, differs from that image's upload
     * object key. Two images against three entries gives true from the size check alone; both null
     * gives false.
     */
    @Override
    public boolean validateImages(ArrayList<String> selectedImages) {
        boolean isChanged;
        if ((selectedImages == null && this.images != null) || (selectedImages != null && this.images == null)) {
            isChanged = true;
        } else if (selectedImages != null) {
            isChanged = selectedImages.size() != images.size();
            if (!isChanged) {
                for (int i = 0; i < images.size(); i++) {
                    ServiceImage image = images.get(i);
                    String objKey = selectedImages.get(i);
                    // Comparison is positional, so the same keys in another order count as a
                    // change.
                    if (!image.getUploadObjectKey().equals(OssManager.getInstance().toObjectKey(objKey))) {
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

    @Override
    public ArrayList<ServiceImage> getServiceImages() {
        return images;
    }

    /**
     * Only binds the service with BIND_AUTO_CREATE; detailBinder is set later by the connection
     * callback, so it can still be null right after this returns.
     */
    @Override
    public void openGalleryPicker() {
        Intent intent = new Intent(view.getBaseActivity(), UploadServiceDetailImageService.class);
        view.getBaseActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cancels any upload through the binder before unbinding the connection bound in
     * openGalleryPicker.
     */
    @Override
    public void uploadImages() {
        if (detailBinder != null) {
            detailBinder.cancelUpload();
        }
        view.getBaseActivity().unbindService(connection);
    }

    /**
     * Returns true only when the list is non-empty and at least one local image's file no longer
     * exists; URL images are not checked, and a null or empty list gives false.
     */
    @Override
    public boolean hasImages() {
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
                return true;
            }
        }
        return false;
    }

    /**
     * With a bound binder that is not finished, it only shows a toast and returns false. A
     * finished binder first has its uploaded keys copied onto the images. In both the finished and
     * the no-binder paths, any image still lacking a key sends its path to the service, shows a
     * toast and returns false. A finished binder with an empty list returns true, while no binder
     * with an empty list returns false.
     */
    @Override
    public boolean isUploading() {
        boolean success = false;
        if (detailBinder != null) {
            if (detailBinder.isFinished()) {
                Map<String, String> uploadedImageMap = detailBinder.getUploadedImages();
                // ListUtils.isEmpty covers a null or empty map; then the key copy is skipped but
                // the missing-key scan below still runs.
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
                }
                // Collects the path or URL of each image whose upload object key is empty, in list
                // order. For example, if only the second of three images lacks a key, just that
                // entry is queued.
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
                    Intent intent = new Intent(view.getBaseActivity(), UploadServiceDetailImageService.class);
                    intent.putExtra("selected_images", needUploadImageList);
                    // The pending paths go to the service through startService, not through the
                    // binder.
                    view.getBaseActivity().startService(intent);
                    UiUtils.showToast(view.getBaseActivity(), "详情图还没上传完，请稍等");
                } else {
                    success = true;
                }
            } else {
                UiUtils.showToast(view.getBaseActivity(), "详情图还没上传完，请稍等");
            }
        } else if (images != null && images.size() > 0) {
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
                Intent intent = new Intent(view.getBaseActivity(), UploadServiceDetailImageService.class);
                intent.putExtra("selected_images", needUploadImageList);
                view.getBaseActivity().startService(intent);
                UiUtils.showToast(view.getBaseActivity(), "详情图还没上传完，请稍等");
            } else {
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean hasValue() {
        return images != null && images.size() > 0;
    }

    /**
     * Stores the full list from toJson, or an empty string when the list is null or empty, so an
     * emptied list overwrites an earlier draft.
     */
    @Override
    public void save() {
        if (persistEnabled) {
            if (!ListUtils.isEmpty(images)) {
                String data = toJson();
                PreferencesFactory.createDefaultPreferences().putString("service_detail_image_list", data);
            } else {
                PreferencesFactory.createDefaultPreferences().putString("service_detail_image_list", "");
            }
        }
    }

    /**
     * Replaces the in-memory list with the stored JSON. A missing key reads as an empty string,
     * which Gson parses to null, so the list falls back to a new empty ArrayList. The view then
     * gets the image count, and the upload service is started whenever the list is non-empty.
     */
    @Override
    public void restore() {
        if (persistEnabled) {
            String data = PreferencesFactory.createDefaultPreferences().getString("service_detail_image_list", "");
            images = new Gson().fromJson(data, new TypeToken<ArrayList<ServiceImage>>() {
            }.getType());
            if (images == null) {
                images = new ArrayList<>();
            }
            if (images.size() > 0) {
                view.bindImageDetail(images.size());
            }
            if (images != null && images.size() > 0) {
                ArrayList<String> needUploadImages = new ArrayList<>();
                for (ServiceImage img : images) {
                    if (img.isLocalImage()) {
                        File imageFile = new File(img.getUrlOrPath());
                        // Only local images whose file is there and that have no object key are
                        // queued. The service is started even when this list is empty.
                        if (imageFile.exists() && StringUtils2.isEmpty(img.getObjectKey())) {
                            needUploadImages.add(img.getUrlOrPath());
                        }
                    }
                }
                Intent intent = new Intent(view.getBaseActivity(), UploadServiceDetailImageService.class);
                intent.putExtra("selected_images", needUploadImages);
                view.getBaseActivity().startService(intent);
            }
        }
    }

    @Override
    public void clear() {
        if (persistEnabled) {
            PreferencesFactory.createDefaultPreferences().putString("service_detail_image_list", "");
        }
    }

    /**
     * Serialises each image with createJson, not just its key as getGalleryTitle does; save stores
     * this string and restore parses it with Gson into ServiceImage objects.
     */
    public String toJson() {
        JsonArray array = new JsonArray();
        for (ServiceImage img : images) {
            array.add(img.createJson());
        }
        return array.toString();
    }

    /**
     * Only pauses the upload through the binder; the list itself is left unchanged.
     */
    @Override
    public void clearImages() {
        if (detailBinder != null) {
            detailBinder.pauseUpload();
        }
    }
}

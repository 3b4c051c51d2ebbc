/*
 * Manages a list of up to nine verification images followed by an add button and a footer, and
 * uploads newly added images in the background through ImageUploader. dataList holds the entries,
 * while uploadStates and uploadObjectKeys track each UploadImage's upload state and stored key.
 * holderImages records which image each image holder is showing. Upload callbacks are posted to
 * the main thread and update every holder whose image has the same file path. addImages appends
 * entries and starts uploads for images with no key, removeItem cancels an upload and adjusts the
 * rows, and the activity can ask hasFailedUploads or hasUploadingItems before going on;
 * cancelUploads stops the uploader.
 */
package com.evrolio.android.ui.adapter2;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.model.VerifyThirdPartData;
import com.evrolio.android.oss.ImageUploader;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.VerifyThirdPartActivity;
import com.evrolio.android.ui.activity.ViewImageListActivity;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.verify.image.ThirdPartAddHolder;
import com.evrolio.android.ui.verify.image.ThirdPartImageHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VerifyThirdPartAdapter extends RecyclerView.Adapter {
    /**
     * Null until setDataList or addImages supplies entries, which getItemCount treats as an empty
     * list.
     */
    private ArrayList<VerifyThirdPartData> dataList;
    private HashMap<UploadImage, ImageUploadState> uploadStates = null;
    private HashMap<UploadImage, String> uploadObjectKeys = null;
    private VerifyThirdPartActivity activity;
    /**
     * Upload callbacks arrive off the main thread; posting through this handler keeps state and
     * view updates on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rebinding a recycled holder overwrites its entry, so each holder maps to the image it most
     * recently showed.
     */
    private HashMap<ThirdPartImageHolder, UploadImage> holderImages = new HashMap<>();
    private ImageUploader uploader;

    public VerifyThirdPartAdapter(VerifyThirdPartActivity activity) {
        this.activity = activity;
        uploadStates = new HashMap<>();
        uploadObjectKeys = new HashMap<>();
        // Uploaded objects go under a key prefix built from the current user id. The uploader
        // starts here, so cancelUploads is needed to stop it.
        uploader = new ImageUploader(1440, true, "shop/verify/" + UserManager.getInstance().getUserId() + "/");
        uploader.start();
    }

    @Override
    public int getItemCount() {
        // With no list there are only the add button and the footer.
        if (dataList == null) {
            return 2;
        } else if (dataList.size() < 9) {
            // Images plus add button plus footer; for example 3 images give 5 items.
            return dataList.size() + 2;
        } else {
            // At nine images the add button is dropped, leaving nine images plus the footer.
            return 10;
        }
    }

    // View types: 4097 image item, 4098 add button, 4099 footer
    @Override
    public int getItemViewType(int position) {
        int ret;
        if (dataList == null) {
            if (position == 0) {
                ret = 4098;
            } else {
                ret = 4099;
            }
        } else if (dataList.size() == 9) {
            // With exactly nine images every row but the footer is an image.
            if (position == getItemCount() - 1) {
                ret = 4099;
            } else {
                ret = 4097;
            }
        } else {
            // For example with 3 images, position 4 is the footer, 3 is the add button and 0 to 2
            // are images.
            if (position == getItemCount() - 1) {
                ret = 4099;
            } else if (position == getItemCount() - 2) {
                ret = 4098;
            } else {
                ret = 4097;
            }
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 4097 ? new ThirdPartImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_third_part_item, parent, false)) :
                viewType == 4098 ? new ThirdPartAddHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_third_part_add_item, parent, false)) :
                        viewType == 4099 ? new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_white_footer, parent, false)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThirdPartAddHolder) {
            ((ThirdPartAddHolder) holder).bindAddClick();
        } else if (holder instanceof ThirdPartImageHolder) {
            // The holder is recorded before binding so that upload callbacks can find it by the
            // image's path.
            holderImages.put((ThirdPartImageHolder) holder, dataList.get(position).getUploadImage());
            ((ThirdPartImageHolder) holder).bind(dataList.get(position), uploadStates.get(dataList.get(position).getUploadImage()), this, position);
        }
    }

    /**
     * Each of the three callbacks posts its work to the main thread before touching imageState or
     * holders; imageState is the same object stored in uploadStates, so every change shows up
     * there too.
     */
    public void startUpload(final ImageUploadState imageState, final UploadImage uploadImage) {
        ImageUploader.UploadTask uploadTask = new ImageUploader.UploadTask(uploadImage, new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long currentSize, long totalSize) {
                updateProgress((PutObjectRequest) o,currentSize,totalSize);
            }

            public void updateProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageState.state = ImageUploadState.STATE_IN_PROGRESS;
                        // Progress is a fraction of bytes sent; for example 512 of 2048 bytes
                        // gives 0.25.
                        imageState.progress = 1f * currentSize / totalSize;
                        // Holders are matched by file path rather than object identity, so any
                        // holder showing an image with the same path is updated.
                        for (ThirdPartImageHolder h : holderImages.keySet()) {
                            UploadImage image = holderImages.get(h);
                            if (image != null && image.getPath() != null
                                    && image.getPath().equals(uploadImage.getPath())) {
                                h.updateState(uploadImage, imageState, VerifyThirdPartAdapter.this);
                            }
                        }
                    }
                });
            }
        }, new OssManager.UploadCallback() {
            @Override
            public void onSuccess2(final String objectKey) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadStates.put(uploadImage, null);
                        // The key is stored on the image and in uploadObjectKeys, marking the
                        // image as uploaded for later lookups.
                        uploadImage.setObjectKey(objectKey);
                        imageState.state = ImageUploadState.STATE_SUCCESS;
                        uploadStates.put(uploadImage, imageState);
                        uploadObjectKeys.put(uploadImage, objectKey);
                        // A null task means no upload is running for this image.
                        imageState.task = null;
                        for (ThirdPartImageHolder h : holderImages.keySet()) {
                            UploadImage image = holderImages.get(h);
                            if (image != null && image.getPath() != null
                                    && image.getPath().equals(uploadImage.getPath())) {
                                Logger.debug("honor-image", "refreshUploadState");
                                h.updateState(uploadImage, imageState, VerifyThirdPartAdapter.this);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure2() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state stays in uploadStates as failed, which is what makes
                        // hasFailedUploads return true.
                        imageState.state = ImageUploadState.STATE_FAIL;
                        imageState.task = null;
                        for (ThirdPartImageHolder h : holderImages.keySet()) {
                            UploadImage image = holderImages.get(h);
                            if (image != null && image.getPath() != null
                                    && image.getPath().equals(uploadImage.getPath())) {
                                h.updateState(uploadImage, imageState, VerifyThirdPartAdapter.this);
                            }
                        }
                    }
                });
            }
        }, new OssManager.TaskCallback() {
            @Override
            public void onTaskCreated(final OSSAsyncTask task) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task handle is saved on the main thread like every other state
                        // change.
                        imageState.task = task;
                    }
                });

            }
        });
        // Uploads run inside the uploader; this call only queues the task.
        this.uploader.enqueue(uploadTask);
    }

    public void setDataList(ArrayList<VerifyThirdPartData> dataList) {
        // Every supplied entry is treated as already uploaded and its existing object key is
        // recorded. The adapter is not notified here, so the caller must refresh it.
        this.dataList = dataList;
        if (!ListUtils.isEmpty(dataList)) {
            for (VerifyThirdPartData data : dataList) {
                ImageUploadState state = ImageUploadState.createUploadedState();
                uploadStates.put(data.getUploadImage(), state);
                uploadObjectKeys.put(data.getUploadImage(), data.getUploadImage().getObjectKey());
            }
        }
    }

    public void addImages(List<ImageOrVideo> images) {
        if (images != null) {
            if (this.dataList == null) {
                // The list is created on the first add, which moves getItemCount off its
                // empty-list branch.
                dataList = new ArrayList<>();
            }
            for (ImageOrVideo imageOrVideo : images) {
                UploadImage image = UploadImage.createFromImageOrVideo(imageOrVideo);
                VerifyThirdPartData data = new VerifyThirdPartData();
                data.setNote("");
                data.setUploadImage(image);
                this.dataList.add(data);
                // An image that already carries an object key is recorded as uploaded and is not
                // sent again.
                if (!StringUtils2.isEmpty(image.getObjectKey())) {
                    uploadObjectKeys.put(image, image.getObjectKey());
                }
                // An image that already has a state reuses it, so the same image is not uploaded
                // twice; this lookup relies on how UploadImage is used as a map key.
                ImageUploadState state = uploadStates.get(image);
                if (state == null) {
                    if (uploadObjectKeys.get(image) != null) {
                        state = ImageUploadState.createUploadedState();
                    } else {
                        state = ImageUploadState.createUploadingState();
                        startUpload(state, image);
                    }
                    uploadStates.put(image, state);
                }
            }
            // A full refresh is used because the item count and the add button's position can both
            // change.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than an empty list when there are no entries.
     */
    public ArrayList<ImageOrVideo> getImageList() {
        ArrayList<ImageOrVideo> images = null;
        if (!ListUtils.isEmpty(this.dataList)) {
            images = new ArrayList<>();
            for (VerifyThirdPartData data : dataList) {
                images.add(data.getUploadImage().createImageVideoFromThis());
            }
        }
        return images;
    }

    public ArrayList<VerifyThirdPartData> getDataList() {
        return dataList;
    }

    public void previewImage(int position) {
        if (!ListUtils.isEmpty(this.dataList)) {
            // A negative start position is clamped to 0; the viewer always receives every image in
            // the list.
            if (position < 0) {
                position = 0;
            }
            ArrayList<UploadImage> uploadImages = new ArrayList<>();
            for (VerifyThirdPartData data : dataList) {
                uploadImages.add(data.getUploadImage());
            }
            ViewImageListActivity.start(this.activity, uploadImages, true, position);
        }
    }

    /**
     * The range check ignores the add-button and footer positions, which lie at or beyond
     * dataList.size().
     */
    public void removeItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            VerifyThirdPartData data = dataList.get(position);
            // Dropping the state and cancelling the upload stop the removed image from counting in
            // hasFailedUploads or hasUploadingItems.
            uploadStates.remove(data.getUploadImage());
            uploader.cancelUpload(data.getUploadImage());
            dataList.remove(position);
            this.notifyItemRemoved(position);
            if (dataList.size() == 8) {
                // At nine images there was no add button; it comes back after the last image.
                this.notifyItemInserted(dataList.size());
            }
            // Rows from the removed position onward are rebound so that each image holder receives
            // its new position.
            this.notifyItemRangeChanged(position, dataList.size());
        }
    }

    public boolean hasImages() {
        return !ListUtils.isEmpty(this.dataList);
    }

    public boolean hasFailedUploads() {
        // dataList must be non-null here. An image with no recorded state counts as failed.
        for (VerifyThirdPartData data : dataList) {
            UploadImage image = data.getUploadImage();
            // state 3: upload failed
            if (uploadStates.get(image) == null || uploadStates.get(image).state
                    == ImageUploadState.STATE_FAIL) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUploadingItems() {
        // dataList must be non-null here. An image with no recorded state counts as still
        // uploading, so it makes both checks return true.
        for (VerifyThirdPartData data : dataList) {
            UploadImage image = data.getUploadImage();
            // state 1: still uploading
            if (uploadStates.get(image) == null || uploadStates.get(image).state
                    == ImageUploadState.STATE_IN_PROGRESS) {
                return true;
            }
        }
        return false;
    }

    public void cancelUploads() {
        // Stops the uploader started in the constructor; nothing shown here restarts it, so the
        // adapter is not expected to upload after this call.
        this.uploader.stop();
    }
}

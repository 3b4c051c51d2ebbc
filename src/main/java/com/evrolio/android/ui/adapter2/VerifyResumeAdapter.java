/*
 * Manages up to nine images for a verification form in a RecyclerView grid, with an add tile after
 * the images until that limit is reached. Each newly added image that has no object key is
 * uploaded through a background ImageUploader. Per-image upload state and object keys sit in maps
 * keyed by UploadImage, and a map from image holders to the image each last showed lets upload
 * callbacks find the tiles that show that image. Upload callbacks post to the main-thread handler,
 * where they update the shared ImageUploadState and refresh every holder that shows the same file
 * path.
 */
package com.evrolio.android.ui.adapter2;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.oss.ImageUploader;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.VerifyResumeActivity;
import com.evrolio.android.ui.activity.ViewImageListActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.verify.image.VerifyResumeAddHolder;
import com.evrolio.android.ui.verify.image.VerifyResumeImageHolder;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class VerifyResumeAdapter extends RecyclerView.Adapter {
    private VerifyResumeActivity activity;
    private ArrayList<UploadImage> images;
    /**
     * setImages and addImages give every image they add an entry here, and hasFailedUpload and
     * hasUploading read that entry.
     */
    private HashMap<UploadImage, ImageUploadState> uploadStates = null;
    /**
     * Object keys for images that are already uploaded, filled from existing data and from
     * successful uploads.
     */
    private HashMap<UploadImage, String> objectKeys = null;
    /**
     * Upload callbacks post their state changes here so they run on the main thread, the same
     * thread that binds holders.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holders are the keys and RecyclerView reuses them, so a rebind overwrites the image a holder
     * points at; the map holds at most one entry per holder created.
     */
    private HashMap<VerifyResumeImageHolder, UploadImage> holders = new HashMap<>();
    private ImageUploader uploader;

    public VerifyResumeAdapter(VerifyResumeActivity activity) {
        this.activity = activity;
        uploadStates = new HashMap<>();
        objectKeys = new HashMap<>();
        // The uploader gets a key prefix that includes the current user id and is started at once,
        // so later enqueued tasks can run.
        uploader = new ImageUploader(1440, true, "shop/verify/" + UserManager.getInstance()
                .getUserId() + "/");
        uploader.start();
    }

    // at most 9 images; otherwise one extra "add" item at the end
    @Override
    public int getItemCount() {
        // Traced: 0 images give 1 row (just the add tile), 4 give 5, and 9 give 9 with no add
        // tile.
        int count = 9;
        if (ListUtils.isEmpty(images)) {
            count = 1;
        } else if (images.size() != 9) {
            count = images.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // 4098 is the add tile and 4097 an image tile; only the last position is an add tile, and
        // only while there are fewer than nine images.
        int type = 4098;
        if (!ListUtils.isEmpty(images)) {
            if (images.size() == 9) {
                type = 4097;
            } else {
                type = position < getItemCount() - 1 ? 4097 : type;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for an unknown view type, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 4098) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .verify_resume_add_item, parent, false);
            holder = new VerifyResumeAddHolder(view);
        } else if (viewType == 4097) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .verify_resume_item, parent, false);
            holder = new VerifyResumeImageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VerifyResumeAddHolder) {
            ((VerifyResumeAddHolder) holder).bindAddClick();
        } else if (holder instanceof VerifyResumeImageHolder) {
            ((VerifyResumeImageHolder) holder).bindImage(images.get(position), uploadStates.get
                    (images.get(position)), this);
            // Records which image this holder now shows, replacing any earlier one, so the upload
            // callbacks update only the tiles currently showing that image.
            holders.put((VerifyResumeImageHolder) holder, images.get(position));
        }
    }

    public void startUpload(final ImageUploadState state, final UploadImage uploadImage) {
        // All three callbacks change the given state object, which addImages also stores in
        // uploadStates, so hasUploading and hasFailedUpload see each change.
        final ImageUploader.UploadTask uploadTask = new ImageUploader.UploadTask(uploadImage, new
                OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, final long progress, final
                    long objectSize) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state.state = ImageUploadState.STATE_IN_PROGRESS;
                                // Progress is a fraction of the object size: 512 of 2048 bytes
                                // gives 0.25.
                                state.progress = 1.0f * progress / objectSize;
                                for (VerifyResumeImageHolder holder : holders.keySet()) {
                                    UploadImage image = holders.get(holder);
                                    // Tiles are matched by file path, so every holder showing the
                                    // same file is refreshed.
                                    if (image != null && image.getPath() != null && image.getPath
                                            ().equals(uploadImage.getPath())) {
                                        holder.updateState(uploadImage, state,
                                                VerifyResumeAdapter.this);
                                    }
                                }
                            }
                        });
                    }
                },
                new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state.state = ImageUploadState.STATE_FAIL;
                                // The task is cleared so the state no longer points at a finished
                                // request.
                                state.task = null;
                                for (VerifyResumeImageHolder holder : holders.keySet()) {
                                    UploadImage image = holders.get(holder);
                                    if (image != null && image.getPath() != null && image.getPath
                                            ().equals(uploadImage.getPath())) {
                                        holder.updateState(uploadImage, state,
                                                VerifyResumeAdapter.this);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String objectKey) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The entry is cleared and then stored again with the same state
                                // object, now marked successful, next to the new object key.
                                uploadStates.put(uploadImage, null);
                                uploadImage.setObjectKey(objectKey);
                                state.state = ImageUploadState.STATE_SUCCESS;
                                uploadStates.put(uploadImage, state);
                                objectKeys.put(uploadImage, objectKey);
                                state.task = null;
                                for (VerifyResumeImageHolder holder : holders.keySet()) {
                                    UploadImage image = holders.get(holder);
                                    if (image != null && image.getPath() != null && image.getPath
                                            ().equals(uploadImage.getPath())) {
                                        Logger.debug("honor-image", "refreshUploadState");
                                        holder.updateState(uploadImage, state,
                                                VerifyResumeAdapter.this);
                                    }
                                }
                            }
                        });
                    }
                }, new OssManager.TaskCallback() {
            @Override
            public void onTaskCreated(final OSSAsyncTask getTokenTask) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the created task on the state object, on the main thread like the
                        // other state changes.
                        state.task = getTokenTask;
                    }
                });
            }
        });
        uploader.enqueue(uploadTask);
    }

    public void setImages(ArrayList<UploadImage> images) {
        this.images = images;
        // A null or empty list sets the field but triggers no redraw. Otherwise, each given image
        // counts as already uploaded with its stored key.
        if (!ListUtils.isEmpty(this.images)) {
            for (UploadImage image : this.images) {
                uploadStates.put(image, ImageUploadState.createUploadedState());
                objectKeys.put(image, image.getObjectKey());
            }
            notifyDataSetChanged();
        }
    }

    public void addImages(ArrayList<ImageOrVideo> list) {
        if (list != null) {
            if (this.images == null) {
                this.images = new ArrayList<>();
            }
            for (ImageOrVideo image : list) {
                // If uploadStates already has a state for this image, that state is kept and no
                // upload starts.
                UploadImage uploadImage = UploadImage.createFromImageOrVideo(image);
                images.add(uploadImage);
                // An image that already carries an object key is recorded as uploaded and is not
                // sent again.
                if (!StringUtils2.isEmpty(uploadImage.getObjectKey())) {
                    objectKeys.put(uploadImage, uploadImage.getObjectKey());
                }
                ImageUploadState state = uploadStates.get(uploadImage);
                if (state == null) {
                    if (objectKeys.get(uploadImage) != null) {
                        state = ImageUploadState.createUploadedState();
                    } else {
                        state = ImageUploadState.createUploadingState();
                        // Only images with neither a state nor an object key reach this branch and
                        // are queued for upload.
                        startUpload(state, uploadImage);
                    }
                    uploadStates.put(uploadImage, state);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than an empty list when there are no images.
     */
    public ArrayList<ImageOrVideo> toImageVideoList() {
        ArrayList<ImageOrVideo> list = null;
        if (!ListUtils.isEmpty(images)) {
            list = new ArrayList<>();
            for (UploadImage image : images) {
                list.add(image.createImageVideoFromThis());
            }
        }
        return list;
    }

    public ArrayList<UploadImage> getImages() {
        return this.images;
    }

    public void previewImage(int position) {
        if (!ListUtils.isEmpty(images)) {
            // A negative position opens the viewer at the first image.
            int index = position >= 0 ? position : 0;
            ViewImageListActivity.start(activity, images, true, index);
        }
    }

    public void removeImage(int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < images.size()) {
            final UploadImage uploadImage = images.get(position);
            uploadStates.remove(uploadImage);
            // The image's state entry is dropped and its upload cancelled before the row is
            // removed.
            uploader.cancelUpload(uploadImage);
            images.remove(position);
            notifyItemRemoved(position);
            if (images.size() == 8) {
                // At nine images there was no add tile; it comes back after the last image.
                notifyItemInserted(images.size());
            }
            // Rows from the removed position onward shift down by one and are rebound so that each
            // picks up its new index.
            notifyItemRangeChanged(position, images.size());
        }
    }

    public boolean hasImages() {
        return !ListUtils.isEmpty(images);
    }

    public boolean hasFailedUpload() {
        // Every image needs a state entry here; setImages and addImages create one for each image
        // they add.
        for (UploadImage image : images) {
            if (uploadStates.get(image).state == ImageUploadState.STATE_FAIL) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUploading() {
        for (UploadImage image : images) {
            if (uploadStates.get(image).state == ImageUploadState.STATE_IN_PROGRESS) {
                return true;
            }
        }
        return false;
    }

    public void cancelUploads() {
        // Asks the uploader to stop; unlike removeImage, this leaves the images and both maps as
        // they are.
        uploader.requestStop();
    }
}

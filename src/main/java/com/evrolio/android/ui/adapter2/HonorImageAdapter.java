/*
 * Shows honor images in a grid with an add tile, and uploads each new image in the background as
 * soon as it is set. setImages gives every image a state: images with an object key are marked
 * uploaded, and the rest are queued on the uploader started in the constructor. Upload callbacks
 * post to the main thread and update the shared state object. They then repaint every bound holder
 * whose image has the same path, using the holder-to-image map filled in onBindViewHolder. Removal
 * cancels the image's upload, and the failure and progress checks scan the states of the current
 * images.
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
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.oss.ImageUploader;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.PublishServiceHonorActivity;
import com.evrolio.android.ui.honor.holder.HonorAddViewHolder;
import com.evrolio.android.ui.honor.holder.HonorImageViewHolder;
import com.evrolio.android.ui.holder.publish.PlaceholderViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HonorImageAdapter extends RecyclerView.Adapter {
    //是否可编辑
    private boolean deletable = true;
    //最大个数
    private int maxCount = 9;
    /**
     * Cache of the last getItemCount() result, read by getItemViewType to locate the add tile.
     */
    private int itemCount;

    private List<UploadImage> images;
    /**
     * Upload state per image. The callbacks change this same state object, so holders bound with
     * it see the changes.
     */
    private HashMap<UploadImage, ImageUploadState> uploadStates = null;
    /**
     * Object keys of images known to be uploaded, taken from setImages or from successful uploads.
     */
    private HashMap<UploadImage, String> uploadedKeys = null;
    /**
     * Callbacks are posted through this main-looper handler, so states and views change only on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each bound image holder with the image it last showed; callbacks scan it to find holders
     * that still show the uploading image.
     */
    private HashMap<HonorImageViewHolder, UploadImage> holderImages = new HashMap<>();


    private ImageUploader uploader;
    private PublishServiceHonorActivity activity;

    public HonorImageAdapter(PublishServiceHonorActivity activity) {
        this.activity = activity;
        uploadStates = new HashMap<>();
        uploadedKeys = new HashMap<>();
        // Object keys go under a per-user prefix built from the current user id. The uploader runs
        // from construction until cancelUploads stops it.
        uploader = new ImageUploader(1440, false, "upload/srv/" + UserManager.getInstance().getUserId() + "/");
        uploader.start();

    }

    @Override
    public int getItemCount() {
        // One extra add tile is shown while under maxCount: 3 images give 4 rows, and 9 images
        // give 9.
        int visibleCount = (images == null ? 0 : images.size() < maxCount ? images.size() + 1 : images.size());
        itemCount = visibleCount;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getVisibleCount() && position < getItemCount() - 1) {
            return 0;
        }
        // The add tile is the last row only while under the limit; other rows are images, and a
        // null entry is shown as a placeholder.
        if (images.size() < maxCount && position == itemCount - 1) {
            return 2;
        } else {
            if (images.get(position) != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.publish_service_edit_image_null_item, parent, false);
            holder = new PlaceholderViewHolder(view);
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.honor_normal_item, parent, false);
            holder = new HonorImageViewHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.honor_add_item, parent, false);
            holder = new HonorAddViewHolder(view);
        }
        return holder;
    }

    private PublishServiceEditImagesActivity.OnItemLongPressListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HonorImageViewHolder) {
            // Recorded before binding so that later upload callbacks can find this holder.
            holderImages.put((HonorImageViewHolder) holder, images.get(position));
            ((HonorImageViewHolder) holder).bindImage(images.get(position), uploadStates.get(images.get(position)), listener, deletable, this);
        } else if (holder instanceof HonorAddViewHolder) {
            ((HonorAddViewHolder) holder).bindAddClick();
        }
    }

    public void startUpload(final ImageUploadState state, final UploadImage uploadImage) {
        ImageUploader.UploadTask uploadTask = new ImageUploader.UploadTask(uploadImage, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        state.state = ImageUploadState.STATE_IN_PROGRESS;
                        // Fraction of bytes sent: 512 of 2048 gives 0.25.
                        state.progress = 1f * currentSize / totalSize;
                        for (HonorImageViewHolder holder : holderImages.keySet()) {
                            UploadImage image = holderImages.get(holder);
                            // Matching by path skips holders that have since been recycled to show
                            // another image.
                            if (image != null && image.getPath() != null && image.getPath().equals(uploadImage.getPath())) {
                                holder.bindProgress(uploadImage, state, HonorImageAdapter.this);
                            }
                        }

                    }
                });
            }
        }, new OssManager.UploadCallback() {
            @Override
            public void onFailure2() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        state.state = ImageUploadState.STATE_FAIL;
                        // The task is dropped on failure, and the state stays marked as failed for
                        // hasUploadFailure.
                        state.task = null;
                        for (HonorImageViewHolder holder : holderImages.keySet()) {
                            UploadImage image = holderImages.get(holder);
                            if (image != null && image.getPath() != null && image.getPath().equals(uploadImage.getPath())) {
                                holder.bindProgress(uploadImage, state, HonorImageAdapter.this);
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
                        uploadStates.put(uploadImage, null);
                        // The key is stored on the image and in uploadedKeys, so a later setImages
                        // with this image treats it as uploaded.
                        uploadImage.setObjectKey(objectKey);
                        state.state = ImageUploadState.STATE_SUCCESS;
                        uploadStates.put(uploadImage, state);
                        uploadedKeys.put(uploadImage, objectKey);
                        state.task = null;
                        for (HonorImageViewHolder holder : holderImages.keySet()) {
                            UploadImage image = holderImages.get(holder);
                            if (image != null && image.getPath() != null && image.getPath().equals(uploadImage.getPath())) {
                                Logger.debug("honor-image", "refreshUploadState");
                                holder.bindProgress(uploadImage, state, HonorImageAdapter.this);
                            }

                        }

                    }
                });

            }
        }, new OssManager.TaskCallback() {
            @Override
            public void onTaskCreated(final OSSAsyncTask task) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task is attached on the main thread, like the other state changes.
                        state.task = task;
                    }
                });
            }
        });
        // The task is only enqueued here; the uploader started in the constructor runs it.
        uploader.enqueue(uploadTask);
    }

    public void setListener(PublishServiceEditImagesActivity.OnItemLongPressListener listener) {
        this.listener = listener;
    }

    /**
     * 设置图片
     */
    public void setImages(List<UploadImage> images) {
        this.images = images;
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        // Null entries are skipped and show as placeholders.
        for (UploadImage image : this.images) {
            if (image != null) {
                // A preset object key counts the image as uploaded, so no upload is started for
                // it.
                if (!StringUtils2.isEmpty(image.getObjectKey())) {
                    uploadedKeys.put(image, image.getObjectKey());
                }
                ImageUploadState state = uploadStates.get(image);
                // An image that already has a state keeps it, so repeated setImages calls do not
                // restart its upload.
                if (state == null) {
                    if (uploadedKeys.get(image) != null) {
                        state = ImageUploadState.createUploadedState();
                    } else {
                        state = ImageUploadState.createUploadingState();
                        startUpload(state, image);
                    }
                    uploadStates.put(image, state);
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否可编辑图片
     *
     * @param deletable 是否可编辑图片
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        notifyDataSetChanged();
    }

    public int getVisibleCount() {
        return (images == null ? 0 : images.size() < maxCount ? images.size() + 1 : images.size());
    }

    public void cancelUploads() {
        // Stops the uploader started in the constructor.
        uploader.stop();
    }

    /**
     * 删除指定position的图片
     */
    public void removeImage(int index) {
        if (index >= 0 && index < images.size()) {
            UploadImage image = images.get(index);
            // The state is dropped and the upload cancelled before the image leaves the list.
            uploadStates.remove(image);
            activity.setChanged();
            uploader.cancelUpload(image);
            images.remove(index);
            notifyItemRemoved(index);
            // Rows from the removed index onward are rebound so their positions are current.
            notifyItemRangeChanged(index, images.size());
        }
    }

    public boolean hasUploadFailure() {
        if (!ListUtils.isEmpty(images)) {
            for (UploadImage uploadImage : images) {
                ImageUploadState state = uploadStates.get(uploadImage);
                // Only explicit failures count; images with no state are ignored.
                if (state != null && state.state == ImageUploadState.STATE_FAIL) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean hasUploadingImage() {
        if (!ListUtils.isEmpty(images)) {
            for (UploadImage uploadImage : images) {
                ImageUploadState state = uploadStates.get(uploadImage);
                // Looks only for the in-progress state, which the progress callback sets.
                if (state != null && state.state == ImageUploadState.STATE_IN_PROGRESS) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}

/*
 * Drives a grid of shop images that start uploading as soon as they are listed. setImages gives
 * each new image a state and starts an upload through the shared ImageUploader for any image
 * without an object key. The progress, failure, success and task-creation callbacks are posted to
 * the main thread. They update that image's ImageUploadState and push it to whichever bound holder
 * shows the same image path. uploadStates, uploadedKeys and holderImages are the state shared
 * between binding and those callbacks. The uploader is started in the constructor and stopped only
 * through stopUploader.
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
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.oss.ImageUploader;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.ShopShowPicturesActivity;
import com.evrolio.android.ui.holder.publish.PlaceholderViewHolder;
import com.evrolio.android.ui.shopimages.ShopAddImageViewHolder;
import com.evrolio.android.ui.shopimages.ShopUploadImageViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageUploadAdapter extends RecyclerView.Adapter {

    private PublishServiceEditImagesActivity.OnItemLongPressListener imageListener;
    /**
     * Entries may be null, and null entries render as placeholders rather than image rows.
     */
    private List<UploadImage> images;
    /**
     * Passed to every normal holder on bind, and setEditable rebinds all rows so the change shows
     * at once.
     */
    private boolean editable = true;

    private ShopShowPicturesActivity activity;
    /**
     * Image limit. Below it a trailing add tile is shown; at it the tile is dropped.
     */
    private int maxCount = 20;
    /**
     * Keyed by UploadImage, so lookups depend on its equals and hashCode. An image with no entry
     * counts as neither failed nor uploading.
     */
    private HashMap<UploadImage, ImageUploadState> uploadStates = null;
    /**
     * Object key known for each image, filled from keys already on images passed to setImages and
     * from successful uploads.
     */
    private HashMap<UploadImage, String> uploadedKeys = null;
    private ImageUploader uploader;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each holder to the image it was last bound to, refreshed on every bind. Callbacks scan
     * it to find the holder now showing an image, since recycled holders may have moved to another
     * image.
     */
    private HashMap<ShopUploadImageViewHolder, UploadImage> holderImages = new HashMap<>();
    /**
     * Cached by getItemCount and read by getItemViewType to find the add tile position.
     */
    private int itemCount;


    public ImageUploadAdapter(ShopShowPicturesActivity activity, int shopId) {
        this.activity = activity;
        uploadStates = new HashMap<>();
        uploadedKeys = new HashMap<>();
        // Uploads are stored under a per-shop prefix, so shopId 42 gives "shop/42/". The other
        // arguments are passed through as given.
        uploader = new ImageUploader(1440, false, "shop/" + shopId + "/");
        uploader.start();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile while below maxCount: 3 images give 4 items, 20 images
        // give 20.
        itemCount = images == null ? 0 : (images.size() < maxCount ? images.size() + 1 : images.size());
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int TYPE_PLACEHOLDER = 0;
        int TYPE_NORMAL = 1;
        int TYPE_ADD = 2;
        // getImageCount uses the same formula as getItemCount, so the first test holds for every
        // valid position and the inner choice decides. The last slot is TYPE_ADD when fewer than
        // maxCount images exist. Otherwise a null entry is a placeholder and anything else is a
        // normal row. With 3 images, position 3 is TYPE_ADD and 0 to 2 are normal. itemCount is
        // the value from the latest getItemCount call.
        return position < getImageCount() || position >= getItemCount() - 1 ?
                (images.size() >= maxCount || position != itemCount - 1
                        ? (images.get(position) == null ? TYPE_PLACEHOLDER : TYPE_NORMAL) : TYPE_ADD) : TYPE_PLACEHOLDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        int TYPE_PLACEHOLDER = 0;
        int TYPE_NORMAL = 1;
        int TYPE_ADD = 2;

        // Must use the same three numbers as getItemViewType. An unknown type leaves holder null.
        if (viewType == TYPE_PLACEHOLDER) {
            view = inflater.inflate(R.layout.publish_service_edit_image_null_item, parent, false);
            holder = new PlaceholderViewHolder(view);
        } else if (viewType == TYPE_NORMAL) {
            view = inflater.inflate(R.layout.shop_show_pictures_normal_item, parent, false);
            holder = new ShopUploadImageViewHolder(view);
        } else if (viewType == TYPE_ADD) {
            view = inflater.inflate(R.layout.shop_show_pictures_add_item, parent, false);
            holder = new ShopAddImageViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopUploadImageViewHolder) {
            // Recorded before binding so that upload callbacks arriving later find the image this
            // holder currently shows.
            holderImages.put((ShopUploadImageViewHolder) holder, images.get(position));
            ((ShopUploadImageViewHolder) holder).bind(images.get(position), uploadStates.get(images.get(position)), imageListener,
                    editable, this);
        } else if (holder instanceof ShopAddImageViewHolder) {
            ((ShopAddImageViewHolder) holder).bindClick();
        }
    }


    /**
     * Queues an upload of image and wires its callbacks to state. Every callback body runs on the
     * main looper through mainHandler, so the shared maps and holders are only touched from the
     * main thread. onTaskCreated stores the running task in state, and failure or success clears
     * it again.
     */
    public void startUpload(final ImageUploadState state, final UploadImage image) {
        ImageUploader.UploadTask task = new ImageUploader.UploadTask(image,
                new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                state.state = ImageUploadState.STATE_IN_PROGRESS;
                                // Fraction of bytes sent: 512 of 2048 gives 0.25.
                                state.progress = (float) currentSize / totalSize * 1.0f;
                                // 由于viewholder可能回收重用, 需要使用image的path判断是不是能更新viewholder
                                for (ShopUploadImageViewHolder holder : holderImages.keySet()) {
                                    UploadImage holderImage = holderImages.get(holder);
                                    // Matches by path rather than by holder, so only holders still
                                    // bound to this image are redrawn. Holders with no image or no
                                    // path are skipped.
                                    if (holderImage != null && holderImage.getPath() != null && holderImage.getPath().equals(image
                                            .getPath())){
                                        holder.bindProgress(image, state, ImageUploadAdapter.this);
                                    }
                                }
                            }
                        });
                    }
                }, new OssManager.UploadCallback() {
                    @Override
                    public void onFailure2() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The failed state stays in uploadStates, which is what
                                // hasFailedUpload reports.
                                state.state = ImageUploadState.STATE_FAIL;
                                state.task = null;
                                for (ShopUploadImageViewHolder holder : holderImages.keySet()) {
                                    UploadImage holderImage = holderImages.get(holder);
                                    if (holderImage != null && holderImage.getPath() != null && holderImage.getPath().equals(image
                                            .getPath())){
                                        holder.bindProgress(image, state, ImageUploadAdapter.this);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String key) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadStates.put(image, null);
                                // The key is written onto the image and into uploadedKeys. A later
                                // setImages then sees the image as uploaded and does not enqueue
                                // it again.
                                image.setObjectKey(key);
                                state.state = ImageUploadState.STATE_SUCCESS;
                                uploadStates.put(image, state);
                                uploadedKeys.put(image, key);
                                state.task = null;
                                for (ShopUploadImageViewHolder holder : holderImages.keySet()) {
                                    UploadImage holderImage = holderImages.get(holder);
                                    if (holderImage != null && holderImage.getPath() != null && holderImage.getPath().equals(image
                                            .getPath())){
                                        Logger.debug("honor-image", "refreshUploadState");
                                        holder.bindProgress(image, state, ImageUploadAdapter.this);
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
                                state.task = task;
                            }
                        });
                    }
                });
        uploader.enqueue(task);
    }

    public void setImageListener(PublishServiceEditImagesActivity.OnItemLongPressListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * A null list becomes an empty one, so the counts and loops never see null. Only images with
     * no entry in uploadStates get a new state, so passing the same images again does not restart
     * their uploads. An image with a non-empty object key is marked uploaded; any other starts
     * uploading right away.
     */
    public void setImages(List<UploadImage> images) {
        this.images = images;
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        for (UploadImage image : this.images) {
            if (image != null) {
                if (!StringUtils2.isEmpty(image.getObjectKey())) {
                    uploadedKeys.put(image, image.getObjectKey());
                }
                if (uploadStates.get(image) == null) {
                    ImageUploadState state;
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

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Same formula as getItemCount: the images plus the add slot while below maxCount.
     */
    public int getImageCount() {
        return images == null ? 0 : (images.size() < maxCount ? images.size() + 1 : images.size());
    }

    public void stopUploader() {
        uploader.requestStop();
    }

    public void removeImage(int position) {
        // Positions outside the image list, such as the add tile, are ignored.
        if (position >= 0 && position < images.size()) {
            UploadImage image = images.get(position);
            // The state is dropped and the upload cancelled before the list changes. This image
            // then no longer counts toward hasFailedUpload or hasUploadingImages.
            uploadStates.remove(image);
            activity.setChanged();
            uploader.cancelUpload(image);
            images.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one shift up by one, and the range change makes them rebind
            // so position-based bindings stay current.
            notifyItemRangeChanged(position, images.size());
        }
    }

    /**
     * Returns false for a null or empty list, and skips null entries and images without a state.
     */
    public boolean hasFailedUpload() {
        if (!ListUtils.isEmpty(images)) {
            for (UploadImage image : images) {
                ImageUploadState state = uploadStates.get(image);
                if (state != null) {
                    if (state.state == ImageUploadState.STATE_FAIL) {
                        return true; // 如果该上传任务存在, 而且上传状态是失败, 说明图片上传失败
                    }
                }
            }
        }
        return false;
    }

    /**
     * An image reaches STATE_IN_PROGRESS through a progress callback in startUpload. A later
     * success or failure replaces that value.
     */
    public boolean hasUploadingImages() {
        if (!ListUtils.isEmpty(images)) {
            for (UploadImage image : images) {
                ImageUploadState state = uploadStates.get(image);
                if (state != null) {
                    if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                        return true; // 如果该上传任务存在, 而且上传状态是上传中, 说明正在上传图片
                    }
                }
            }
        }
        return false;
    }

}

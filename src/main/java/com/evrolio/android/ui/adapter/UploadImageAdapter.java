/*
 * Backs a grid of picked images for an order. Each image is uploaded to OSS as a JPEG while its
 * tile shows progress, failure or completion, and a trailing add tile is shown until nine images
 * are present. Adding a path creates an ImageUploadState and calls startUpload, which decodes,
 * rotates and compresses the file in an Rx pipeline and then hands the bytes to OssManager. Each
 * callback posts its state change to a main-looper handler and sets needsRefresh, which
 * refreshRunnable polls to redraw. getUploadedUrlsJson, hasUploading and hasFailed report the
 * results, and both maps are keyed by file path, so equal paths share one state and one URL.
 */
package com.evrolio.android.ui.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageAdapter extends BaseAdapter {

    /**
     * Used only as part of each uploaded object key.
     */
    private long orderId;
    /**
     * Grid order of the images. It may hold the same path twice and stays null until the first
     * image is added.
     */
    private ArrayList<String> imagePaths;
    /**
     * Upload state per path; an entry is dropped when the last copy of its path is removed from
     * the grid.
     */
    private HashMap<String, ImageUploadState> uploadStates = null;
    /**
     * Finished URL per path. Entries are never removed here, so a path removed and added again
     * reuses its URL without another upload.
     */
    private HashMap<String, String> uploadedUrls = null;

    public UploadImageAdapter(long orderId) {
        uploadStates = new HashMap<>();
        uploadedUrls = new HashMap<>();
        this.orderId = orderId;

        // The loop starts on construction and reposts itself only while an upload is in progress;
        // startUpload starts it again.
        handler.post(refreshRunnable);
    }

    /**
     * Set on the main thread whenever a state changes; cleared only by refreshRunnable.
     */
    private boolean needsRefresh = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    // Coalesces state changes into at most one refresh per frame
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Redraws at most once per run however many callbacks fired in between; ten progress
            // posts within 17 ms cause one notifyDataSetChanged.
            if (needsRefresh) {
                notifyDataSetChanged();
                needsRefresh = false;
            }
            // Once no image is in progress the loop stops until startUpload posts it again.
            if (hasUploading()) {
                handler.postDelayed(this, 17);
            }
        }
    };

    /**
     * Runs on the main thread, while decoding and encoding happen inside the Rx pipeline. Each
     * attempt, a retry included, gets a freshly generated key under upload/order/<orderId>/.
     */
    private void startUpload(final ImageUploadState state, final String path) {
        final String objectKey = "upload/order/" + orderId + "/"
                + OssManager.getInstance().generateObjectKey();
        // Removing before posting keeps at most one pending copy of the loop, so several uploads
        // started together share one 17 ms cycle.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
        rx.Observable.create(new rx.Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(rx.Subscriber<? super byte[]> subscriber) {
                Bitmap bitmap;
                // The file is decoded with a 1440 px width limit, bounding memory and upload size
                // for large photos.
                int maxWidth = 1440;
                bitmap = ImageUtil.decodeSampledFileFit(path, maxWidth);
                // An undecodable file is marked failed on the main thread and no bytes are
                // emitted, so no upload starts for it.
                if (bitmap == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            state.state = ImageUploadState.STATE_FAIL;
                            needsRefresh = true;
                        }
                    });
                    return;
                }
                // Applies the EXIF rotation to the pixels, so the uploaded JPEG carries the
                // orientation the tag recorded.
                int degrees = ImageUtil.readExifRotation(path);
                if (degrees != 0) {
                    bitmap = ImageUtil.rotate(bitmap, degrees);
                }
                byte[] bytes = ImageUtil.toJpegBytes(bitmap);
                // The bitmap is recycled once its JPEG bytes exist, freeing its pixels before the
                // upload begins.
                bitmap.recycle();
                subscriber.onNext(bytes);
            }
        }).compose(new IoMainTransformer())
          .subscribe(new SimpleSubscriber<byte[]>() {

            @Override
            public void onNext(byte[] bytes) {
                upload(bytes);
            }

            public void upload(byte[] bytes) {
                // Every OSS callback below posts to the main-looper handler, so the state fields,
                // uploadedUrls and needsRefresh change only on the main thread, where getView
                // reads them.
                OssManager.getInstance().uploadBytes(false, bytes, objectKey, new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state.state = ImageUploadState.STATE_IN_PROGRESS;
                                // Multiplying by 1f forces float division: 512 of 2048 bytes gives
                                // 0.25 rather than 0, which getView turns into 90 degrees.
                                state.progress = currentSize * 1f / totalSize;
                                needsRefresh = true;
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
                                // With the task cleared, a later remove has nothing to cancel.
                                state.task = null;
                                needsRefresh = true;
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final String uploadedUrl) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                state.state = ImageUploadState.STATE_SUCCESS;
                                // Stored by path, which is how getUploadedUrlsJson and later
                                // re-adds of the same path find it.
                                uploadedUrls.put(path, uploadedUrl);
                                state.task = null;
                                needsRefresh = true;
                            }
                        });
                    }
                }, new OssManager.TaskCallback() {
                    @Override
                    public void onTaskCreated(final OSSAsyncTask task) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Kept so that removing the image can cancel its running upload.
                                state.task = task;
                                needsRefresh = true;
                            }
                        });
                    }
                });
            }
        });
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * Unlike addImages, this always creates a new state, replacing any earlier one for the same
     * path.
     */
    public void addImage(String path) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.add(path);
        ImageUploadState state;
        // A path that already finished uploading shows as uploaded at once instead of being sent
        // again.
        if (uploadedUrls.get(path) != null) {
            state = ImageUploadState.createUploadedState();
        } else {
            state = ImageUploadState.createUploadingState();
            startUpload(state, path);
        }
        uploadStates.put(path, state);
        notifyDataSetChanged();
    }

    /**
     * Paths that already have a state, such as a second copy of an image still in the grid, share
     * it and start no second upload.
     */
    public void addImages(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.addAll(paths);
        for (String path : paths) {
            ImageUploadState state = uploadStates.get(path);
            if (state == null) {
                if (uploadedUrls.get(path) != null) {
                    state = ImageUploadState.createUploadedState();
                } else {
                    state = ImageUploadState.createUploadingState();
                    startUpload(state, path);
                }
                uploadStates.put(path, state);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when there are no images, else a JSON array of URLs in grid order that skips
     * paths without one. For paths a and b where only b has finished, the array holds b's URL
     * alone; with none finished it is empty.
     */
    public String getUploadedUrlsJson() {
        if (ListUtils.isEmpty(imagePaths)) {
            return null;
        }
        com.google.gson.JsonArray gson = new com.google.gson.JsonArray();
        for (String path : imagePaths) {
            String url = uploadedUrls.get(path);
            if (!StringUtils2.isEmpty(url)) {
                gson.add(url);
            }
        }
        return gson.toString();
    }

    /**
     * Scans only paths still in the grid, so the state of a removed image is ignored.
     */
    public boolean hasUploading() {
        if (!ListUtils.isEmpty(imagePaths)) {
            for (String path : imagePaths) {
                ImageUploadState state = uploadStates.get(path);
                if (state != null && state.state == ImageUploadState.STATE_IN_PROGRESS) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasFailed() {
        if (!ListUtils.isEmpty(imagePaths)) {
            for (String path : imagePaths) {
                ImageUploadState state = uploadStates.get(path);
                if (state != null && state.state == ImageUploadState.STATE_FAIL) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The add tile follows the images until nine are present: null gives 1, three images give 4,
     * nine give 9 with no add tile.
     */
    @Override
    public int getCount() {
        if (imagePaths == null) {
            return 1;
        } else if (imagePaths.size() == 9) {
            return 9;
        } else {
            return imagePaths.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if (imagePaths == null || position >= imagePaths.size()) {
            return null;
        }
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Four tiles per row across the screen minus 8 dp. At 1080 px and 3 px per dp, (1080 - 24) / 4
     * = 264 px per tile, and 264 - 24 = 240 px for the thumbnail and overlays.
     */
    private final int itemSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(8)) / 4;
    private final int thumbSize = itemSize - StringUtils2.dpToPx(8);

    /**
     * Type 1 is the add tile at the last position while fewer than nine images exist; type 2 is an
     * image. With nine images every position is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (getCount() == 9 && imagePaths.size() == 9) {
            return 2;
        } else if (position == getCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // The view type is kept in a keyed tag, so a recycled view of the other kind is
            // dropped and a new one inflated.
            if (convertView == null || (int) convertView.getTag(R.id.tag_key_view_type) != 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_evaluate_add_item, parent, false);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = lp.height = itemSize;
                convertView.setLayoutParams(lp);
                convertView.setTag(R.id.tag_key_view_type, 1);
            }
        } else {
            final ImageViewHolder holder;
            if (convertView == null || (int) convertView.getTag(R.id.tag_key_view_type) != 2) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_evaluate_image, parent, false);
                convertView.setTag(R.id.tag_key_view_type, 2);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.width = lp.height = this.itemSize;
                convertView.setLayoutParams(lp);
                holder = new ImageViewHolder();
                holder.thumb = (ImageView) convertView.findViewById(R.id.image_view);
                holder.removeContainer = convertView.findViewById(R.id.remove_container);
                holder.progressView = (UploadImageProgress) convertView.findViewById(R.id.progress_view);
                holder.progressView.setRadius(StringUtils2.dpToPx(10));
                ViewGroup.LayoutParams flp = holder.progressView.getLayoutParams();
                flp.width = flp.height = thumbSize;
                holder.progressView.setLayoutParams(flp);
                holder.uploadFail = convertView.findViewById(R.id.upload_fail);
                ViewGroup.LayoutParams lp2 = holder.uploadFail.getLayoutParams();
                lp2.width = lp2.height = thumbSize;
                holder.uploadFail.setLayoutParams(lp2);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            // Loads the local file at thumbnail size; the callback only logs.
            com.squareup.picasso.Picasso.with(parent.getContext())
                    .load(new File(imagePaths.get(position)))
                    .centerCrop()
                    .resize(thumbSize, thumbSize)
                    .into(holder.thumb, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.debug("oppo_image", "onSuccess");
                        }
                        @Override
                        public void onError() {
                            Logger.debug("oppo_image", "onError");
                        }
                    });
            // The path is captured for the listeners below, since the position may point at
            // another image once the list changes.
            final String path = imagePaths.get(position);
            holder.removeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUploadState state = uploadStates.get(path);
                    // remove(Object) drops only the first match. If another copy of the path
                    // remains, its state and upload are kept for that copy.
                    imagePaths.remove(path);
                    if (!imagePaths.contains(path)) {
                        if (state.task != null) {
                            state.task.cancel();
                        }
                        uploadStates.remove(path);
                    }
                    notifyDataSetChanged();
                }
            });
            final ImageUploadState state = uploadStates.get(path);
            if (state == null) {
                holder.uploadFail.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            } else if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                holder.progressView.setVisibility(View.VISIBLE);
                // Progress from 0 to 1 becomes a sweep in degrees, e.g. 0.4 gives 144.
                holder.progressView.setSwipeRotation((int) (360 * state.progress));
                holder.uploadFail.setVisibility(View.GONE);
            } else if (state.state == ImageUploadState.STATE_FAIL) {
                holder.uploadFail.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.uploadFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting progress and marking the state in progress before startUpload
                        // makes hasUploading true, so the refresh loop restarted there keeps
                        // running.
                        state.progress = 0;
                        state.state = ImageUploadState.STATE_IN_PROGRESS;
                        needsRefresh = true;
                        startUpload(state, path);
                    }
                });
            } else {
                holder.uploadFail.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ImageViewHolder {
        private ImageView       thumb;
        private View            removeContainer;
        private View            uploadFail;
        private UploadImageProgress progressView;
    }
}

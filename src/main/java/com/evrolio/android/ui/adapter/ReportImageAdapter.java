/*
 * Shows a grid of report images, at most 8, plus an add tile, and uploads each new image through
 * an ImageUploader started in the constructor. setImages gives each image an ImageUploadState in
 * uploadStates, starting an upload only for images with no object key. The upload callbacks post
 * to a main-looper Handler and change that same state object in place. refreshItem then rebinds
 * only the visible cell. The activity calls setImages before any method that reads images
 * directly, reads hasUploading, hasFailedUpload and getImageKeysJson to check progress, and calls
 * cancelUploads to stop the uploader.
 */
package com.evrolio.android.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.JsonArray;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.ImageUploader;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.ReportDetailActivity;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReportImageAdapter extends BaseAdapter {

    private ReportDetailActivity activity;
    private ImageUploader uploader;
    /**
     * Per-image upload state, keyed by UploadImage. The same state object is shared by the upload
     * callbacks and the view holder, so changing its fields in place is what the grid shows on the
     * next bind.
     */
    private HashMap<UploadImage, ImageUploadState> uploadStates = null;
    /**
     * Object keys of images known to be uploaded, either from setImages or from a successful
     * upload, so a later setImages does not upload them again.
     */
    private HashMap<UploadImage, String> uploadedKeys = null;
    /**
     * Every upload callback posts through this handler, so state fields and views are only changed
     * on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<UploadImage> images;
    private GridView gridView;

    public ReportImageAdapter(ReportDetailActivity activity, GridView gridView, String reportType, int reportId) {
        this.activity = activity;
        uploadStates = new HashMap<>();
        uploadedKeys = new HashMap<>();
        // Uploaded objects go under a prefix built from the report, e.g. reportType "a" and
        // reportId 7 give "upload/complain/a/7/".
        uploader = new ImageUploader(1440, false, "upload/complain/" + reportType + "/" + reportId+"/");
        // The uploader is started here so that tasks queued by setImages can run; cancelUploads
        // stops it.
        uploader.start();
        this.gridView = gridView;
    }

    public void cancelUploads() {
        uploader.stop();
    }

    /**
     * Out-of-range positions are ignored. The upload is cancelled and the state dropped before the
     * list entry goes, so late callbacks refresh nothing, because refreshItem finds no index.
     */
    public void removeImage(int position) {
        if (position >= 0 && position < images.size()) {
            final UploadImage uploadImage = images.get(position);
            uploadStates.remove(uploadImage);
            uploader.cancelUpload(uploadImage);
            images.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds one upload task with progress, result and task-created callbacks and queues it. It is
     * also used to retry from the failure view, reusing the same state object.
     */
    public void startUpload(final ImageUploadState state, final UploadImage image) {
        ImageUploader.UploadTask uploadTask = new ImageUploader.UploadTask(image, new OSSProgressCallback() {
            @Override
            public void onProgress(Object o, long l, long l1) {
                updateProgress((PutObjectRequest) o, l, l1);
            }

            public void updateProgress(PutObjectRequest request, final long bytesWritten, final long contentLength) {
                ReportImageAdapter.this.handler.post(new Runnable() {
                    public void run() {
                        state.state = ImageUploadState.STATE_IN_PROGRESS;
                        // Fraction of bytes sent, e.g. 512 of 2048 gives 0.25, which bind draws as
                        // a 90 degree sweep. With a contentLength of 0, float division gives NaN
                        // or Infinity rather than throwing.
                        state.progress = ((float) bytesWritten) * 1.0f / ((float) contentLength);
                        ReportImageAdapter.this.refreshItem(image);
                    }
                });
            }
        }, new OssManager.UploadCallback() {

            @Override
            public void onFailure2() {
                ReportImageAdapter.this.handler.post(new Runnable() {
                    public void run() {
                        state.state = ImageUploadState.STATE_FAIL;
                        // Clearing the task reference marks that no upload is running for this
                        // image; the cell then shows the retry view.
                        state.task = null;
                        ReportImageAdapter.this.refreshItem(image);
                    }
                });
            }

            @Override
            public void onSuccess2(final String s) {
                ReportImageAdapter.this.handler.post(new Runnable() {
                    public void run() {
                        // The map ends up holding the same state object, now marked as a success.
                        // The key is also stored on the image and in uploadedKeys so
                        // getImageKeysJson and later setImages calls see it.
                        uploadStates.put(image, null);
                        image.setObjectKey(s);
                        state.state = ImageUploadState.STATE_SUCCESS;
                        uploadStates.put(image, state);
                        uploadedKeys.put(image,s);
                        state.task = null;
                        ReportImageAdapter.this.refreshItem(image);
                    }
                });
            }
        }, new OssManager.TaskCallback() {
            @Override
            public void onTaskCreated(final OSSAsyncTask task) {
                ReportImageAdapter.this.handler.post(new Runnable() {
                    public void run() {
                        // The running task is kept on the shared state until failure or success
                        // clears it.
                        state.task = task;
                    }
                });
            }
        });
        uploader.enqueue(uploadTask);
    }

    /**
     * Rebinds one cell without notifyDataSetChanged. The child index is the list index minus the
     * first visible position, e.g. index 5 with 3 first visible gives child 2. An off-screen or
     * removed image gives an index that getChildAt answers with null, so nothing happens.
     */
    public void refreshItem(UploadImage image) {
        int firstVisible = gridView.getFirstVisiblePosition();
        int index = images.indexOf(image);
        View view = gridView.getChildAt(index - firstVisible);
        if (view != null) {
            UploadImageViewHolder holder = (UploadImageViewHolder) view.getTag();
            if (holder != null) {
                holder.bind(image, uploadStates.get(image), index);
            }
        }
    }

    /**
     * The given list is kept, not copied, so removeImage also changes the caller's list. Images
     * that already have a state keep it, so passing the same objects again does not restart their
     * uploads.
     */
    public void setImages(List<UploadImage> list) {
        this.images = list;
        if (images == null) {
            images = new ArrayList<>();
        }
        for (UploadImage image : images) {
            if (image != null) {
                // An image that arrives with an object key counts as uploaded and gets no new
                // upload.
                if (!StringUtils2.isEmpty(image.getObjectKey())) {
                    uploadedKeys.put(image, image.getObjectKey());
                }
                ImageUploadState state = uploadStates.get(image);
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
     * True if any image still in the list has failed. An empty or null list gives false.
     */
    public boolean hasFailedUpload() {
        if (!ListUtils.isEmpty(this.images)) {
            Iterator it = this.images.iterator();
            while (it.hasNext()) {
                UploadImage image = (UploadImage) it.next();
                ImageUploadState state = uploadStates.get(image);
                if (state != null && state.state == ImageUploadState.STATE_FAIL) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Checks only STATE_IN_PROGRESS, which the progress callback sets once bytes start flowing.
     */
    public boolean hasUploading() {
        if (!ListUtils.isEmpty(this.images)) {
            Iterator it = this.images.iterator();
            while (it.hasNext()) {
                UploadImage image = (UploadImage) it.next();
                ImageUploadState state = uploadStates.get(image);
                if (state != null && state.state == ImageUploadState.STATE_IN_PROGRESS) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a JSON array of object keys in list order, or null for an empty or null list. An
     * image still uploading contributes whatever key it has at that moment.
     */
    public String getImageKeysJson() {
        if (ListUtils.isEmpty(images)) {
            return null;
        }
        JsonArray gson = new JsonArray();
        Iterator it = images.iterator();
        while (it.hasNext()) {
            gson.add(((UploadImage) it.next()).getObjectKey());
        }
        return gson.toString();
    }

    /**
     * 未满 8 张时多一项用于显示加号，总数最多为 8
     */
    @Override
    public int getCount() {
        // E.g. 3 images give 4 cells, 8 give 8 with no add tile, and more than 8 still give 8, so
        // only the first 8 are shown.
        int count = 8;
        if (images == null) {
            count = 1;
        } else if (images.size() < count) {
            count = images.size() + 1;
        }
        return count;
    }


    @Override
    public Object getItem(int i) {
        // The add tile has no item, so this returns null for it.
        if (images == null || (images.size() < 8 && i == images.size())) {
            return null;
        }
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the add tile, type 1 an image tile. The type is also stored under
        // tag_key_view_type on each view, so getView can tell whether a recycled view fits.
        if (ListUtils.isEmpty(images) || (images.size() < 8 && position == images.size())) {
            return 2;
        }
        return 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = null;
        if (getItemViewType(i) == 2) {
            // Only a recycled add tile is reused here; an image tile coming back as convertView is
            // replaced by a fresh add tile.
            if (convertView != null && (int) convertView.getTag(R.id.tag_key_view_type) == 2) {
                view = convertView;
            }
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_detail_add_item, viewGroup, false);
                // Four square columns across the screen width minus 62dp, e.g. 1080 px with 62dp =
                // 186 px gives 894 / 4 = 223 px.
                int widthHeightSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(62)) / 4;
                view.setLayoutParams(new ViewGroup.LayoutParams(widthHeightSize, widthHeightSize));
                view.setTag(R.id.tag_key_view_type, Integer.valueOf(2));
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.addImages();
                }
            });
            return view;
        }
        UploadImageViewHolder holder = null;
        boolean valid = false;
        if (convertView != null) {
            view = convertView;
            // A recycled add tile has no holder, so it is not reused and a new image tile is
            // inflated instead.
            if ((int) convertView.getTag(R.id.tag_key_view_type) == 1) {
                holder = (UploadImageViewHolder) view.getTag();
                valid = true;
            }
        }
        if (!valid) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.report_detail_normal_item, viewGroup, false);
            view.setTag(R.id.tag_key_view_type, Integer.valueOf(1));
            holder = new UploadImageViewHolder();
            holder.bindViews(view);
            view.setTag(holder);
        }
        // Safe to index because type 1 means i is below images.size().
        UploadImage image = images.get(i);
        ImageUploadState state = uploadStates.get(image);
        holder.bind(image, state, i);
        return view;
    }

    /**
     * Holds one image cell's views and the image it last bound. That image lets a late URL result
     * tell whether the cell has since been reused.
     */
    private class UploadImageViewHolder {
        private final int thumbSize;
        private final int innerSize;
        private ImageView imageView;
        private UploadImageProgress loadingView;
        private View uploadFailView;
        private View deleteContainer;
        private UploadImage uploadImage;
        private View itemView, imageContainer;

        /**
         * use fixed size
         */
        public UploadImageViewHolder() {
            thumbSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(62)) / 4;
            // The image area is 8dp smaller than the cell, leaving room for the delete button.
            innerSize = thumbSize - StringUtils2.dpToPx(8);
        }

        private void bindViews(View convertView) {
            itemView = convertView;
            convertView.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
            imageView = (ImageView) convertView.findViewById(R.id.image_view);
            deleteContainer = convertView.findViewById(R.id.delete_container);
            loadingView = (UploadImageProgress) convertView.findViewById(R.id.loading_view);
            loadingView.setRadius(StringUtils2.dpToPx(16));
            uploadFailView = convertView.findViewById(R.id.upload_fail);
            imageContainer = convertView.findViewById(R.id.image_container);
            ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
            params.width = innerSize;
            params.height = innerSize;
            imageContainer.setLayoutParams(params);
        }

        private void bind(final UploadImage image, final ImageUploadState state, final int position) {
            uploadImage = image;
            // A local file that still exists is shown directly. Otherwise a presigned URL is built
            // from the object key and loaded off the calling thread.
            if (!StringUtils2.isEmpty(image.getPath()) && new File(image.getPath()).exists()) {
                com.squareup.picasso.Picasso.with(imageView.getContext()).load(new File(image.getPath())).centerCrop().resize(innerSize, innerSize).into(imageView);
            } else {
                rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                    @Override
                    public void call(rx.Subscriber<? super String> subscriber) {
                        subscriber.onNext(OssManager.getInstance().presignPublicUrl(image.getObjectKey()));
                    }
                }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {

                    public void onUrlLoaded(String url) {
                        super.onNext(url);
                        // Drops the URL if this holder has since been rebound to another image, so
                        // a slow result cannot overwrite a reused cell.
                        if (url != null && UploadImageViewHolder.this.uploadImage == image) {
                            com.squareup.picasso.Picasso.with(imageView.getContext()).load(url + OssImageUrls.editServiceImage()).centerCrop().resize(innerSize, innerSize).into(imageView);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onUrlLoaded((String) o);
                    }
                });
            }
            deleteContainer.setVisibility(View.VISIBLE);
            // The position is captured at bind time. Cells are rebound after each removal because
            // removeImage calls notifyDataSetChanged.
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    removeImage(position);
                }
            });


            // 根据上传状态更新显示
            if (state != null) {
                if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setSwipeRotation((int) (360.0f * state.progress));
                    loadingView.setOnClickListener(new EmptyClickListener());
                    uploadFailView.setVisibility(View.GONE);
                    imageView.setOnClickListener(null);
                } else if (state.state == ImageUploadState.STATE_FAIL) {
                    uploadFailView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    uploadFailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpload(state, image);
                        }
                    });
                    // Returning true consumes every touch, so the retry starts here on
                    // ACTION_DOWN. Setting IN_PROGRESS first stops repeated presses from queuing
                    // more uploads while one runs.
                    uploadFailView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN && state.state == ImageUploadState.STATE_FAIL) {
                                state.state = ImageUploadState.STATE_IN_PROGRESS;
                                startUpload(state, image);
                            }
                            return true;
                        }
                    });
                    imageView.setOnClickListener(null);
                } else {
                    loadingView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    // Only uploaded images, or states other than in progress and failed, open the
                    // image viewer at this position.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ReportDetailActivity)UiUtils.findActivity(v.getContext())).viewImages(position);
                        }
                    });
                }
            } else {
                loadingView.setVisibility(View.GONE);
                uploadFailView.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows one shop picture in a three-column grid, with an upload-progress overlay, retry on
 * failure, delete, and zoom. bind loads the thumbnail from the local file, or, when the path is
 * empty or the file is gone, from a URL that OssManager presigns for the object key, delivered
 * through IoMainTransformer. It then installs the touch, delete and click listeners and applies
 * the upload state. bindProgress applies only that state, for progress updates. urlSubscription
 * carries a pending presign between binds, so a recycled holder cancels it before starting
 * another.
 */
package com.evrolio.android.ui.shopimages;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.ShopShowPicturesActivity;
import com.evrolio.android.ui.adapter2.ImageUploadAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.ThrottledClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import java.io.File;

public class ShopUploadImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Three columns share the screen width minus 60dp. For example, a 1080px screen at 3x density
     * gives (1080 - 180) / 3 = 300px. Field initializers run before the constructor body, so this
     * value is ready when initViews reads it.
     */
    private final int tileSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(60)) / 3;
    /**
     * The image area is the tile minus 6dp, for example 300 - 18 = 282px. The item itself is 6dp
     * taller than it is wide, 318px in that case.
     */
    private final int imageSize = tileSize - StringUtils2.dpToPx(6);
    private ImageView imageView;
    private View closeIcon, rootView, uploadFailView, imageContainer;
    private PublishServiceEditImagesActivity.OnItemLongPressListener callback;
    private float touchX, touchY;
    private UploadImage image;
    private UploadImageProgress progressView;
    /**
     * The presign request started by the last bind, if any. It is cancelled and cleared at the
     * start of each bind.
     */
    private Subscription urlSubscription;

    public ShopUploadImageViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        rootView = itemView;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(tileSize, tileSize + StringUtils2.dpToPx(6)));
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        closeIcon = itemView.findViewById(R.id.close_icon);
        progressView = (UploadImageProgress) itemView.findViewById(R.id.loading_view);
        progressView.setRadius(StringUtils2.dpToPx(16));
        uploadFailView = itemView.findViewById(R.id.upload_fail);
        imageContainer = itemView.findViewById(R.id.image_container);
        // Overwrites only the width and height of the container's existing params, so its other
        // settings from the layout are kept.
        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        imageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Refreshes only the progress and failure overlays, without reloading the image or replacing
     * the tile's other listeners. A null state, or any state other than in-progress or fail, hides
     * both overlays.
     */
    public void bindProgress(final UploadImage image, final ImageUploadState uploadState, final ImageUploadAdapter adapter) {
        if(uploadState != null) {
            if(uploadState.state == ImageUploadState.STATE_IN_PROGRESS) {
                progressView.setVisibility(View.VISIBLE);
                // The progress fraction becomes degrees and is truncated to an int. For example,
                // 0.25 gives 90 and 1.0 gives 360.
                progressView.setSwipeRotation((int) (uploadState.progress * 360));
                // Setting a click listener makes the overlay clickable, so it consumes taps
                // instead of letting them through to the tile underneath.
                progressView.setOnClickListener(new EmptyClickListener());
                uploadFailView.setVisibility(View.GONE);
            } else if(uploadState.state == ImageUploadState.STATE_FAIL) {
                uploadFailView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                // The touch listener below returns true for every event, so the view's own click
                // handling never runs from touches. Retry therefore fires on press-down, and this
                // click listener only runs if a click is performed some other way, such as
                // performClick.
                uploadFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(uploadState, image);
                    }
                });
                uploadFailView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(uploadState, image);
                        }
                        return true;
                    }
                });
            } else {
                progressView.setVisibility(View.GONE);
                uploadFailView.setVisibility(View.GONE);
            }
        } else {
            progressView.setVisibility(View.GONE);
            uploadFailView.setVisibility(View.GONE);
        }
    }

    public void bind(final UploadImage image, final ImageUploadState uploadState, PublishServiceEditImagesActivity.OnItemLongPressListener callback, boolean showDeleteIcon, final ImageUploadAdapter adapter) {
        this.image = image;
        this.callback = callback;
        // Cancelling here stops a late URL for the previously bound image from loading into this
        // recycled view.
        if(urlSubscription != null) {
            urlSubscription.unsubscribe();
            urlSubscription = null;
        }
        // Falls back to a presigned URL when the model has no path or the file no longer exists on
        // disk.
        if(StringUtils2.isEmpty(image.getPath()) || !new File(image.getPath()).exists()) {
            urlSubscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The URL is computed when the subscription starts. Exactly one value is
                    // emitted for the image's object key.
                    subscriber.onNext(OssManager.getInstance().presignPublicUrl(image.getObjectKey()));
                }
            }).compose(new IoMainTransformer<String>())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            super.onNext(s);
                            // A null URL loads nothing, so the view keeps whatever it was showing.
                            if(s != null) {
                                // Appends the same edit-image suffix from OssImageUrls that the
                                // publish grid uses.
                                Picasso.with(imageView.getContext()).load(s + OssImageUrls.editServiceImage()).centerCrop().resize(imageSize, imageSize).into(imageView);
                            }
                        }
                    });
        } else {
            Picasso.with(imageView.getContext()).load(new File(image.getPath())).centerCrop().resize(imageSize, imageSize).into(imageView);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            // set when a press retried a failed upload, so the rest of that gesture is swallowed
            boolean consumed = false;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press on a failed tile retries the upload and returns true. The rest of
                    // that gesture is then swallowed, so no click, zoom or bitmap handoff happens.
                    if(uploadState != null && uploadState.state == ImageUploadState.STATE_FAIL) {
                        adapter.startUpload(uploadState, image);
                        consumed = true;
                        return consumed;
                    }
                    // Coordinates are recorded only for presses that are not retries.
                    touchX = event.getX();
                    touchY = event.getY();
                    if(ShopUploadImageViewHolder.this.callback != null) {
                        try {
                            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                            Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
                            if (bitmap != null) {
                                // Scales only when both sides differ from imageSize. A 282x400
                                // bitmap, for example, passes through unscaled.
                                if (bitmap.getWidth() != imageSize && bitmap.getHeight() != imageSize) {
                                    bitmap = ImageUtil.scaleBitmapToMax(bitmap, imageSize);
                                }
                                // The position is read at touch time, so it reflects moves made
                                // since bind.
                                ShopUploadImageViewHolder.this.callback.onItemLongPress(bitmap, getAdapterPosition(), touchX, touchY);
                            }
                        } catch(java.lang.Exception e) {

                        }
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // An up or cancel ends a swallowed gesture and resets the flag, so the next
                    // press starts fresh.
                    if(consumed) {
                        consumed = false;
                        return true;
                    }
                }
                // For normal gestures this is false, which lets the view's click handling run and
                // reach the click listener below.
                return consumed;
            }
        });

        if(showDeleteIcon) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the tile does not shift.
            closeIcon.setVisibility(View.INVISIBLE);
        }
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("honor-image", "remove:position=" + getAdapterPosition());
                // The position is read when the icon is clicked, not captured at bind.
                adapter.removeImage(getAdapterPosition());
            }
        });

        rootView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Unlike the publish grid, zoom opens whatever the file or upload state is.
                openZoom();
            }
        });

        // Repeats the bindProgress overlay logic, so a full bind leaves the overlays and their
        // retry listeners matching the state passed in.
        if(uploadState != null) {
            if(uploadState.state == ImageUploadState.STATE_IN_PROGRESS) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setSwipeRotation((int) (uploadState.progress * 360));
                progressView.setOnClickListener(new EmptyClickListener());
                uploadFailView.setVisibility(View.GONE);
            } else if(uploadState.state == ImageUploadState.STATE_FAIL) {
                uploadFailView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                uploadFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(uploadState, image);
                    }
                });
                uploadFailView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(uploadState, image);
                        }
                        return true;
                    }
                });
            } else {
                progressView.setVisibility(View.GONE);
                uploadFailView.setVisibility(View.GONE);
            }
        } else {
            progressView.setVisibility(View.GONE);
            uploadFailView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the activity from the view through UiUtils.findActivity rather than casting the
     * context, and the result must be a ShopShowPicturesActivity.
     */
    public void openZoom() {
        // No zoom when getAdapterPosition() returns RecyclerView.NO_POSITION.
        if(getAdapterPosition() != RecyclerView.NO_POSITION) {
            ((ShopShowPicturesActivity)UiUtils.findActivity(rootView)).startPhotoZoom(getAdapterPosition());
        }
    }
}

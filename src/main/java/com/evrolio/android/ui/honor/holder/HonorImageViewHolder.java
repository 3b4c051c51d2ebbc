/*
 * Binds one image cell of a three-column grid. It shows the image from a local file or, when that
 * file is absent, from a presigned remote URL; overlays upload progress or a failure marker; and
 * routes touches to retry, long-press editing, deletion or zoom in the hosting activity. bindImage
 * does all of this on each bind, first cancelling the previous bind's remote lookup and Picasso
 * request so a recycled cell cannot receive a stale image. bindProgress repeats only the overlay
 * step, so new upload progress can be shown without reloading the image. Retries and removals go
 * back through the HonorImageAdapter passed in.
 */
package com.evrolio.android.ui.honor.holder;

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
import com.evrolio.android.ui.activity.PublishServiceHonorActivity;
import com.evrolio.android.ui.adapter2.HonorImageAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.ThrottledClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

public class HonorImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Side of the square cell in pixels, fixed at construction.
     */
    private final int itemSize;
    /**
     * Side of the shown image. It is both the Picasso resize target and the size that long-press
     * bitmaps are compared against.
     */
    private final int imageSize;
    private View itemView;
    private ImageView imageView;
    private View deleteContainer;
    private UploadImageProgress loadingView;
    private View uploadFail;
    private View imageContainer;
    /**
     * Replaced on every bind. The touch listener reads this field rather than the argument, so it
     * always uses the most recently bound listener.
     */
    private PublishServiceEditImagesActivity.OnItemLongPressListener editListener;
    /**
     * Where the last qualifying ACTION_DOWN hit the cell, in the cell's own coordinates, handed to
     * the long-press listener.
     */
    private float touchX;
    private float touchY;
    private UploadImage uploadImage;
    /**
     * The pending presigned-URL lookup, kept so the next bind can unsubscribe it.
     */
    private rx.Subscription imageSubscription;

    public HonorImageViewHolder(View itemView) {
        super(itemView);
        // The cell is a third of the screen after 21dp, and the image is 11dp smaller. E.g. a
        // 1080px screen with dpToPx(21f) = 63 and dpToPx(11f) = 33 gives 339px cells and 306px
        // images.
        itemSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(21f))/3;
        imageSize = itemSize - StringUtils2.dpToPx(11f);
        bindViews(itemView);
    }

    /**
     * Fixes the cell at itemSize square and the image container at itemSize minus 11dp, which
     * equals imageSize, so the container matches the resized image.
     */
    private void bindViews(View itemView) {
        this.itemView = itemView;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        deleteContainer = itemView.findViewById(R.id.delete_container);
        loadingView = (UploadImageProgress)itemView.findViewById(R.id.loading_view);
        loadingView.setRadius(StringUtils2.dpToPx(16f));
        uploadFail = itemView.findViewById(R.id.upload_fail);
        imageContainer = itemView.findViewById(R.id.image_container);
        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        layoutParams.width = itemSize - StringUtils2.dpToPx(11f);
        layoutParams.height = itemSize - StringUtils2.dpToPx(11f);
        imageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Updates only the overlay for the current upload state. A null state, or any state other than
     * in progress or failed, hides both overlays.
     */
    public void bindProgress(UploadImage image, final ImageUploadState uploadState, final HonorImageAdapter adapter) {
        if(uploadState != null) {
            // state 1: uploading, state 3: upload failed
            if (uploadState.state == ImageUploadState.STATE_IN_PROGRESS) {
                loadingView.setVisibility(View.VISIBLE);
                // Progress maps to degrees of the ring, e.g. progress 0.25 gives 90 and 1.0 gives
                // 360.
                loadingView.setSwipeRotation((int) (uploadState.progress * 360f));
                // Setting a listener makes the ring clickable, so taps on it are taken by the ring
                // instead of reaching the views under it.
                loadingView.setOnClickListener(new EmptyClickListener());
                uploadFail.setVisibility(View.GONE);
            } else if (uploadState.state == ImageUploadState.STATE_FAIL) {
                uploadFail.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                uploadFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(uploadState, image);
                    }
                });
                // Returning true for every event consumes the whole gesture on the failure marker,
                // so the retry fires as soon as the finger goes down.
                uploadFail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(uploadState, image);
                        }
                        return true;
                    }
                });
            } else {
                loadingView.setVisibility(View.GONE);
                uploadFail.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.GONE);
        }
    }

    public void bindImage(final UploadImage image, final ImageUploadState uploadState, PublishServiceEditImagesActivity.OnItemLongPressListener editListener, boolean isDeleteEditState, final HonorImageAdapter adapter) {
        this.uploadImage = image;
        this.editListener = editListener;
        // Drop any remote load still pending for the previously bound image.
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
            imageSubscription = null;
        }
        Picasso.with(imageView.getContext()).cancelRequest(imageView);

        if (StringUtils2.isEmpty(image.getPath()) || !new File(image.getPath()).exists()) {
            // no local file: load the remote image by its object key
            imageSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    // The presign call runs inside the observable's subscribe, so the thread it
                    // runs on is the one chosen by IoMainTransformer. Only onNext is emitted.
                    subscriber.onNext(OssManager.getInstance().presignPublicUrl(image.getObjectKey()));
                }
            }).compose(new IoMainTransformer())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onNext(String url) {
                            super.onNext(url);
                            // A null URL loads nothing new into the cell. The suffix from
                            // OssImageUrls.serviceHonorImage() is appended to the presigned URL
                            // before loading.
                            if (url != null) {
                                Picasso.with(HonorImageViewHolder.this.imageView.getContext())
                                        .load(url + OssImageUrls.serviceHonorImage())
                                        .centerCrop()
                                        .resize(imageSize, imageSize)
                                        .into(imageView);
                            }
                        }
                    });

        } else {
            // Both branches center-crop to an imageSize square, so local and remote images look
            // alike in the grid.
            Picasso.with(imageView.getContext())
                    .load(new File(image.getPath()))
                    .centerCrop()
                    .resize(imageSize, imageSize)
                    .into(imageView);
        }

        // A new listener is created per bind, so the pressed flag starts false for each bound
        // image. Outside the failed state it reports the press to the long-press listener and
        // returns false, letting the click that opens the zoom still run. In the failed state it
        // retries on ACTION_DOWN and consumes the gesture until ACTION_UP or ACTION_CANCEL.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            boolean pressed = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(uploadState == null || uploadState.state != ImageUploadState.STATE_FAIL) {
                        touchX = event.getX();
                        touchY = event.getY();
                        // The press is reported on ACTION_DOWN itself, with the bitmap currently
                        // shown and the adapter position at that moment.
                        if (HonorImageViewHolder.this.editListener != null) {
                            try {
                                // Any exception here, such as a drawable that is not a
                                // BitmapDrawable, is caught, and the press is then not reported.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = bitmapDrawable == null ? null : bitmapDrawable.getBitmap();
                                if(bitmap != null) {
                                    Bitmap drawBitmap = bitmap;
                                    // The bitmap is rescaled only when neither side equals
                                    // imageSize. E.g. with imageSize 306, a 306x200 bitmap passes
                                    // unchanged while a 612x612 one is scaled.
                                    if(bitmap.getWidth() != imageSize && bitmap.getHeight() != imageSize) {
                                        drawBitmap = ImageUtil.scaleBitmapToMax(bitmap, imageSize);
                                    }
                                    HonorImageViewHolder.this.editListener.onItemLongPress(drawBitmap, getAdapterPosition(), touchX, touchY);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        adapter.startUpload(uploadState, image);
                        pressed = true;
                    }
                } else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(pressed) {
                        pressed = false;
                        return true;
                    }
                }
                return pressed;
            }
        });

        // INVISIBLE rather than GONE keeps the delete badge's space in the layout when not
        // editing.
        if(isDeleteEditState) {
            deleteContainer.setVisibility(View.VISIBLE);
        } else {
            deleteContainer.setVisibility(View.INVISIBLE);
        }

        deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("honor-image", "remove:position=" + getAdapterPosition());
                // getAdapterPosition() is read when tapped, not when bound.
                adapter.removeImage(getAdapterPosition());
            }
        });

        // Reached only for gestures the touch listener did not consume, so a cell in the failed
        // state retries instead of opening the zoom.
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openZoom();
            }
        });

        // Same overlay rules as bindProgress, applied here so a freshly bound cell reflects its
        // state without a separate call.
        if(uploadState != null) {
            // state 1: uploading, state 3: upload failed
            if (uploadState.state == ImageUploadState.STATE_IN_PROGRESS) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setSwipeRotation((int) (uploadState.progress * 360f));
                loadingView.setOnClickListener(new EmptyClickListener());
                uploadFail.setVisibility(View.GONE);
            } else if (uploadState.state == ImageUploadState.STATE_FAIL) {
                uploadFail.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                uploadFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(uploadState, image);
                    }
                });
                uploadFail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(uploadState, image);
                        }
                        return true;
                    }
                });
            } else {
                loadingView.setVisibility(View.GONE);
                uploadFail.setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            uploadFail.setVisibility(View.GONE);
        }
    }

    public void openZoom() {
        // Taps landing while getAdapterPosition() is NO_POSITION do nothing. The host must be
        // PublishServiceHonorActivity or the cast fails.
        if(getAdapterPosition() != RecyclerView.NO_POSITION) {
            PublishServiceHonorActivity activity = (PublishServiceHonorActivity)UiUtils.findActivity(itemView);
            activity.startPhotoZoom(getAdapterPosition());
        }
    }
}

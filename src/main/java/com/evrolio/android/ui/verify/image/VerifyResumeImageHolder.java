/*
 * Draws one image cell of the four-column resume grid, with a delete button and an upload-state
 * overlay. bindImage sets up the whole cell. It records the item in boundImage, loads the
 * thumbnail from the local file or else from a presigned remote url fetched through an Rx chain,
 * shows the delete button and draws the overlay. updateState redraws only the overlay and its
 * handlers when the upload state changes. Retry, preview and removal are delegated to the
 * VerifyResumeAdapter passed in, using the holder's position read at tap time.
 */
package com.evrolio.android.ui.verify.image;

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
import com.evrolio.android.ui.adapter2.VerifyResumeAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class VerifyResumeImageHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private View deleteButton;
    private UploadImageProgress progress;
    private View failView;
    private View imageContainer;
    private View stateContainer;
    /** The item this holder was last bound to, so a late remote url for an earlier item is dropped. */
    private UploadImage boundImage;
    /**
     * cellSize uses the same four-column formula as VerifyResumeAddHolder, and imageSize equals
     * that holder's add-view size, so image cells and the add tile match.
     */
    private final int cellSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(21.0F)) / 4;
    private final int imageSize = cellSize - StringUtils2.dpToPx(19.0F);

    public VerifyResumeImageHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        // The item is 3 dp shorter than it is wide; e.g. at 1080 px and density 3, cellSize 254
        // gives a 254 by 245 px item and a 197 px image container.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize - StringUtils2.dpToPx(3.0F)));
        image = (ImageView) itemView.findViewById(R.id.uploaded_image);
        deleteButton = itemView.findViewById(R.id.upload_delete);
        progress = (UploadImageProgress) itemView.findViewById(R.id.upload_progress);
        failView = itemView.findViewById(R.id.upload_fail1);
        imageContainer = itemView.findViewById(R.id.uploaded_image_container);
        stateContainer = itemView.findViewById(R.id.upload_state_container);
        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        imageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Binds uploadImage and an optional state to this cell. A null state is drawn like any state
     * other than uploading or failed: the overlay is hidden and tapping previews.
     */
    public void bindImage(final UploadImage uploadImage, final ImageUploadState state, final VerifyResumeAdapter adapter) {
        // boundImage must be set before the remote load starts, because the callback below
        // compares against it to drop urls for items this holder no longer shows.
        boundImage = uploadImage;
        // A non-empty path to an existing file is decoded locally; in every other case, the
        // placeholder stays up until the remote url arrives.
        if (!StringUtils2.isEmpty(uploadImage.getPath()) && new File(uploadImage.getPath()).exists()) {
            Picasso.with(image.getContext())
                    .load(new File(uploadImage.getPath()))
                    .centerCrop()
                    .resize(imageSize, imageSize)
                    .into(image);
        } else {
            image.setImageResource(R.drawable.small_default_image);
            // no local file, resolve the remote url off the main thread
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The key that is signed is the item's object key with the suffix from
                    // OssImageUrls.verifyResumeSmallImage appended.
                    subscriber.onNext(OssManager.getInstance().presignPrivateUrl(uploadImage.getObjectKey() + OssImageUrls.verifyResumeSmallImage()));
                }
            }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    loadImage(((String) o));
                }

                public void loadImage(String o) {
                    super.onNext(o);
                    // A null url, or a holder rebound to another item meanwhile, keeps the
                    // placeholder instead of drawing the wrong thumbnail.
                    if (o != null && boundImage == uploadImage) {
                        Picasso.with(image.getContext())
                                .load(o)
                                .centerCrop()
                                .resize(imageSize, imageSize)
                                .placeholder(R.drawable.small_default_image)
                                .into(image);
                    }
                }
            });
        }
        // Making the delete button visible on every bind means a recycled holder shows it whatever
        // its earlier item did.
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is called at tap time, not captured at bind, so the value matches this
                // holder when clicked.
                Logger.debug("honor-image", "remove:position=" + getAdapterPosition());
                adapter.removeImage(getAdapterPosition());
            }
        });
        if (state != null) {
            // 1: uploading, 3: upload failed
            if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                stateContainer.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                // The sweep is 360 times the progress; e.g. 0.5 gives a 180-degree ring.
                progress.setSwipeRotation((int) (360 * state.progress));
                progress.setOnClickListener(new EmptyClickListener());
                failView.setVisibility(View.GONE);
                // Preview is switched off while an upload runs, and likewise on failure below.
                image.setOnClickListener(null);
            } else if (state.state == ImageUploadState.STATE_FAIL) {
                stateContainer.setVisibility(View.VISIBLE);
                failView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(state, uploadImage);
                    }
                });
                // Returning true consumes the gesture, so the retry runs once, on ACTION_DOWN, and
                // not a second time through the click listener.
                failView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(state, uploadImage);
                        }
                        return true;
                    }
                });
                image.setOnClickListener(null);
            } else {
                stateContainer.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                // Only a finished or untracked image can be previewed, at the position the holder
                // has when tapped.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.previewImage(getAdapterPosition());
                    }
                });
            }
        } else {
            stateContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.previewImage(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Redraws only the overlay for a new state; it neither reloads the thumbnail nor touches the
     * delete button or boundImage. The parameter named image shadows the ImageView field, which is
     * why the field is reached through VerifyResumeImageHolder.this.
     */
    public void updateState(final UploadImage image, final ImageUploadState state, final VerifyResumeAdapter adapter) {
        if (state != null) {
            if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                stateContainer.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                progress.setSwipeRotation((int) (360 * state.progress));
                progress.setOnClickListener(new EmptyClickListener());
                failView.setVisibility(View.GONE);
                VerifyResumeImageHolder.this.image.setOnClickListener(null);
            } else if (state.state == ImageUploadState.STATE_FAIL) {
                stateContainer.setVisibility(View.VISIBLE);
                failView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry passes the state and upload image that were given to this call,
                        // not those of the last bindImage.
                        adapter.startUpload(state, image);
                    }
                });
                failView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(state, image);
                        }
                        return true;
                    }
                });
                VerifyResumeImageHolder.this.image.setOnClickListener(null);
            } else {
                stateContainer.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                VerifyResumeImageHolder.this.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.previewImage(getAdapterPosition());
                    }
                });
            }
        } else {
            // With no state tracked, the image is shown as uploaded and a tap previews it.
            stateContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            VerifyResumeImageHolder.this.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.previewImage(getAdapterPosition());
                }
            });
        }
    }
}

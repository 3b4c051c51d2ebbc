/*
 * Draws one uploaded-image cell of the three-column third-party grid: a thumbnail, a note field, a
 * delete button and an upload-state overlay. bind fills the whole cell from a VerifyThirdPartData.
 * It swaps the note's text watcher, loads the thumbnail from the local file or else from a
 * presigned remote url fetched through an Rx chain, and then draws the overlay. updateState
 * redraws only the overlay and its click handlers, so progress changes do not reload the image.
 * Retry, preview and removal are delegated to the VerifyThirdPartAdapter passed in, and
 * thirdPartData lets a late remote url for an earlier item be ignored.
 */
package com.evrolio.android.ui.verify.image;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageUploadState;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.model.VerifyThirdPartData;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.adapter2.VerifyThirdPartAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.widget.UploadImageProgress;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class ThirdPartImageHolder extends RecyclerView.ViewHolder {

    private View imageContainer;
    private View stateContainer;
    private UploadImageProgress progress;
    private View failView;
    private ImageView image;
    private EditText noteEdit;
    private ImageView deleteButton;

    /**
     * gridSize uses the same formula as ThirdPartAddHolder's cell, so image cells and the add tile
     * line up; thumbSize is the square size thumbnails are resized to, matching that tile's add
     * view.
     */
    private int gridSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(21.0F)) / 3;
    private int thumbSize = gridSize - StringUtils2.dpToPx(11.0F);

    private TextWatcher noteWatcher;
    /**
     * The item last passed to bind; the asynchronous url callback compares against it by reference
     * to tell whether this holder has since been rebound.
     */
    private VerifyThirdPartData thirdPartData;

    public ThirdPartImageHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        imageContainer = itemView.findViewById(R.id.uploaded_image_container);
        stateContainer = itemView.findViewById(R.id.upload_state_container);
        progress = (UploadImageProgress) itemView.findViewById(R.id.upload_progress);
        failView = itemView.findViewById(R.id.upload_fail1);
        image = (ImageView) itemView.findViewById(R.id.uploaded_image);
        noteEdit = (EditText) itemView.findViewById(R.id.uploaded_image_note);
        deleteButton = (ImageView) itemView.findViewById(R.id.upload_delete);

        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        // The image container is 7 dp smaller than the cell, while the overlay and note field are
        // 11 dp smaller, so the overlay sits inset within the image frame; the note keeps its
        // layout height.
        layoutParams.width = gridSize - StringUtils2.dpToPx(7.0F);
        layoutParams.height = gridSize - StringUtils2.dpToPx(7.0F);
        imageContainer.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = stateContainer.getLayoutParams();
        layoutParams2.width = gridSize - StringUtils2.dpToPx(11.0F);
        layoutParams2.height = gridSize - StringUtils2.dpToPx(11.0F);
        stateContainer.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = noteEdit.getLayoutParams();
        layoutParams3.width = gridSize - StringUtils2.dpToPx(11.0F);
        noteEdit.setLayoutParams(layoutParams3);

    }

    /**
     * Redraws the overlay for state without touching the thumbnail or note. While uploading, it
     * shows the progress ring and turns off preview. On failure, it shows the fail view, which
     * restarts the upload through the adapter, and turns off preview. Any other state, or a null
     * state, hides the overlay and makes a tap on the image open the adapter's preview.
     */
    public void updateState(final UploadImage image, final ImageUploadState state, final VerifyThirdPartAdapter adapter) {
        if (state != null) {
            // 1: uploading, 3: upload failed
            if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                stateContainer.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                // The ring's sweep is 360 times the progress, cast to int; e.g. a progress of 0.25
                // gives 90 degrees.
                progress.setSwipeRotation((int) (360 * state.progress));
                progress.setOnClickListener(new EmptyClickListener());
                failView.setVisibility(View.GONE);
                // The parameter named image shadows the ImageView field, so the field has to be
                // reached through the outer instance.
                ThirdPartImageHolder.this.image.setOnClickListener(null);
            } else if (state.state == ImageUploadState.STATE_FAIL) {
                stateContainer.setVisibility(View.VISIBLE);
                failView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(state, image);
                    }
                });
                // This listener retries on ACTION_DOWN and returns true, consuming the gesture. A
                // consumed touch never reaches the view's own click handling, so a normal tap
                // retries once, on finger down, and not again through the click listener.
                failView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(state, image);
                        }
                        return true;
                    }
                });
                ThirdPartImageHolder.this.image.setOnClickListener(null);
            } else {
                stateContainer.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                ThirdPartImageHolder.this.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured, so the preview
                        // opens whatever position this holder holds when tapped.
                        adapter.previewImage(getAdapterPosition());
                    }
                });
            }
        } else {
            stateContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            ThirdPartImageHolder.this.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.previewImage(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Fully binds data to this cell. A null state is drawn like a finished upload: the overlay is
     * hidden and tapping previews.
     */
    public void bind(final VerifyThirdPartData data, final ImageUploadState state, final VerifyThirdPartAdapter adapter, final int position) {
        // The old watcher has to come off before setText; otherwise, loading the new item's note
        // would fire the previous watcher and write this text into the previous item's data.
        noteEdit.removeTextChangedListener(noteWatcher);
        thirdPartData = data;
        noteEdit.setText(data.getNote());
        // A new LengthLimitWatcher with a limit of 30 is built on each bind so that it captures
        // this data; after the parent's handling, every edit is copied into the item's note.
        noteWatcher = new LengthLimitWatcher(30) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                data.setNote(s.toString());
            }
        };
        noteEdit.addTextChangedListener(noteWatcher);
        // A non-empty path to an existing file is decoded locally, centre-cropped to thumbSize. In
        // every other case, the placeholder is shown until the remote url arrives.
        if (!StringUtils2.isEmpty(data.getUploadImage().getPath()) && new File(data.getUploadImage().getPath()).exists()) {
            Picasso.with(image.getContext())
                    .load(new File(data.getUploadImage().getPath()))
                    .centerCrop()
                    .resize(thumbSize, thumbSize)
                    .into(image);
        } else {
            image.setImageResource(R.drawable.small_default_image);
            // no local file, resolve the remote url off the main thread
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The key that is signed is the item's object key with the suffix from
                    // OssImageUrls.verifyThirdPartSmallImage appended.
                    subscriber.onNext(OssManager.getInstance().presignPrivateUrl(data.getUploadImage().getObjectKey() + OssImageUrls.verifyThirdPartSmallImage()));
                }
            }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    // The cast relies on the Observable above emitting only the String url.
                    loadImage(((String) o));
                }

                public void loadImage(String o) {
                    // A null url keeps the placeholder, and so does a holder rebound to another item.
                    super.onNext(o);
                    if (o != null && thirdPartData == data) {
                        // The placeholder is set again so that Picasso keeps showing it while the
                        // remote thumbnail downloads.
                        Picasso.with(image.getContext())
                                .load(o)
                                .centerCrop()
                                .resize(thumbSize, thumbSize)
                                .placeholder(R.drawable.small_default_image)
                                .into(image);
                    }
                }
            });
        }

        // Removal goes through the adapter, which owns the list; the holder only reports its
        // position.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() runs at tap time, not at bind, so it reflects this holder when clicked.
                adapter.removeItem(getAdapterPosition());
            }
        });

        // This overlay logic matches updateState, except that retry reads the upload image from
        // data, so a full bind and a state-only update leave the cell looking the same.
        if (state != null) {
            if (state.state == ImageUploadState.STATE_IN_PROGRESS) {
                stateContainer.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                progress.setSwipeRotation((int) (360 * state.progress));
                progress.setOnClickListener(new EmptyClickListener());
                failView.setVisibility(View.GONE);
                // With an upload running, tapping the image does nothing, so a half-uploaded image
                // cannot be previewed.
                image.setOnClickListener(null);
            } else if (state.state == ImageUploadState.STATE_FAIL) {
                stateContainer.setVisibility(View.VISIBLE);
                failView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // Retry reuses the same state object together with this item's upload image, so
                // the adapter can restart the tracking it already holds for this cell.
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startUpload(state, data.getUploadImage());
                    }
                });
                failView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            adapter.startUpload(state, data.getUploadImage());
                        }
                        return true;
                    }
                });
                image.setOnClickListener(null);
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
        } else {
            // With no state tracked, the image is treated as uploaded: the overlay stays hidden
            // and a tap previews it.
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
}

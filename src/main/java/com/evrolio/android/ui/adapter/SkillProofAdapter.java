/*
 * Shows local images and videos as a grid of square thumbnails from which the user can tick up to
 * maxCount items, reporting each change of the selection to a SelectionListener. getView creates
 * or recycles a cell and bindView fills it: Picasso loads the thumbnail, the check box is set from
 * selectedProofs, and the listeners handle preview and selection. Every tap is first passed to the
 * hosting activity's checkAndHideDirsList, and when that returns true the tap does nothing else.
 * Tapping a cell opens a preview dialog for an image or VideoActivity for a video.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.network.image.VideoIdRequestHandler;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.ui.activity.VideoActivity;
import com.evrolio.android.ui.activity.ChooseSkillProofsActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class SkillProofAdapter extends BaseAdapter {

    /**
     * Upper bound on selectedProofs.size(); a tick that would go past it is reverted.
     */
    private int maxCount;

    private ChooseSkillProofsActivity activity;

    /**
     * Keeps proofs in the order they were ticked; this same set object is what the listener
     * receives on every change.
     */
    private LinkedHashSet<SkillProof> selectedProofs = new LinkedHashSet<>();

    /**
     * Held by reference from setProofs; positions index straight into it.
     */
    private List<SkillProof> skillProofs;

    private ChooseSkillProofsActivity.SelectionListener listener;

    public SkillProofAdapter(int maxCount, ChooseSkillProofsActivity activity) {
        this.maxCount = maxCount;
        this.activity = activity;
    }

    private Dialog createPreviewDialog(Context context, final SkillProof skillProof) {
        // Builds the dialog but does not show it; the caller calls show().
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_publish_service_image);
        UiUtils.setupTransparentDialog(dialog);
        final ImageView view = (ImageView) dialog.findViewById(R.id.image_view);
        if (skillProof.isImage()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight without allocating pixels, which
            // gives the sizes the scale is computed from.
            options.inJustDecodeBounds = true;
            long time = System.currentTimeMillis();
            BitmapFactory.decodeFile(skillProof.getPath(), options);
            Logger.debug("decode_time", String.valueOf(System.currentTimeMillis() - time));
            float width = 1.0f * StringUtils2.getScreenWidth() / options.outWidth;
            float height = 1.0f * StringUtils2.getScreenHeight() / options.outHeight;
            // The smaller ratio makes the whole image fit the screen; for example a 4320x2880
            // image on a 1080x1920 screen gives min(0.25, 0.67) = 0.25.
            final float scale = Math.min(width, height);
            // decode the scaled bitmap off the main thread, then show it on the main thread
            rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(rx.Subscriber<? super Bitmap> subscriber) {
                    options.inJustDecodeBounds = false;
                    // 1 / 0.25 gives inSampleSize 4, so the decoder returns a bitmap a quarter of
                    // the width and height; a scale above 1 gives 0, which BitmapFactory treats as
                    // 1.
                    options.inSampleSize = (int) (1.0f / scale);
                    Bitmap bitmap = BitmapFactory.decodeFile(skillProof.getPath(), options);
                    // The EXIF rotation is applied after decoding so that photos taken sideways
                    // display upright.
                    int rotation = ImageUtil.readExifRotation(skillProof.getPath());
                    if (rotation != 0) {
                        bitmap = ImageUtil.rotate(bitmap, rotation);
                    }
                    subscriber.onNext(bitmap);
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                }
            });
        } else {
            // A video gets a frame thumbnail synchronously on the calling thread instead of the
            // background decode used for images.
            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(skillProof.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            view.setImageBitmap(videoThumbnail);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    private void bindView(final ViewHolder holder, int position, View convertView, final View parent) {
        final SkillProof skillProof = skillProofs.get(position);
        // Detached so the setChecked calls below do not fire the previous row's listener and
        // change selectedProofs while a recycled view is being bound.
        holder.checkBox.setOnCheckedChangeListener(null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap that checkAndHideDirsList does not consume, and that ClickThrottle
                // allows, opens a preview.
                if (!activity.checkAndHideDirsList()) {
                    if (ClickThrottle.isClickAllowed()) {
                        if (skillProof.isImage()) {
                            createPreviewDialog(v.getContext(), skillProof).show();
                        } else {
                            VideoActivity.start(v.getContext(), skillProof.getPath());
                        }
                    }
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });
        // Images are loaded straight from the file; videos through the URI built by
        // VideoIdRequestHandler.buildVideoUri from the proof id. Both are centre-cropped to 100dp
        // squares.
        if (skillProof.isImage()) {
            com.squareup.picasso.Picasso.with(parent.getContext()).load(new File(skillProof.getPath())).centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100)).into(holder.thumbnail);
        } else {
            com.squareup.picasso.Picasso.with(parent.getContext()).load(Uri.parse(VideoIdRequestHandler.buildVideoUri(skillProof.getId(), 1))).centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100)).into(holder.thumbnail);
        }
        holder.checkBox.setChecked(false);
        // A proof counts as ticked when any selected proof has the same path, so the box stays
        // correct after setProofs supplies new objects.
        Iterator<SkillProof> iterator = selectedProofs.iterator();
        while (iterator.hasNext()) {
            SkillProof proof = iterator.next();
            if (proof.getPath().equals(skillProof.getPath())) {
                holder.checkBox.setChecked(true);
                break;
            }
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A consumed tap is undone: the listener is removed while toggling back so the
                // revert does not re-enter this method, then reattached.
                if (activity.checkAndHideDirsList()) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.toggle();
                    buttonView.setOnCheckedChangeListener(this);
                } else {
                    if (isChecked) {
                        if (!skillProof.isImage()) {
                            // 50 * 1024 * 1024 = 52,428,800; a video with a larger size shows a
                            // toast and is unticked.
                            if (skillProof.getSize() > 50 * 1024 * 1024) {
                                UiUtils.showToast(buttonView.getContext(), "视频大小不能超过50M");
                                // setChecked(false) fires this listener again with isChecked
                                // false; in the unchecked branch the remove finds nothing to
                                // remove, yet the listener is still notified.
                                buttonView.setChecked(false);
                                return;
                            }
                        }
                        // At the limit the tick is reverted; for example with maxCount 9 and 9
                        // proofs already selected, a tenth is refused.
                        if (selectedProofs.size() >= maxCount) {
                            buttonView.setChecked(false);
                        } else {
                            // Added at the end of the insertion order; an equal proof already in
                            // the set is not added twice.
                            selectedProofs.add(skillProof);
                            if (listener != null) {
                                listener.onSelectedProofsChanged(selectedProofs);
                            }
                        }
                    } else {
                        selectedProofs.remove(skillProof);
                        if (listener != null) {
                            listener.onSelectedProofsChanged(selectedProofs);
                        }
                    }
                }
            }
        });
    }

    /**
     * May be left null; each selection change checks for null before calling it.
     */
    public void setSelectionListener(ChooseSkillProofsActivity.SelectionListener listener) {
        this.listener = listener;
    }

    public void setProofs(List<SkillProof> proofs) {
        this.skillProofs = proofs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(skillProofs);
    }

    @Override
    public Object getItem(int position) {
        return skillProofs == null ? null : skillProofs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images_grid_view_item, parent, false);
            // Same square cell size as in ServiceVideoAdapter: the screen width minus 10dp,
            // divided into four columns.
            int width = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(params);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.container = convertView.findViewById(R.id.checkbox_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position, convertView, parent);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView thumbnail;
        private CheckBox checkBox;
        private View container;
    }

}

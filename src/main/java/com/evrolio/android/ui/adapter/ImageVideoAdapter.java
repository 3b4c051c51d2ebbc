/*
 * A grid adapter over images and videos, each cell with a checkbox, that keeps chosen items in an
 * insertion-ordered set capped at maxCount. A video whose size exceeds maxVideoSize cannot be
 * checked. Tapping an image opens a full-screen preview decoded off the main thread, while tapping
 * a video starts VideoActivity with its path. setItems strips excludedItems from the list it
 * receives before redrawing. Every tap and check first consults the activity's
 * checkAndHideDirsList, consuming the tap or reverting the check when it returns true.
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

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.network.image.VideoIdRequestHandler;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.ui.activity.VideoActivity;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

public class ImageVideoAdapter extends BaseAdapter {

    private ChooseImageAndVideoActivity activity;
    /**
     * Cap on the selection size, checked before adding.
     */
    private int maxCount = 0;
    private List<ImageOrVideo> items;
    /**
     * Insertion-ordered selection, passed whole to selectCallback after every add or remove.
     */
    private LinkedHashSet<ImageOrVideo> selected = new LinkedHashSet<>();

    private ChooseImageAndVideoActivity.OnImagesSelectedListener selectCallback;
    /**
     * The limit is compared with a video's getSize() when it is checked; images are not compared
     * against it.
     */
    private final int maxVideoSize;
    //已经排除在外的选项
    private List<ImageOrVideo> excludedItems;

    /**
     * excludedItems is kept by reference and applied each time setItems runs.
     */
    public ImageVideoAdapter(int maxCount, ChooseImageAndVideoActivity activity, int maxVideoSize, List<ImageOrVideo> excludedItems) {
        this.maxCount = maxCount;
        this.activity = activity;
        this.maxVideoSize = maxVideoSize;
        this.excludedItems = excludedItems;
    }

    /**
     * Builds the preview without showing it. An image gets a bounds-only decode, then a sampled
     * decode sized to the screen on an io thread; any other item gets a MINI_KIND thumbnail.
     */
    private Dialog showPreviewDialog(Context context, final ImageOrVideo imageOrVideo) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_publish_service_image);
        UiUtils.setFullScreenDialog(dialog);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);
        if (imageOrVideo.isImage()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            long nanoTime = System.currentTimeMillis();
            BitmapFactory.decodeFile(imageOrVideo.getPath(), options);
            Logger.debug("decode_time", String.valueOf(System.currentTimeMillis() - nanoTime));
            // The smaller ratio fits both axes: a 3000x4000 image on a 1080x1920 screen gives
            // min(0.36, 0.48) = 0.36, and 1 / 0.36 truncates to a sample size of 2.
            final float scale = Math.min(1.0f * StringUtils2.getScreenWidth() / options.outWidth, 1.0f * StringUtils2.getScreenHeight() / options.outHeight);
            rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(rx.Subscriber<? super Bitmap> subscriber) {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = (int) (1.0f / scale);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageOrVideo.getPath(), options);
                    // The EXIF rotation is applied to the decoded bitmap before it is delivered on
                    // the main thread.
                    int degree = ImageUtil.readExifRotation(imageOrVideo.getPath());
                    if (degree != 0) {
                        bitmap = ImageUtil.rotate(bitmap, degree);
                    }
                    subscriber.onNext(bitmap);
                }
            })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            showBitmap((Bitmap) o);
                        }

                        public void showBitmap(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        } else {
            imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(imageOrVideo.getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    private void bindView(final MediaHolder holder, int position, View convertView, final View parent) {
        final ImageOrVideo imageOrVideo = items.get(position);
        // Cleared first so that restoring the check state of a recycled cell cannot fire the
        // listener left from its previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.checkAndHideDirsList()) {
                    if (ClickThrottle.isClickAllowed()) {
                        // Images open the preview dialog and videos start VideoActivity with the
                        // file path; both require checkAndHideDirsList to be false and
                        // ClickThrottle to allow the click.
                        if (imageOrVideo.isImage()) {
                            showPreviewDialog(v.getContext(), imageOrVideo).show();
                        } else {
                            VideoActivity.start(v.getContext(), imageOrVideo.getPath());
                        }
                    }
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Container taps go through the checkbox's own click path and reach the same
                // listener.
                holder.checkBox.performClick();
            }
        });
        // Images load from the file, and videos load a MINI_KIND thumbnail through a URI built
        // from the media id by VideoIdRequestHandler; both are center-cropped to a 100dp square.
        if (imageOrVideo.isImage()) {
            Picasso.with(parent.getContext())
                    .load(new File(imageOrVideo.getPath()))
                    .centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100))
                    .into(holder.imageView);
        } else {
            Picasso.with(parent.getContext())
                .load(Uri.parse(VideoIdRequestHandler.buildVideoUri(imageOrVideo.getId(), MediaStore.Images.Thumbnails.MINI_KIND)))
                .centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100))
                .into(holder.imageView);
        }
        holder.checkBox.setChecked(false);
        // Check state is restored by comparing paths, so a selected entry marks this cell whenever
        // its path matches, whichever instance it is.
        for (final ImageOrVideo item : selected) {
            if (item.getPath().equals(imageOrVideo.getPath())) {
                holder.checkBox.setChecked(true);
                break;
            }
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A true result only reverts the click; toggle does not re-enter this listener.
                if (activity.checkAndHideDirsList()) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.toggle();
                    buttonView.setOnCheckedChangeListener(this);
                } else if (isChecked) {
                    // The size limit applies only to videos: one larger than maxVideoSize shows a
                    // toast and is unchecked without touching the set. With maxVideoSize 100 and
                    // getSize 150, the box springs back.
                    if (!imageOrVideo.isImage()&&imageOrVideo.getSize()>maxVideoSize){
                        UiUtils.showToast(buttonView.getContext(), "视频大小不能超过50M");
                        buttonView.setChecked(false);
                    }else if (selected.size() >= maxCount) {
                        buttonView.setChecked(false);
                    }else{
                        selected.add(imageOrVideo);
                        if (selectCallback != null) {
                            selectCallback.onImagesSelected(selected);
                        }
                    }
                } else {
                    // Removal relies on the set's equality for ImageOrVideo, while restoring check
                    // marks compares paths.
                    selected.remove(imageOrVideo);
                    if (selectCallback != null) {
                        selectCallback.onImagesSelected(selected);
                    }
                }
            }
        });
    }

    public void setSelectCallback(ChooseImageAndVideoActivity.OnImagesSelectedListener selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Keeps the given list itself and removes each excluded item from it, so the caller's list
     * changes too; each remove takes out the first equal element.
     */
    public void setItems(List<ImageOrVideo> items) {
        this.items = items;
        if(!ListUtils.isEmpty(excludedItems)) {
            for (ImageOrVideo item : excludedItems) {
                this.items.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.get(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images_grid_view_item, parent, false);
            // The cell side is a quarter of the screen width less 10dp, rounded down by integer
            // division, giving four square cells per row.
            int itemSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            holder = new MediaHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.container = convertView.findViewById(R.id.checkbox_container);
            convertView.setTag(holder);
        } else {
            // A recycled cell takes its holder from the tag; bindView replaces the listeners,
            // image and check state every time.
            holder = (MediaHolder) convertView.getTag();
        }
        bindView(holder, position, convertView, parent);
        return convertView;
    }

    /**
     * Views of one cell, found once at inflation and reused through the view tag.
     */
    private static class MediaHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private View container;
    }

}

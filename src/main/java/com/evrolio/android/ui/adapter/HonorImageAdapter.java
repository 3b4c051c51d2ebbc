/*
 * Shows image file paths as square grid cells, each with a checkbox, and keeps the chosen paths in
 * an insertion-ordered set that setSelected can share with the caller. Checking a box adds its
 * path unless maxCount paths are already chosen, unchecking removes it, and each change is
 * reported to selectCallback. Tapping a cell opens a full-screen preview whose bitmap is decoded
 * and rotated on an io thread and then shown on the main thread. Every tap and check first
 * consults the activity's checkAndHideDirsList; when that returns true, the tap is consumed or the
 * check is reverted.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.ChooseHonorActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 选择荣誉用的adapter
 */

public class HonorImageAdapter extends BaseAdapter {

    /**
     * Image file paths, one per cell in list order.
     */
    private List<String> images;
    /**
     * Upper bound on the number of selected paths, enforced when a box is checked.
     */
    private int maxCount = 0;
    private ChooseHonorActivity activity;
    /**
     * Insertion order is the order the paths were picked; setSelected replaces this set with the
     * caller's, which the checkbox listener then changes directly.
     */
    private LinkedHashSet<String> selected = new LinkedHashSet<>();

    private ChooseHonorActivity.ImageSelectionListener selectCallback;

    public HonorImageAdapter(ChooseHonorActivity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    /**
     * Builds the preview without showing it: it first decodes only the bounds, then picks a sample
     * size so the decoded image is roughly screen-sized.
     */
    private Dialog showPreviewDialog(Context context, final String path) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_publish_service_image);
        UiUtils.setFullScreenDialog(dialog);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the elapsed
        // milliseconds are logged.
        options.inJustDecodeBounds = true;
        long nanoTime = System.currentTimeMillis();
        BitmapFactory.decodeFile(path, options);
        Logger.debug("decode_time", String.valueOf(System.currentTimeMillis() - nanoTime));
        // The smaller of the two screen-to-image ratios fits both dimensions: a 4000x3000 image on
        // a 1080x1920 screen gives min(0.27, 0.64) = 0.27.
        final float scale = Math.min(1.0f * StringUtils2.getScreenWidth() / options.outWidth, 1.0f * StringUtils2.getScreenHeight() / options.outHeight);
        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                options.inJustDecodeBounds = false;
                // In that example 1 / 0.27 truncates to 3. An image smaller than the screen gives
                // a ratio above 1 and a sample size of 0, which the decoder treats as full size.
                options.inSampleSize = (int) (1.0f / scale);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // The EXIF rotation is applied after decoding, so the preview follows the
                // orientation recorded in the file.
                int degree = ImageUtil.readExifRotation(path);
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
        // Dismissal passes through ClickThrottle, just as opening the preview does.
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

    private void bindView(final ImageHolder holder, int position, View convertView, final View parent) {
        final String path = images.get(position);
        // The listener is cleared before the restored check state is set, so recycling a cell does
        // not run the previous path's listener and alter the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when checkAndHideDirsList returns false and ClickThrottle
                // allows the click.
                if (!activity.checkAndHideDirsList()) {
                    if (ClickThrottle.isClickAllowed()) {
                        showPreviewDialog(v.getContext(), path).show();
                    }
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the container go through the checkbox's own click handling, so they
                // reach the same listener as taps on the box.
                holder.checkBox.performClick();
            }
        });
        // The thumbnail is decoded from the file and center-cropped to a 100dp square.
        Picasso.with(parent.getContext())
                .load(new File(path))
                .centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100))
                .into(holder.imageView);
        // Reset first, then checked only if the path is in the selected set; null entries in the
        // set are skipped.
        holder.checkBox.setChecked(false);
        for (final String media : selected) {
            if (media != null && path.equals(media)) {
                holder.checkBox.setChecked(true);
                break;
            }
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checkAndHideDirsList returns true, the click is only reverted; the listener
                // is detached around toggle so it does not run again.
                if (activity.checkAndHideDirsList()) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.toggle();
                    buttonView.setOnCheckedChangeListener(this);
                } else if (isChecked) {
                    // At the limit the box is unchecked again and the set and callback are left
                    // alone; with maxCount 9 and nine paths chosen, a tenth check is undone.
                    if (selected.size() >= maxCount) {
                        buttonView.setChecked(false);
                    } else {
                        selected.add(path);
                        if (selectCallback != null) {
                            selectCallback.onSelectedImagesChanged(selected);
                        }
                    }
                } else {
                    selected.remove(path);
                    if (selectCallback != null) {
                        selectCallback.onSelectedImagesChanged(selected);
                    }
                }
            }
        });
    }

    public void setSelectCallback(ChooseHonorActivity.ImageSelectionListener selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Adopts the caller's set itself, so later checks and unchecks change that same set, then
     * redraws to restore the check marks.
     */
    public void setSelected(LinkedHashSet<String> selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public void setImages(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(images);
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; otherwise position must be within its range.
        return images == null ? null : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images_grid_view_item, parent, false);
            // Four square cells per row, from the screen width less 10dp with integer division. If
            // 10dp is 30px, a 1080px screen gives (1080 - 30) / 4 = 262px.
            int itemSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            holder = new HonorImageAdapter.ImageHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.container = convertView.findViewById(R.id.checkbox_container);
            convertView.setTag(holder);
        } else {
            // A recycled cell carries its holder in the tag; binding still runs every time,
            // replacing the listeners, image and check state.
            holder = (HonorImageAdapter.ImageHolder) convertView.getTag();
        }
        bindView(holder, position, convertView, parent);
        return convertView;
    }

    /**
     * Views of one grid cell, looked up once when the cell is inflated.
     */
    private static class ImageHolder {
        private ImageView imageView;
        private CheckBox checkBox;
        private View container;
    }
}

/*
 * Backs a four-column picker grid over local image paths for service evaluations, with a checkbox
 * per cell and a shared ordered set of chosen path strings. Checking a box adds its path and
 * unchecking removes it, after which the listener receives the whole set. The number of chosen
 * paths is capped by the maxCount given at construction. Tapping a cell body opens a full-screen
 * preview that decodes a downsampled bitmap on the io scheduler and shows it on the main thread.
 * Every tap first calls the activity's checkAndHideDirsList, and a true result undoes the tap.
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
import com.evrolio.android.ui.activity.ChooseServiceEvaluateImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

public class ServiceEvaluateImageAdapter extends BaseAdapter {
    private List<String> paths;
    /**
     * Insertion-ordered, so the listener sees paths in the order they were picked.
     */
    private LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();  //已经点选的照片路径
    /**
     * Upper bound on selected paths; with 0, every check is reverted at once.
     */
    private int maxCount = 0;
    private ChooseServiceEvaluateImagesActivity.ImageSelectionListener listener;
    private ChooseServiceEvaluateImagesActivity activity;

    public ServiceEvaluateImageAdapter(ChooseServiceEvaluateImagesActivity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }


    /**
     * Bounds are read on the calling thread to size the sample, and the full decode runs later, so
     * the dialog is empty until onNext sets the bitmap.
     */
    private Dialog createPreviewDialog(Context context, final String path) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_publish_service_image);
        UiUtils.setFullScreenDialog(dialog);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image_view);

        // 动态调整大小显示在容器中
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        long startDecodeTime = System.currentTimeMillis();
        BitmapFactory.decodeFile(path, options);// 此时返回的bitmap为null
        Logger.debug("decode_time", String.valueOf(System.currentTimeMillis() - startDecodeTime));
        // 计算比例
        final float scale = Math.min(StringUtils2.getScreenWidth() * 1f / options.outWidth,
                StringUtils2.getScreenHeight() * 1f / options.outHeight);

        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {

            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                options.inJustDecodeBounds = false;
                // With scale 0.36, 1 / 0.36 = 2.77 truncates to 2, so each side is halved and the
                // decoded bitmap is 1500x2000.
                options.inSampleSize = (int) (1f / scale);

                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // Rotation from EXIF is applied after decoding so the preview appears upright.
                int rotate = ImageUtil.readExifRotation(path);
                if (rotate != 0) {
                    bitmap = ImageUtil.rotate(bitmap, rotate);
                }
                subscriber.onNext(bitmap);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Bitmap>() {

            @Override
            public void onNext(Bitmap bmp) {
                imageView.setImageBitmap(bmp);
            }

        });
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

    private void bindView(final ViewHolder holder, int position, View convertView, final View parent) {
        final String path = paths.get(position);
        // Without this, restoring the checked state below would fire the listener left from this
        // view's previous position and change that other path's selection.
        holder.checkBox.setOnCheckedChangeListener(null);  //防止多个checkBox对应同一个ViewHolder，producting垃圾数据
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkAndHideDirsList returns true the tap is consumed and no preview opens.
                if (!activity.checkAndHideDirsList()) {
                    if (ClickThrottle.isClickAllowed()) {//防连点
                        createPreviewDialog(v.getContext(), path).show();// 点击图片预览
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
        Picasso.with(parent.getContext()).load(new File(path)).centerCrop().resize(StringUtils2.dpToPx(100.0F), StringUtils2.dpToPx(100.0F))
                .into(holder.thumbnail);
        // Reset first because a recycled view may still show another path's checked state.
        holder.checkBox.setChecked(false);
        for (String p:selectedPaths) {  //根据已选集合恢复选中状态
            // Linear scan of the chosen paths; the first exact string match checks the box.
            if (p!=null && path.equals(p)) {
                holder.checkBox.setChecked(true);
                break;
            }
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity.checkAndHideDirsList()) { //收起文件夹列表
                    // Reverts the change with the listener detached so the revert adds or removes
                    // nothing, then reattaches the same listener.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.toggle();
                    buttonView.setOnCheckedChangeListener(this);
                } else if (isChecked) {
                    // For example, with maxCount 3 and three paths chosen, a fourth check is
                    // reverted and the set stays at three. The revert re-enters with isChecked
                    // false, where the remove is a no-op but the listener is still notified.
                    if (selectedPaths.size() >= maxCount) {
                        buttonView.setChecked(false);
                        return;
                    }
                    // LinkedHashSet ignores a duplicate path, so a path is never counted twice
                    // toward maxCount.
                    selectedPaths.add(path);
                    if (listener != null)
                        listener.onSelectionChanged(selectedPaths);
                } else {
                    selectedPaths.remove(path);
                    if (listener != null)
                        listener.onSelectionChanged(selectedPaths);
                }
            }
        });
    }


    public void setSelectionListener(ChooseServiceEvaluateImagesActivity.ImageSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's set is kept by reference, so later checks and unchecks change it directly.
     */
    public void setSelected(LinkedHashSet<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        notifyDataSetChanged();
    }

    public void setPaths(List<String> filePaths) {
        this.paths = filePaths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(paths);
    }

    @Override
    public Object getItem(int position) {
        return paths == null ? null : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images_grid_view_item,
                    parent, false);
            // Four equal square cells across the screen after 10dp of total spacing; the integer
            // division drops any leftover pixels.
            int width = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10.0F)) / 4;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(lp);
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

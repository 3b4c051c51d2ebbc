/*
 * Backs a four-column photo picker grid over a list of local file paths, with a checkbox per cell
 * and a shared ordered set of chosen ServiceImage entries. Checking a box adds a ServiceImage of
 * type TYPE_PATH and unchecking removes one, after which the registered listener receives the
 * whole set. The cap is 9 selections when multiSelect is false and 30 when true, and it counts
 * every entry in the set, including ones that are not local images. Tapping a cell body opens a
 * full-screen preview whose bitmap is downsampled to the screen and decoded off the main thread.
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
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
    private boolean multiSelect = false;
    private List<String> paths;
    /**
     * Insertion-ordered, so the listener sees picks in the order they were made.
     */
    private LinkedHashSet<ServiceImage> selectedImages = new LinkedHashSet<>();  //已经点选的照片
    private ChooseMultipleImagesActivity.OnServiceImagesSelectedListener listener;
    private ChooseMultipleImagesActivity activity;

    public ImageGridAdapter(boolean multiSelect, ChooseMultipleImagesActivity activity) {
        this.multiSelect = multiSelect;
        this.activity = activity;
    }


    /**
     * Reads only the bounds synchronously to compute the scale, then decodes the pixels on the io
     * scheduler and sets the bitmap on the main thread; the dialog is returned and shown before
     * the image arrives.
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
                // That 0.25 scale becomes inSampleSize 4; an image smaller than the screen gives a
                // scale above 1 and a sample size of 0, which BitmapFactory treats as 1.
                options.inSampleSize = (int) (1f / scale);

                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // The EXIF rotation is applied after decoding so the preview is upright however
                // the file stores its orientation.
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
        // Without this, the setChecked calls below would fire the listener left from this view's
        // previous position and add or remove that other path.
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
        for (ServiceImage si : selectedImages) {  //根据已选集合恢复选中状态
            // Only local entries are matched, so a remote image in the set never checks a grid
            // cell but still counts toward the cap.
            if (si.isLocalImage() && path.equals(si.getUrlOrPath())) {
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
                    if (!multiSelect && selectedImages.size() >= 9) { //最多选择9张
                        // Unchecking here re-enters this listener with isChecked false; the remove
                        // is then a no-op because the path was never added, but the listener is
                        // still notified with the unchanged set.
                        buttonView.setChecked(false);
                        return;
                    }
                    if (multiSelect && selectedImages.size() >= 30) { //最多选择30张
                        buttonView.setChecked(false);
                        return;
                    }
                    // Adding and the removal below both depend on ServiceImage's equals and
                    // hashCode to match an entry built from the same path and type.
                    selectedImages.add(new ServiceImage(path, ServiceImage.TYPE_PATH));
                    if (listener != null)
                        listener.onServiceImagesSelected(selectedImages);
                } else {
                    selectedImages.remove(new ServiceImage(path, ServiceImage.TYPE_PATH));
                    if (listener != null)
                        listener.onServiceImagesSelected(selectedImages);
                }
            }
        });
    }


    public void setSelectionListener(ChooseMultipleImagesActivity.OnServiceImagesSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's set is kept by reference, so later checks and unchecks change it directly.
     */
    public void setSelected(LinkedHashSet<ServiceImage> selectedImg) {
        this.selectedImages = selectedImg;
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
            // Four equal square cells across the screen after 10dp of total spacing; if dpToPx(10)
            // is 30 on a 1080px screen, each cell is (1080 - 30) / 4 = 262px by integer division.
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

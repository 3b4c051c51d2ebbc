/*
 * Lists folders of media, one row per map entry, each showing a thumbnail of the folder's first
 * item, the folder's last path segment and its item count in parentheses. Both getItem and getView
 * copy the map's entry set to an array and index it by position, so row order is the map's
 * insertion order. How the thumbnail loads depends on the first item's runtime type. A plain
 * String is loaded as an image file path, while SkillProof and ImageOrVideo items load as a file
 * when isImage() is true and otherwise through a video URI built by VideoPathRequestHandler.
 */
package com.evrolio.android.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.network.image.VideoPathRequestHandler;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageDirAdapter<T> extends BaseAdapter {
    /**
     * Key is a folder path and value is that folder's items; the first item supplies the
     * thumbnail.
     */
    LinkedHashMap<String, List<T>> dirs;
    private Bitmap placeholderBitmap = null;

    public void setDirs(LinkedHashMap<String, List<T>> dirsEntry) {
        this.dirs = dirsEntry;
        placeholderBitmap = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(dirs);
    }

    /**
     * Returns the Map.Entry at this position, found by copying all entries to an array, so each
     * call takes time linear in the number of folders.
     */
    @Override
    public Object getItem(int position) {
        return dirs == null ? null : dirs.entrySet().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_multiple_images_dirs_item,
                    parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.example_image);
            holder.dirName = (TextView) convertView.findViewById(R.id.dir_name);
            holder.imageCount = (TextView) convertView.findViewById(R.id.image_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same positional lookup as getItem; the cast is unchecked because toArray returns
        // Object[].
        Map.Entry<String, List<T>> dir = (Map.Entry<String, List<T>>) dirs.entrySet().toArray()[position];
        // With an empty item list no image load starts, and only the count and name below are
        // updated.
        if (!ListUtils.isEmpty(dir.getValue())) {
            T t = dir.getValue().get(0);
            if(t instanceof String){
                // Images are center-cropped into a 48dp square; the video branches below resize to
                // the same size without centerCrop.
                Picasso.with(parent.getContext()).load(new File((String)t))
                        .centerCrop().resize(StringUtils2.dpToPx(48.0F), StringUtils2.dpToPx(48.0F)).into(holder.thumbnail);
            }else if(t instanceof SkillProof){
                SkillProof skillProof = (SkillProof)t;
                if(skillProof.isImage()){
                    Picasso.with(parent.getContext()).load(new File(skillProof.getPath()))
                            .centerCrop().resize(StringUtils2.dpToPx(48.0F), StringUtils2.dpToPx(48.0F)).into(holder.thumbnail);
                }else{
                    Picasso.with(parent.getContext()).load(VideoPathRequestHandler.buildVideoUri(skillProof.getPath())).resize(StringUtils2.dpToPx(48.0F), StringUtils2.dpToPx(48.0F)).into(holder.thumbnail);
                }
            }else if(t instanceof ImageOrVideo){
                ImageOrVideo imageOrVideo = (ImageOrVideo)t;
                if(imageOrVideo.isImage()){
                    Picasso.with(parent.getContext()).load(new File(imageOrVideo.getPath()))
                            .centerCrop().resize(StringUtils2.dpToPx(48.0F), StringUtils2.dpToPx(48.0F)).into(holder.thumbnail);
                }else{
                    Picasso.with(parent.getContext()).load(VideoPathRequestHandler.buildVideoUri(imageOrVideo.getPath())).resize(StringUtils2.dpToPx(48.0F), StringUtils2.dpToPx(48.0F)).into(holder.thumbnail);
                }
            }

        }

        holder.imageCount.setText("(" + dir.getValue().size() + ")");  //图片数目
        // For key "/storage/DCIM/Camera" the row shows "Camera".
        holder.dirName.setText(new File(dir.getKey()).getName()); //只显示最后的文件名，不显示完整路径
        return convertView;
    }


    private static class ViewHolder {
        private ImageView thumbnail;
        private TextView dirName;
        private TextView imageCount;
    }
}

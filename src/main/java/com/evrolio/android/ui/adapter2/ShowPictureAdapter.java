/*
 * Shows one row per image path. Each holder gets this adapter back so that a tap can call
 * openPreview, which opens ViewCommentImagesActivity over the non-empty paths at the tapped one's
 * index.
 */
package com.evrolio.android.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.ViewCommentImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.viewholder.SkillViewHolder;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureAdapter extends RecyclerView.Adapter {
    private List<String> imagePaths;

    @Override
    public int getItemCount() {
        return ListUtils.size(imagePaths);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row is a SkillViewHolder.
        return new SkillViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_show_picture_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkillViewHolder) {
            ((SkillViewHolder) holder).bind(imagePaths.get(position), position, this);
        }
    }

    public void openPreview(String path, Context context) {
        ArrayList<String> images = new ArrayList<>();
        // Empty paths are dropped first, so the index comes from the filtered list. For example,
        // ["a", "", "b"] with path "b" gives [a, b] and index 1.
        for (String sImage : imagePaths) {
            if (!StringUtils2.isEmpty(sImage)) {
                images.add(sImage);
            }
        }
        // A path that is missing from the filtered list makes indexOf return -1.
        ViewCommentImagesActivity.start(context, images, images.indexOf(path), "");
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        notifyDataSetChanged();
    }
}

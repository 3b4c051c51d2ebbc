/*
 * Shows VerifyImage entries one per row. Each holder receives this adapter so a tap can call
 * openPreview, which starts SkillViewActivity over the full list at the tapped image's index.
 * setImages replaces the list and rebinds, and setEnabled only stores a flag.
 */
package com.evrolio.android.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.ui.activity.SkillViewActivity;
import com.evrolio.android.ui.viewholder.VerifyImageViewHolder;

import java.util.ArrayList;

public class SkillImageAdapter extends RecyclerView.Adapter {
    private ArrayList<VerifyImage> images;
    private boolean enabled = false;

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return images == null ? 0 : images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_skill_image_item, parent, false);
        return new VerifyImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VerifyImageViewHolder) holder).bind(images.get(position), position, this);

    }

    public void openPreview(VerifyImage image, Context context) {
        // The index comes from indexOf, so it depends on VerifyImage equality and is -1 for an
        // image that is not in the list.
        SkillViewActivity.start(context, images, images.indexOf(image));
    }

    public void setImages(ArrayList<VerifyImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Shows one skill image loaded by Picasso with a placeholder; a tap asks the given
 * ShowPictureAdapter to open a preview of that image's URL.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.ui.adapter2.ShowPictureAdapter;

public class SkillViewHolder extends RecyclerView.ViewHolder {

    private ImageView skillImage;
    private int position;

    public SkillViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        skillImage = (ImageView) itemView.findViewById(R.id.skill_image);

    }

    /**
     * The click listener is replaced on every bind and captures this call's URL and adapter, so a
     * recycled holder previews the image it now shows.
     */
    public void bind(final String imageUrl, int position, final ShowPictureAdapter adapter) {
        this.position = position;

        Picasso.with(skillImage.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.small_default_image)
                .into(skillImage);

        skillImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.openPreview(imageUrl, v.getContext());
            }
        });
    }


}

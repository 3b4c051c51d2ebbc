/*
 * Renders the header of a solution page: a full-width cover image above its title and slogan. The
 * cover's size is fixed once in the constructor, and bind only loads content.
 */
package com.evrolio.android.ui.holder.solution;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.util.StringUtils2;

public class SolutionViewHolder extends RecyclerView.ViewHolder {
    private ImageView coverImage;
    private TextView titleText, sloganText;
    public SolutionViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
        titleText = (TextView) itemView.findViewById(R.id.solution_title);
        sloganText = (TextView) itemView.findViewById(R.id.solution_slogan);
        // The cast requires the cover's parent to be a FrameLayout; the width is the full screen
        // and the height comes from StringUtils2.getCoverHeight.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        params.width = StringUtils2.getScreenWidth();
        params.height = StringUtils2.getCoverHeight();
        coverImage.setLayoutParams(params);
    }

    public void bind(String cover, String title, String slogan) {
        // The OSS suffix is appended to the cover URL before Picasso loads it.
        Picasso.with(coverImage.getContext()).load(cover + OssImageUrls.solutionDetailsTopBg()).placeholder(R.drawable.big_default_image).into(coverImage);
        titleText.setText(title);
        sloganText.setText(slogan);
    }
}

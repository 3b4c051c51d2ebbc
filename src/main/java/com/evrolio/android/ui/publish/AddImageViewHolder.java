/*
 * Draws the square add-image tile of a four-column grid. Once bindClick has run, tapping the tile
 * asks the hosting edit-images activity to add images.
 */
package com.evrolio.android.ui.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.util.StringUtils2;

public class AddImageViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    public AddImageViewHolder(View itemView) {
        super(itemView);
        // Four columns share the screen width minus 10dp. For example, a 1080px screen at 3x
        // density gives (1080 - 30) / 4 = 262px per side.
        int size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        contentView = itemView;
    }

    public void bindClick(){
        // The click casts the view's context straight to PublishServiceEditImagesActivity, so the
        // tile must be inflated with that activity as its context.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PublishServiceEditImagesActivity)contentView.getContext()).addImages();
            }
        });
    }
}

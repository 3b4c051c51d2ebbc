/*
 * Sizes and wires the grid cell that adds new images. The constructor makes the item a square one
 * third of the screen width after 21dp, and bindAddClick makes a tap find the hosting activity and
 * call its addImages.
 */
package com.evrolio.android.ui.honor.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.ui.activity.PublishServiceHonorActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class HonorAddViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    public HonorAddViewHolder(View itemView) {
        super(itemView);
        int size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(21f))/3;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        this.itemView = itemView;
    }

    public void bindAddClick() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be PublishServiceHonorActivity, or this cast fails.
                PublishServiceHonorActivity honorActivity = (PublishServiceHonorActivity) UiUtils.findActivity(itemView);
                honorActivity.addImages();
            }
        });
    }
}

/*
 * Wraps a grid cell and forces it square, at a quarter of the screen width less 10dp, the same
 * cell size PublishImageViewHolder computes.
 */
package com.evrolio.android.ui.holder.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.util.StringUtils2;

public class SquareViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    public SquareViewHolder(View itemView) {
        super(itemView);
        int itemSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10.0F)) / 4;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        rootView = itemView;
    }
}

/*
 * Holds an empty square tile sized like the other four-column grid cells, (screen width minus
 * 10dp) / 4, so it fills a cell without showing content.
 */
package com.evrolio.android.ui.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.util.StringUtils2;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        int size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        contentView = itemView;
    }
}

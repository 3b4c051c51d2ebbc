/*
 * Wraps an item view that has no data to bind, so an adapter can show a blank row.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 空itemVIew。
 */

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

}

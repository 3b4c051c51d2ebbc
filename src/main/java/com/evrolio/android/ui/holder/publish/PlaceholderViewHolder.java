/*
 * Holds an item view for a grid cell with no data to bind; the constructor only stores the root
 * view.
 */
package com.evrolio.android.ui.holder.publish;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

}

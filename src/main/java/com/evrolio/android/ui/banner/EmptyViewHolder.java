/*
 * Wraps a list row view that binds no data and only hands the view to RecyclerView.ViewHolder.
 */
package com.evrolio.android.ui.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder{

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}

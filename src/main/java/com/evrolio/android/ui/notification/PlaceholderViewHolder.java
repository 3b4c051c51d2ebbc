/*
 * Wraps a list row view that has no data to bind.
 */
package com.evrolio.android.ui.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}

package com.evrolio.android.ui.notification.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Header row above the home service list; nothing is bound to it.
 */
public class ServiceHeaderViewHolder extends RecyclerView.ViewHolder {

    public ServiceHeaderViewHolder(View itemView) {
        super(itemView);
    }
}

package com.evrolio.android.ui.viewholder.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 店铺资料页的平台保障行。
 */

public class PlatformSafeguardViewHolder extends RecyclerView.ViewHolder {

    /**
     * The safeguard row is fixed content from its layout; nothing is bound to it.
     */
    public PlatformSafeguardViewHolder(View itemView) {
        super(itemView);
    }

}

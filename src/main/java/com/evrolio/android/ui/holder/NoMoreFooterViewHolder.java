/*
 * Wraps the given footer view for RecyclerView unchanged, keeping no fields and adding nothing to
 * the base ViewHolder.
 */
package com.evrolio.android.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表底部“没有更多”footer，布局list_footer_no_more，不绑定数据。
 */
public class NoMoreFooterViewHolder extends RecyclerView.ViewHolder {

    public NoMoreFooterViewHolder(View itemView) {
        super(itemView);
    }
}

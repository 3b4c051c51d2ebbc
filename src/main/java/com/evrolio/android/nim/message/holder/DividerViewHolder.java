/*
 * A plain row holder that only paints its item view a fixed light grey background.
 */
package com.evrolio.android.nim.message.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public DividerViewHolder(View view) {
        super(view);
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
    }
}

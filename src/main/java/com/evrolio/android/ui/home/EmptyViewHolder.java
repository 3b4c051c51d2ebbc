/*
 * Wraps a row view without binding any data or keeping view references.
 */
package com.evrolio.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View rootView) {
        super(rootView);
    }
}

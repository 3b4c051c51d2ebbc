package com.evrolio.android.ui.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.ui.activity.SearchActivity;

/**
 * Search row of the home list. A tap opens the search screen without a hot word.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    public SearchViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(v.getContext(), null);
            }
        });
    }
}

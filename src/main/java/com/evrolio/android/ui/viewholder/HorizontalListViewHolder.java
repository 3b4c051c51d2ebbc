/*
 * Hosts a nested horizontal list of pictures. The constructor finds the inner RecyclerView and
 * gives it a left-to-right LinearLayoutManager and a ShowPictureAdapter, and setItems later hands
 * image URL strings to that adapter.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter2.ShowPictureAdapter;

import java.util.List;

/**
 * 水平列表ViewHolder
 */

public class HorizontalListViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;
    private ShowPictureAdapter adapter;

    public HorizontalListViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ShowPictureAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passes the list straight to the adapter made in bindViews; neither the inner list nor its
     * adapter is rebuilt on each bind.
     */
    public void setItems(List<String> urls) {
        adapter.setImagePaths(urls);
    }

}

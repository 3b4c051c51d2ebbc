/*
 * Hosts a horizontal, non-reversed list of service honors inside one row. The inner RecyclerView
 * and its adapter are created once per holder. Each bindHonors call passes the new list to that
 * same adapter.
 */
package com.evrolio.android.ui.banner;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.ServiceHonor;
import com.evrolio.android.ui.adapter2.HonorAdapter;

import java.util.List;

public class ServiceHonorViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView honorList;
    private HonorAdapter honorAdapter;

    public ServiceHonorViewHolder(View itemView) {
        super(itemView);
        honorList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        honorAdapter = new HonorAdapter();
        honorList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        honorList.setAdapter(honorAdapter);
    }

    public void bindHonors(List<ServiceHonor> honors) {
        // Rebinding reuses the adapter made in the constructor instead of building a new one.
        honorAdapter.setHonors(honors);
    }
}

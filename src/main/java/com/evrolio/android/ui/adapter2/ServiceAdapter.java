/*
 * Lists services one per row and appends a "no more" footer row when showFooter is set and the
 * list is non-empty. Both setters replace state and rebind every row.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.viewholder.ServiceViewHolder;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {
    private List<Service> services;
    private boolean showFooter = false;

    @Override
    public int getItemCount() {
        // An empty or absent list gives zero rows even when showFooter is on. For example, 4
        // services with the footer give 5 rows.
        return ListUtils.isEmpty(services) ? 0 : (ListUtils.size(services) + (showFooter ? 1 : 0));
    }

    @Override
    public int getItemViewType(int type) {
        // Only the last position, and only while showFooter is set, is the footer (type 2).
        // Without the footer, the last row stays a service.
        return type == getItemCount() - 1 && showFooter ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_service_layout, parent, false)) : new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_service_no_more, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer comes after the services, so the position indexes services directly. The
        // second argument marks the first row.
        if (holder instanceof ServiceViewHolder) {
            ((ServiceViewHolder) holder).bind(services.get(position), position == 0);
        }
    }

    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }
}

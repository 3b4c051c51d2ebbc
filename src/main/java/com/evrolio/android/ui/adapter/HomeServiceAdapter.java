/*
 * Feeds a list of Service results into a list view, inflating home_service_layout once per row and
 * reusing rows through a ServiceViewHolder kept in the view tag. setServices swaps the list and
 * requests a redraw, getCount and getItem delegate to ListUtils, and getView binds the service and
 * hides the divider only on the final row.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.home.ServiceViewHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class HomeServiceAdapter extends BaseAdapter {
    private List<Service> services;

    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(services);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.getItem(services, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder serviceViewHolder;
        // A new row stores its holder as the tag, so a recycled row can skip the view lookups and
        // take the holder back in the else branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_layout, parent, false);
            serviceViewHolder = new ServiceViewHolder(convertView);
            convertView.setTag(serviceViewHolder);
        } else {
            serviceViewHolder = (ServiceViewHolder) convertView.getTag();
        }
        //这里的position为所有service中的position。
        if (position == getCount() - 1) {
            serviceViewHolder.setHideDivider(true);
        } else {
            serviceViewHolder.setHideDivider(false);
        }
        // The divider flag above is set on both branches because a recycled row may still carry
        // the flag from its previous position; with 5 services only position 4 hides it.
        serviceViewHolder.bind(services.get(position));
        return convertView;
    }
}

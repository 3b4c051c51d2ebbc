/*
 * Lists Region names in a ListView with at most one highlighted row and a switch that grays out
 * the whole list. Each setter stores its value and calls notifyDataSetChanged, so visible rows are
 * rebound with the new state.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class RegionAdapter2 extends BaseAdapter {
    private List<Region> regions;
    /**
     * -1 means no row is highlighted, since no position ever equals it.
     */
    private int selectedIndex = -1;
    /**
     * When false, every row is drawn disabled, whatever selectedIndex says.
     */
    private boolean enabled = true;

    public RegionAdapter2() {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(regions);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.safeGet(regions, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .publish_service_city_item, parent, false);
            holder = new RegionHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (RegionHolder) convertView.getTag();
        }
        // Disabled takes precedence: with enabled false, even the selected row gets the
        // half-transparent gray (alpha 0x80).
        if (!enabled) {
            holder.nameView.setEnabled(false);
            holder.nameView.setTextColor(0x80666666);
        } else if (position == selectedIndex) {
            holder.nameView.setSelected(true);
            holder.nameView.setEnabled(true);
            holder.nameView.setTextColor(0xffffffff);
        } else {
            holder.nameView.setSelected(false);
            holder.nameView.setEnabled(true);
            holder.nameView.setTextColor(0xff666666);
        }
        holder.nameView.setText(regions.get(position).getName());
        return convertView;
    }

    private static class RegionHolder {
        private TextView nameView;
    }
}

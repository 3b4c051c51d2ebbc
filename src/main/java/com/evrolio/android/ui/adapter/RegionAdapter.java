/*
 * Feeds a list of regions into an AdapterView as one text row per region, colouring the row whose
 * region id equals currentRegionId differently from the rest. Both setters replace state and call
 * notifyDataSetChanged, so the visible rows rebind; the list is kept by reference, not copied.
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

/**
 * @类描述：城市列表适配器
 */
public class RegionAdapter extends BaseAdapter {

    private List<Region> regions;

    /**
     * Compared with each Region's getRegion_id() in getView; a row is highlighted only on an exact
     * match, so an id that no region has highlights nothing.
     */
    private int currentRegionId;

    public void setCurrentRegionId(int currentRegionId) {
        this.currentRegionId = currentRegionId;
        notifyDataSetChanged();
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(regions);
    }

    @Override
    public Object getItem(int position) {
        return regions == null ? null : regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setRegions supplies a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its ViewHolder stored as the tag only when
        // convertView is null, otherwise the stored holder is reused without another findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_city_city_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.edit_city_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(regions.get(position).getName());
        // The colour is set in both branches because a recycled row may still carry the highlight
        // from the region it showed before.
        if (regions.get(position).getRegion_id() == currentRegionId) {
            holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.select_city_current_city_text_color));
        } else {
            holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.select_city_city_text_color));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
    }


}

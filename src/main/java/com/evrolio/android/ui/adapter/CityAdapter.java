/*
 * Feeds a list of regions to a list widget, one row per region showing its name. setRegions swaps
 * in the list and triggers a redraw. Counts and item lookups go through ListUtils, while getView
 * fills a recycled row through a holder stored in the row's tag.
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

public class CityAdapter extends BaseAdapter {

    private List<Region> regions;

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
        return ListUtils.get(regions, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // A null convertView means no row can be reused, so a row is inflated and its holder saved
        // as the tag. Otherwise the holder from the earlier inflation is reused, skipping the
        // findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_user_city_list_item, parent, false);
            holder = new CityViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.bind(regions.get(position));
        return convertView;
    }

    private static class CityViewHolder {

        private TextView cityName;

        private void bindViews(View view) {
            cityName = (TextView) view.findViewById(R.id.city_name);
        }

        private void bind(Region region) {
            cityName.setText(region.getName());
        }
    }
}

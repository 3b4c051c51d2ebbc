/*
 * Backs a list of sort options from an ordered map of key to display label, keeping a parallel key
 * list so rows can be addressed by position. setData rebuilds that list in the map's insertion
 * order and refreshes; setSelectedKey marks one key, whose row gets the highlight color and a
 * visible icon. Rows reuse inflated views through a holder stored in the view's tag.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IndustrySortAdapter extends BaseAdapter {
    private LinkedHashMap<String, String> sortMap;
    /**
     * Mirrors sortMap's key set in insertion order and is the only positional index into the map,
     * so it must be rebuilt whenever sortMap is replaced.
     */
    private List<String> keys = new ArrayList<>();
    private String selectedKey;

    public String getKey(int position) {
        return ListUtils.getItem(keys, position);
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        notifyDataSetChanged();
    }

    public void setData(LinkedHashMap<String, String> sortMap) {
        this.sortMap = sortMap;
        // Cleared before refilling so stale keys never outlive the map; a null map leaves the list
        // empty.
        keys.clear();
        if (this.sortMap != null) {
            for (String key : this.sortMap.keySet()) {
                keys.add(key);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Count comes from the map, not the key list; the two agree because setData updates both
        // together.
        return ListUtils.size(sortMap);
    }

    @Override
    public Object getItem(int position) {
        // Returns the display label, not the key; callers wanting the key use getKey.
        return sortMap.get(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.industry_service_sort_item, parent,
                    false);
            holder = new SortItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.sort_item);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
            holder.cityText = (TextView) convertView.findViewById(R.id.city_text);
            convertView.setTag(holder);
        } else {
            holder = (SortItemHolder) convertView.getTag();
        }

        holder.nameText.setText(sortMap.get(getKey(position)));
        // Compares the row's key against selectedKey, so a null selection highlights no row.
        if (getKey(position).equals(selectedKey)) {
            holder.nameText.setTextColor(0xFF0D80F5);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setTextColor(0xFF666666);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        holder.selectedIcon.setClickable(false);

        // Offline services also show the selected region
        if ("线下服务".equals(sortMap.get(getKey(position)))) {
            holder.cityText.setVisibility(View.VISIBLE);
            if (getKey(position).equals(selectedKey)) {
                holder.cityText.setTextColor(0xFF0D80F5);
            } else {
                holder.cityText.setTextColor(0xFF666666);
            }

            // Region id 1 gets a fixed label instead of the region's name; the region is read on
            // every bind, so the text changes only when the list redraws.
            if (UserManager.getInstance().getSelectRegion().getRegion_id() != 1) {
                holder.cityText.setText("(" + UserManager.getInstance().getSelectRegion().getName() + ")");
            } else {
                holder.cityText.setText("(全国)");
            }
        } else {
            // GONE rather than INVISIBLE so other rows take no space for it; recycled views need
            // this reset.
            holder.cityText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class SortItemHolder {
        TextView nameText;
        ImageView selectedIcon;
        TextView cityText;
    }
}

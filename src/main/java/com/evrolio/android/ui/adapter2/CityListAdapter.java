/*
 * Builds a city picker list with a location row at position 0, a hot-cities row at position 1, one
 * row per CityWrapper and a feedback footer last. Each CityWrapper becomes a first-letter header
 * when its first character is non-empty and a city row otherwise, and both read cities at index
 * position minus two. setCities refreshes the whole list. setRegions and setSelectedRegion only
 * store values that the hot-cities row reads on its next bind, so they need to be set before
 * setCities or before another refresh.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.CityWrapper;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.region.holder.CharacterViewHolder;
import com.evrolio.android.ui.region.holder.CityViewHolder;
import com.evrolio.android.ui.region.holder.HotCityViewHolder;
import com.evrolio.android.ui.region.holder.LocationViewHolder;
import com.evrolio.android.ui.region.holder.OwnCityViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter {
    /**
     * Wrappers in display order; each one is either a letter header or a city entry.
     */
    private List<CityWrapper> cities;
    private List<Region> regions;
    private Region selectedRegion;

    public CityListAdapter() {
    }


    @Override
    public int getItemCount() {
        // Three fixed rows (location, hot cities, footer) surround the cities; for example 10
        // cities give 13 items, with the footer at position 12.
        return ListUtils.size(cities) + 3;
    }

    // View types: 1 location, 2 hot cities, 3 first-letter header, 4 city, 5 feedback footer
    @Override
    public int getItemViewType(int position) {
        int ret;
        if (position == 0) {
            ret = 1;
        } else if (position == 1) {
            ret = 2;
        } else if (position == getItemCount() - 1) {
            ret = 5;
        } else if (!StringUtils2.isEmpty(cities.get(position - 2).getFirstChar())) {
            ret = 3;
        } else {
            ret = 4;
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type outside 1 to 5 yields a null holder.
        return viewType == 1 ? new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_location_item, parent, false)) :
                viewType == 2 ? new HotCityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_hot_item, parent, false)) :
                        viewType == 3 ? new CharacterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_character_item, parent, false)) :
                                viewType == 4 ? new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_city_item, parent, false)) :
                                        viewType==5? new OwnCityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_feedback_item,parent,false)):null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The feedback footer is not bound here, so OwnCityViewHolder must fill itself when it is
        // created.
        if (holder instanceof CharacterViewHolder) {
            ((CharacterViewHolder) holder).setCharacterText(cities.get(position - 2).getFirstChar());
        } else if (holder instanceof CityViewHolder) {
            ((CityViewHolder) holder).bindRegion(cities.get(position - 2).getCity());
        } else if (holder instanceof HotCityViewHolder) {
            ((HotCityViewHolder) holder).bindHotCities(regions, selectedRegion);
        } else if (holder instanceof LocationViewHolder) {
            ((LocationViewHolder) holder).ensureLocation();
        }
    }

    public void setSelectedRegion(Region selectedRegion) {
        // The adapter is not notified here; the hot-cities row picks up the new selection only
        // when it is bound again.
        this.selectedRegion = selectedRegion;
    }

    public void setCities(List<CityWrapper> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered; the hot-cities row reads this list the next time it is bound.
     */
    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }
}

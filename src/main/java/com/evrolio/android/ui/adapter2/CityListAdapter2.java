/*
 * Backs a city picker list whose first row holds the hot cities and whose remaining rows come from
 * the city wrappers. Each wrapper row becomes a letter header when it carries a first character
 * and a city row otherwise, and it is read at one index lower because of the hot row. Only
 * setCities refreshes the view. The hot regions and the selected region are read when the hot row
 * is next bound.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.CityWrapper;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.region.holder.CharacterViewHolder;
import com.evrolio.android.ui.region.holder.CityViewHolder;
import com.evrolio.android.ui.region.holder.HotCityViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 城市选择列表
 */
public class CityListAdapter2 extends RecyclerView.Adapter {

    //热门城市列表
    private List<Region> regions;
    //所有城市列表
    private List<CityWrapper> cities;
    //当前选中城市
    private Region selectedRegion;

    @Override
    public int getItemCount() {
        return ListUtils.getSize(cities) + 1;//多1个的原因是存在热门城市item
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;//热门城市
        } else {
            // Wrapper rows are shifted by one. A non-empty first character makes a letter header
            // (type 3), otherwise the row is a city row (type 4).
            return !StringUtils2.isEmpty(cities.get(position - 1).getFirstChar()) ? 3
                    : 4;//ciry_type_character ： city_type_city
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {//city_type_hot
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_hot_item, parent, false);
            holder = new HotCityViewHolder(view);
        } else if (viewType == 3) {//ciry_type_character
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_character_item, parent, false);
            holder = new CharacterViewHolder(view);
        } else if (viewType == 4) {//city_type_city
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_choose_city_city_item, parent, false);
            holder = new CityViewHolder(view);
        } else {
            // Any other type yields no holder; getItemViewType returns only 2, 3 and 4.
            holder = null;
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                                   int position) {
        // Binding dispatches on the holder class, which follows the view type chosen above, and
        // again maps the position back to cities index position - 1.
        if (holder instanceof CharacterViewHolder) {
            CharacterViewHolder characterViewHolder = (CharacterViewHolder) holder;
            characterViewHolder.setCharacterText(cities.get(position - 1).getFirstChar());
        } else if (holder instanceof CityViewHolder) {
            CityViewHolder cityViewHolder = (CityViewHolder) holder;
            cityViewHolder.bindRegion(cities.get(position - 1).getCity());
        } else if (holder instanceof HotCityViewHolder) {
            HotCityViewHolder hotCityViewHolder = (HotCityViewHolder) holder;
            // The hot row gets the whole hot list and the current selection together.
            hotCityViewHolder.bindHotCities(regions, selectedRegion);
        }
    }

    public void setSelectedRegion(Region selectedRegion) {
        // No notify here: the new selection appears when the hot row is rebound, such as after
        // setCities.
        this.selectedRegion = selectedRegion;
    }

    public void setCities(List<CityWrapper> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    public void setRegions(List<Region> regions) {
        // Also not notified, so the hot row shows this list only after a later refresh such as
        // setCities.
        this.regions = regions;
    }
}

/*
 * Lays out a grid of hot-city buttons, three per row, and routes a tap on one to the hosting
 * activity. The first six regions fill two fixed rows from the layout, and regions beyond six get
 * extra rows inflated from hot_city_line_container; unused slots are hidden. The region whose id
 * equals the current one is drawn in a distinct color. bindHotCities fills the grid only on its
 * first non-empty call, so the holder keeps the regions and highlight from that call.
 */
package com.evrolio.android.ui.region.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.activity.NewChooseServiceActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class HotCityViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout hotCityContainer;
    private LinearLayout hotCityContainer1;
    private LinearLayout hotCityContainer2;
    private TextView hotCity1;
    private TextView hotCity2;
    private TextView hotCity3;
    private TextView hotCity4;
    private TextView hotCity5;
    private TextView hotCity6;
    /**
     * Width of each city slot, applied to the fixed slots and to every inflated one.
     */
    private int itemWidth;
    /**
     * Set on the first non-empty bind. It stops later binds from rebinding the slots or appending
     * the extra rows a second time.
     */
    private boolean hotCitiesBound = false;
    public HotCityViewHolder(View itemView) {
        super(itemView);
        // Three items share the screen width left after 92dp. E.g. a 1080px screen with dpToPx(92f)
        // = 276 gives (1080 - 276) / 3 = 268px each.
        itemWidth = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(92f)) / 3;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        hotCity1 = (TextView)itemView.findViewById(R.id.hot_city1);
        hotCity2 = (TextView)itemView.findViewById(R.id.hot_city2);
        hotCity3 = (TextView)itemView.findViewById(R.id.hot_city3);
        hotCity4 = (TextView)itemView.findViewById(R.id.hot_city4);
        hotCity5 = (TextView)itemView.findViewById(R.id.hot_city5);
        hotCity6 = (TextView)itemView.findViewById(R.id.hot_city6);

        setItemWidth(hotCity1);
        setItemWidth(hotCity2);
        setItemWidth(hotCity3);
        setItemWidth(hotCity4);
        setItemWidth(hotCity5);
        setItemWidth(hotCity6);

        hotCityContainer = (LinearLayout) itemView.findViewById(R.id.hot_city_container);
        hotCityContainer1 = (LinearLayout) itemView.findViewById(R.id.hot_city_container1);
        hotCityContainer2 = (LinearLayout) itemView.findViewById(R.id.hot_city_container2);
    }

    /**
     * Only the width is changed; the height and other layout params come from the layout.
     */
    private void setItemWidth(TextView hotCity) {
        ViewGroup.LayoutParams layoutParams = hotCity.getLayoutParams();
        layoutParams.width = itemWidth;
        hotCity.setLayoutParams(layoutParams);
    }

    /**
     * Matches by region id, so the current region gets the first color and every other region gets
     * the second. A null current region gives every slot the second color. Clicks go to updateCity
     * or chooseCity depending on the host, as in the city row.
     */
    private void bindCity(TextView city, final Region r, Region cuRegion) {
        city.setText(r.getInfo());
        if(cuRegion != null && cuRegion.getRegion_id() == r.getRegion_id()) {
            city.setTextColor(0xff0d80f5);
        } else {
            city.setTextColor(0xff5b5b5b);
        }
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = UiUtils.findActivity(v.getContext());
                if (activity != null) {
                    if (activity instanceof NewChooseCityActivity) {
                        ((NewChooseCityActivity) activity).updateCity(r);
                    } else if (activity instanceof NewChooseServiceActivity) {
                        ((NewChooseServiceActivity) activity).chooseCity(r);
                    }
                }
            }
        });
    }

    public void bindHotCities(List<Region> hotRegions, Region cuRegion) {
        // An empty list hides the whole block on any call, even after an earlier bind.
        if(ListUtils.isEmpty(hotRegions)) {
            hotCityContainer.setVisibility(View.GONE);
        } else if (!hotCitiesBound) {
            hotCitiesBound = true;
            hotCityContainer.setVisibility(View.VISIBLE);
            // One to three regions use only the first fixed row, and a missing second region also
            // hides the third slot. E.g. with 2 regions, slots 1 and 2 are shown and slot 3 is
            // gone.
            if(hotRegions.size() <= 3) {
                hotCityContainer2.setVisibility(View.GONE);
                bindCity(hotCity1, hotRegions.get(0), cuRegion);
                if(hotRegions.size() > 1) {
                    bindCity(hotCity2, hotRegions.get(1), cuRegion);
                } else {
                    hotCity2.setVisibility(View.GONE);
                    hotCity3.setVisibility(View.GONE);
                }
                if(hotRegions.size() > 2) {
                    bindCity(hotCity3, hotRegions.get(2), cuRegion);
                } else {
                    hotCity3.setVisibility(View.GONE);
                }
            } else if(hotRegions.size() <= 6) {
                //bind all
                bindCity(hotCity1, hotRegions.get(0), cuRegion);
                // Four to six regions fill the first row and start the second. E.g. with 5
                // regions, slot 6 is hidden.
                bindCity(hotCity2, hotRegions.get(1), cuRegion);
                bindCity(hotCity3, hotRegions.get(2), cuRegion);
                bindCity(hotCity4, hotRegions.get(3), cuRegion);
                if(hotRegions.size() > 4) {
                    bindCity(hotCity5, hotRegions.get(4), cuRegion);
                } else {
                    hotCity5.setVisibility(View.GONE);
                    hotCity6.setVisibility(View.GONE);
                }
                if(hotRegions.size() > 5) {
                    bindCity(hotCity6, hotRegions.get(5), cuRegion);
                } else {
                    hotCity6.setVisibility(View.GONE);
                }
            } else{
                // More than six regions fill both fixed rows, then the loop below appends rows for
                // the indices from 6 on.
                bindCity(hotCity1, hotRegions.get(0), cuRegion);
                bindCity(hotCity2, hotRegions.get(1), cuRegion);
                bindCity(hotCity3, hotRegions.get(2), cuRegion);
                bindCity(hotCity4, hotRegions.get(3), cuRegion);
                bindCity(hotCity5, hotRegions.get(4), cuRegion);
                bindCity(hotCity6, hotRegions.get(5), cuRegion);
                // Row number i, counted from 1, starts at list index (i - 1)*3. lineCount is the
                // last row number to try, and the loop also stops when a row would start exactly
                // at the list's end. E.g. 7 regions give lineCount 3 and one row holding index 6,
                // with two hidden slots. 9 regions give lineCount 4 and one row holding indices 6
                // to 8; i = 4 then stops because 3*3 = 9.
                int lineCount = hotRegions.size()/3 + 1;
                for(int i = 3; i <= lineCount && (i - 1)*3 != hotRegions.size();  i ++) {
                    // Each row is inflated without attaching and is added to hotCityContainer only
                    // after its slots are sized and bound.
                    LinearLayout lineContainer = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.hot_city_line_container, hotCityContainer, false);
                    TextView item1 = (TextView)lineContainer.findViewById(R.id.hot_city1);
                    TextView item2 = (TextView)lineContainer.findViewById(R.id.hot_city2);
                    TextView item3 = (TextView)lineContainer.findViewById(R.id.hot_city3);
                    setItemWidth(item1);
                    setItemWidth(item2);
                    setItemWidth(item3);
                    bindCity(item1, hotRegions.get((i - 1)*3), cuRegion);
                    // Same hiding rule as the fixed rows: a missing second item also hides the
                    // third.
                    if((i - 1)*3 + 1 < hotRegions.size()) {
                        bindCity(item2, hotRegions.get((i - 1)*3 + 1), cuRegion);
                    } else {
                        item2.setVisibility(View.GONE);
                        item3.setVisibility(View.GONE);
                    }
                    if((i - 1)*3 + 2 < hotRegions.size()) {
                        bindCity(item3, hotRegions.get((i - 1)*3 + 2), cuRegion);
                    } else {
                        item3.setVisibility(View.GONE);
                    }
                    hotCityContainer.addView(lineContainer);
                }
            }
        }
    }
}

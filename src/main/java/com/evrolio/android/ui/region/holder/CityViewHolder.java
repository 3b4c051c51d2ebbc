/*
 * Shows one region as a tappable city row. bindRegion writes the region's getInfo text and
 * installs a click listener that captures that same region, so a rebound row always reports the
 * region it now shows.
 */
package com.evrolio.android.ui.region.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.activity.NewChooseServiceActivity;
import com.evrolio.android.ui.util.UiUtils;

public class CityViewHolder extends RecyclerView.ViewHolder{
    private TextView cityText;
    public CityViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        cityText = itemView.findViewById(R.id.city_text);
    }

    public void bindRegion(final Region r) {
        cityText.setText(r.getInfo());
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes to whichever supported screen hosts the list: NewChooseCityActivity
                // gets updateCity and NewChooseServiceActivity gets chooseCity. A null result or
                // any other activity ignores the tap.
                Activity activity = UiUtils.findActivity(v.getContext());
                if(activity != null) {
                    if (activity instanceof NewChooseCityActivity) {
                        ((NewChooseCityActivity) activity).updateCity(r);
                    } else if (activity instanceof NewChooseServiceActivity) {
                        ((NewChooseServiceActivity) activity).chooseCity(r);
                    }
                }
            }
        });
    }
}

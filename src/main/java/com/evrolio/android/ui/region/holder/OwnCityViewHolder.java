/*
 * Holds a row whose edit control is wired once in the constructor. A tap finds the hosting
 * activity and calls feedbackMyCity only when it is NewChooseCityActivity, and does nothing in any
 * other host or when no activity is found. There is no bind method, so the row carries no
 * per-position data.
 */
package com.evrolio.android.ui.region.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.util.UiUtils;

public class OwnCityViewHolder extends RecyclerView.ViewHolder {
    private View editOwnCity;

    public OwnCityViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        editOwnCity = itemView.findViewById(R.id.edit_own_city);
        editOwnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = UiUtils.findActivity(v.getContext());
                if (activity != null && activity instanceof NewChooseCityActivity) {
                    ((NewChooseCityActivity)activity).feedbackMyCity();
                }
            }
        });
    }
}

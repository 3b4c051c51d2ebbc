/*
 * Lists industries with their name and verification state, reusing rows through a holder stored in
 * the view tag. getView passes each holder a flag that is true only for the last position, and
 * that flag hides the row's divider.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {
    private List<Industry> industries;

    public void setIndustries(List<Industry> industries) {
        this.industries = industries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(industries);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.get(industries, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryViewHolder holder;
        if(null == convertView){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_industry_item, parent, false);
            holder = new IndustryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IndustryViewHolder) convertView.getTag();
        }

        Industry industry = industries.get(position);
        // True only for the last row; despite the name, bind hides the divider when it is set.
        boolean showDividier = position == getCount() - 1;
        holder.bind(industry, showDividier);

        return convertView;
    }

    private static class IndustryViewHolder{
        private TextView stateText;
        private View divider;
        private TextView nameText;

        public IndustryViewHolder(View view){
            findViews(view);
        }

        private void findViews(View view){
            stateText = (TextView) view.findViewById(R.id.verify_state);
            divider = view.findViewById(R.id.verify_industry_divider);
            nameText = (TextView) view.findViewById(R.id.industry_name);
        }

        /**
         * Sets the name, shows or hides the divider, then picks the state label and colour from
         * the first industry check that holds.
         */
        private void bind(Industry industry, boolean showDivider){
            nameText.setText(industry.getName());
            if(showDivider){
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // The checks run in order, verified, then in process, then not verified; if none
            // holds, the state text and colour are left as they were.
            if(industry.isVerified()){
                stateText.setText("已认证");
                // Verified and in-process share one colour, and the not-verified state uses
                // another.
                stateText.setTextColor(0xFF4D4D4D);
            } else if(industry.isInProcess()){
                stateText.setText("认证中");
                stateText.setTextColor(0xFF4D4D4D);
            } else if(industry.isNoVerified()){
                stateText.setText("未认证");
                stateText.setTextColor(0xFFB7B7B7);
            }
        }
    }
}

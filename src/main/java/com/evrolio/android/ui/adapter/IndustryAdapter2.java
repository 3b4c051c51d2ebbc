/*
 * Feeds a list of Industry entries into a ListView, one row per entry, inflating each row once and
 * reusing it through a holder kept in the view's tag. setIndustries replaces the list and triggers
 * a redraw. The publishable flag, fixed at construction, decides whether rows whose industry is
 * not publishable are drawn in a lighter gray. The last row hides its divider.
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

public class IndustryAdapter2 extends BaseAdapter {
    private List<Industry> industries;
    /**
     * When true, each row's text color follows its industry's isPublish_able flag; when false,
     * every row uses the dark color.
     */
    private boolean publishable;

    public IndustryAdapter2(boolean publishable) {
        this.publishable = publishable;
    }

    public void setIndustries(List<Industry> industries) {
        this.industries = industries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The ListUtils helpers keep the count and item lookup working before any list has been
        // set.
        return ListUtils.getSize(industries);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.safeGet(industries, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .publish_service_industry_item, parent, false);
            holder = new IndustryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IndustryHolder) convertView.getTag();
        }
        // isLast comes from the current count, so when the list grows the old last row shows its
        // divider again once it is rebound.
        holder.bind(industries.get(position), position == getCount() - 1, publishable);
        return convertView;
    }

    private static class IndustryHolder {
        private TextView nameView;
        private View divider;

        public IndustryHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            this.nameView = (TextView) view.findViewById(R.id.industry_name);
            this.divider = view.findViewById(R.id.industry_divider);
        }

        private void bind(Industry industry, boolean isLast, boolean publishable) {
            // Visibility is set in both branches because holders are recycled; a reused view that
            // was once the last row would otherwise keep its divider hidden.
            if (isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            nameView.setText(industry.getName());
            if (publishable) {
                if (industry.isPublish_able()) {
                    nameView.setTextColor(0xff4a4a4a);
                } else {
                    nameView.setTextColor(0xffbfbfbf);
                }
            } else {
                nameView.setTextColor(0xff4a4a4a);
            }
        }
    }
}

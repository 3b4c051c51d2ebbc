/*
 * Lists industries, choosing for each one a row layout sized by how many child entries it has, and
 * ends with a footer. getItemViewType puts the footer at the position equal to the list size and
 * gives every other row a type from 1 to 9 based on child count divided by four.
 * onCreateViewHolder inflates the layout that matches each type. onBindViewHolder passes the
 * industry at the same position to any holder that extends IndustryBaseViewHolder; there is no
 * header, so positions index the list directly.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryAutoLineViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryBaseViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow1ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow2ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow3ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow4ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow5ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow6ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow7ViewHolder;
import com.evrolio.android.ui.notification.industry.IndustryRow8ViewHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class IndustryListAdapter extends RecyclerView.Adapter {

    private List<IndustryList> industries;

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing at all, not even the footer.
        if (industries == null || industries.size() == 0) return 0;
        // One extra slot for the footer, so 5 industries give 6 items.
        return industries.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes type -1 and sits at the index just past the last industry.
        if (position == industries.size()) {
            return -1;
        }
        IndustryList industryList = industries.get(position);
        // An industry with no children uses the single-row layout.
        if (ListUtils.isEmpty(industryList.getChild())) {
            return 1;
        } else if (industryList.getChild().size() / 4 + 1 >= 9) {
            return 9;
        } else {
            return industryList.getChild().size() / 4 + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A view type outside -1 and 1 to 9 leaves the holder null.
        switch (viewType) {
            case -1:
                holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_footer, parent, false));
                break;
            case 1:
                holder = new IndustryRow1ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item1, parent, false));
                break;
            case 2:
                holder = new IndustryRow2ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item2, parent, false));
                break;
            case 3:
                holder = new IndustryRow3ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item3, parent, false));
                break;
            case 4:
                holder = new IndustryRow4ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item4, parent, false));
                break;
            case 5:
                holder = new IndustryRow5ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item5, parent, false));
                break;
            case 6:
                holder = new IndustryRow6ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item6, parent, false));
                break;
            case 7:
                holder = new IndustryRow7ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item7, parent, false));
                break;
            case 8:
                holder = new IndustryRow8ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item8, parent, false));
                break;
            case 9:
                holder = new IndustryAutoLineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_industries_item_auto, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders extending IndustryBaseViewHolder receive data, indexed directly by
        // position.
        if (holder instanceof IndustryBaseViewHolder) {
            ((IndustryBaseViewHolder) holder).bind(industries.get(position));
        }
    }

    public void setIndustries(List<IndustryList> industries) {
        // The whole list is redrawn because row types can change with any child counts.
        this.industries = industries;
        notifyDataSetChanged();
    }
}

/*
 * Lists information items with an optional end-of-list row after them, each item shown with a
 * single-image or multi-image layout chosen by the item itself. footerVisible adds one to the
 * count and turns the last position into the footer type. setFooterVisible reports that row to
 * RecyclerView as inserted or removed.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.ui.information.MultiImageInformationViewHolder;
import com.evrolio.android.ui.information.SingleImageInformationViewHolder;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter {

    private List<FenjieInformation> informations;

    private boolean footerVisible = false;

    @Override
    public int getItemCount() {
        if (footerVisible) {
            return ListUtils.size(informations) + 1;
        } else {
            return ListUtils.size(informations);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because that position has no matching item in informations.
        if (footerVisible && position == getItemCount() - 1) {
            return 4099;
        } else {
            // Every other position indexes informations directly, so the list must hold an item at
            // each of them.
            return (informations.get(position).isSingleImage() ?
                    4097 : 4098);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 4097) {
            return new SingleImageInformationViewHolder(inflater.inflate(R.layout.information_item_single_image, parent, false));
        } else if (viewType == 4098) {
            return new MultiImageInformationViewHolder(inflater.inflate(R.layout.information_item_multi_images, parent, false));
        } else if (viewType == 4099) {
            return new EmptyViewHolder(inflater.inflate(R.layout.new_list_no_more, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder carries no data and is left unbound.
        if (holder instanceof SingleImageInformationViewHolder) {
            ((SingleImageInformationViewHolder) holder).bindInformation(informations.get(position));
        } else if (holder instanceof MultiImageInformationViewHolder) {
            ((MultiImageInformationViewHolder) holder).bindInformation(informations.get(position));
        }
    }

    public void setInformations(List<FenjieInformation> informations) {
        this.informations = informations;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        if (this.footerVisible != footerVisible) {
            this.footerVisible = footerVisible;
            if (this.footerVisible) {
                // After the flag flips on, getItemCount() - 1 is the footer's position.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // After the flag flips off, the reduced count equals the old footer position.
                // Example: with 5 items the footer sat at 5, and the count falls from 6 to 5.
                notifyItemRemoved(getItemCount());
            }
        }
    }
}

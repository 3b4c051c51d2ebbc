/*
 * Shows a header at position 0 followed by one row per solution category. setSolutionInfo first
 * drops every category whose solution list is empty, then refreshes, so each category row that
 * gets bound has solutions. Category rows read the category list at position minus one to skip the
 * header.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.SolutionCategory;
import com.evrolio.android.network.result.SolutionInfo;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.home.SolutionCategoryViewHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.Iterator;

public class SolutionAdapter extends RecyclerView.Adapter {

    private SolutionInfo solutionInfo;

    @Override
    public int getItemCount() {
        // With no info or no categories the adapter shows nothing, not even the header; otherwise
        // there is one extra slot for the header.
        return solutionInfo == null || ListUtils.isEmpty(solutionInfo.getCategory_list()) ? 0 : solutionInfo.getCategory_list().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 2 is a category row.
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_solution, parent, false);
            holder = new SolutionCategoryViewHolder(view);
        } else if(viewType==1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_solutions_header, parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SolutionCategoryViewHolder) {
            ((SolutionCategoryViewHolder) holder).bind(solutionInfo.getCategory_list().get(position - 1));
        }
    }

    public void setSolutionInfo(SolutionInfo solutionInfo) {
        this.solutionInfo = solutionInfo;
        // solutionInfo is dereferenced here, so callers must pass a non-null value.
        if(!ListUtils.isEmpty(solutionInfo.getCategory_list())){
            // Removing through the iterator keeps the loop valid while it edits the caller's
            // category list in place.
            Iterator<SolutionCategory> iterator=solutionInfo.getCategory_list().iterator();
            while (iterator.hasNext()){
                SolutionCategory category=iterator.next();
                if(ListUtils.isEmpty(category.getSolution_list())){
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }
}

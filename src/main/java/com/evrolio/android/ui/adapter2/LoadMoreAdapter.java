/*
 * Wraps another adapter and appends a configurable number of extra rows, such as a loading footer,
 * after its items. Positions below the wrapped count pass straight to the wrapped adapter. The
 * extra rows use the reserved type 9029 and an empty footer holder.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;

/**
 * 自动加载的封装
 */

public class LoadMoreAdapter extends RecyclerView.Adapter {

    RecyclerView.Adapter wrappedAdapter;
    
    private int extraCount = 0;

    @Override
    public int getItemCount() {
        // With no wrapped adapter, only the extra rows are counted.
        return wrappedAdapter == null ? extraCount : wrappedAdapter.getItemCount() + extraCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 wrapped items and 1 extra, positions 0 to 9 delegate and position 10 is the
        // footer.
        if (position < getItemCount() - extraCount) {
            return wrappedAdapter.getItemViewType(position);
        } else {
            return 9029;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 9029) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    public void setWrappedAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 9029) {
            // Extra rows need no binding.
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * 设置额外的item count 如加载更多等等
     */
    public void setExtraCount(int count) {
        this.extraCount = count;
        notifyDataSetChanged();
    }


}

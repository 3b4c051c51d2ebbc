/*
 * Shows a solution category as a name above a horizontal list of its items. The nested
 * RecyclerView, its layout manager, divider and SolutionAdapter2 are created once per holder. bind
 * only updates the name and hands the category to that same adapter.
 */
package com.evrolio.android.ui.home;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.SolutionCategory;
import com.evrolio.android.ui.adapter2.SolutionAdapter2;

public class SolutionCategoryViewHolder extends RecyclerView.ViewHolder {

    private TextView categoryName;
    private RecyclerView recyclerView;

    private SolutionAdapter2 itemAdapter;

    public SolutionCategoryViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        categoryName = (TextView) view.findViewById(R.id.category_name);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        /*添加分割线*/
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.HORIZONTAL));
        itemAdapter = new SolutionAdapter2();
        recyclerView.setAdapter(itemAdapter);

    }

    public void bind(SolutionCategory category) {
        categoryName.setText(category.getName());
        // Reuses the adapter instead of replacing it, so the nested list keeps its layout manager
        // and decoration.
        itemAdapter.setCategory(category);
    }
}

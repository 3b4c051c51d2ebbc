/*
 * Configures a section header whose more link and divider are shown or hidden on each bind.
 */
package com.evrolio.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.AllSolutionsActivity;
import com.evrolio.android.ui.listener.EmptyClickListener;

public class SolutionHeaderViewHolder extends RecyclerView.ViewHolder {
    private View container;
    private View moreText;
    private View headerDivider;

    public SolutionHeaderViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        container=view;
        moreText=view.findViewById(R.id.more_text);
        headerDivider=view.findViewById(R.id.header_divider);
    }

    /**
     * Both branches assign a click listener, so a reused holder never keeps the all-solutions
     * action after a bind with hasMore false. With hasMore true, the whole header, not only the
     * text, starts AllSolutionsActivity.
     */
    public void bindState(boolean hasMore,boolean hasDivider) {
        if (hasMore){
            moreText.setVisibility(View.VISIBLE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllSolutionsActivity.start(container.getContext());
                }
            });
        }else {
            moreText.setVisibility(View.GONE);
            container.setOnClickListener(new EmptyClickListener());
        }
        // Divider visibility is set in both branches for the same reuse reason.
        if (hasDivider){
            headerDivider.setVisibility(View.VISIBLE);
        }else {
            headerDivider.setVisibility(View.GONE);
        }
    }
}

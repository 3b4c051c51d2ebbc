/*
 * Shows a solution page as a header web view, one row per service in the solution, and a footer.
 * setSolution swaps in the data and refreshes the list. Until then only the header and footer
 * exist, and the header stays unloaded because every bind branch needs a non-null solution. The
 * header URL is built from the type given to the constructor.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.result.Solution;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.holder.solution.ContentTextViewHolder;
import com.evrolio.android.ui.holder.solution.ServiceViewHolder;
import com.evrolio.android.ui.holder.solution.SolutionViewHolder;
import com.evrolio.android.ui.holder.solution.WebViewHolder;
import com.evrolio.android.ui.util.ListUtils;

/**
 * Description: 解决方案
 */

public class SolutionAdapter3 extends RecyclerView.Adapter {

    /**
     * Null until setSolution runs, and read by both getItemCount and onBindViewHolder.
     */
    private Solution solution;
    /**
     * Appended to UrlManager.SOLUTION_URL when the header loads.
     */
    private int type;

    public SolutionAdapter3(int type) {
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // Header and footer are always counted. A null solution or empty service list gives 2, and
        // 3 services give 5.
        return solution == null || ListUtils.isEmpty(solution.getService_list()) ? 2 : (solution.getService_list().size() + 2);
    }

    @Override
    public int getItemViewType(int position) {

        int START_TYPE_SERVICE = 3;
        int START_TYPE_FOOTER = 4;
        int START_TYPE_COMMERCIAL = 5;

        // Position 0 is the header, the last position is the footer and everything between is a
        // service row. With 3 services, positions 1 to 3 are services and 4 is the footer.
        if (position == 0) {
            return START_TYPE_COMMERCIAL;
        } else if (position > 0 && position == getItemCount() - 1) {
            return START_TYPE_FOOTER;
        } else {
            return START_TYPE_SERVICE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These numbers must match the ones in getItemViewType. An unknown type returns null.
        int START_TYPE_SOLUTION = 1;
        int START_TYPE_CONTENT = 2;
        int START_TYPE_SERVICE = 3;
        int START_TYPE_FOOTER = 4;
        int START_TYPE_COMMERCIAL = 5;

        if (viewType == START_TYPE_SOLUTION) {
            return new SolutionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.solution_item_cover, parent, false));
        } else if (viewType == START_TYPE_CONTENT) {
            return new ContentTextViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.solution_item_content, parent, false));
        } else if (viewType == START_TYPE_SERVICE) {
            return new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.solution_item_service, parent, false));
        } else if (viewType == START_TYPE_FOOTER) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.solution_footer, parent, false));
        } else if (viewType == START_TYPE_COMMERCIAL) {
            return new WebViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.solution_item_header, parent, false));
        }
        return null;
    }

    /**
     * Service rows are offset by the header, so position 1 reads service 0. The flag is true for
     * services 0, 2, 4 and so on, alternating between rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every branch checks solution, so rows bound before setSolution stay empty until
        // notifyDataSetChanged rebinds them.
        if (holder instanceof SolutionViewHolder && solution != null) {
            ((SolutionViewHolder) holder).bind(solution.getBanner(), solution.getTitle(), solution.getSlogan());
        } else if (holder instanceof ContentTextViewHolder && solution != null) {
            ((ContentTextViewHolder) holder).setContent(solution.getDescription());
        } else if (holder instanceof ServiceViewHolder && solution != null) {
            ((ServiceViewHolder) holder).bind(solution.getService_list().get(position - 1), (position - 1) % 2 == 0);
        } else if (holder instanceof WebViewHolder && solution != null) {
            ((WebViewHolder) holder).loadUrl(UrlManager.SOLUTION_URL + type);
        }
    }

    public void setSolution(Solution solution) {
        // Kept by reference, and the full refresh makes getItemCount recount the service rows.
        this.solution = solution;
        notifyDataSetChanged();
    }
}

/*
 * Lists the solutions of one category as tiles with an icon and a name, each opening that
 * solution's screen when tapped. setCategory replaces the category and refreshes the whole list. A
 * null category or a null solution list shows nothing.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Solution;
import com.evrolio.android.network.result.SolutionCategory;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.SolutionActivity;
import com.evrolio.android.util.Logger;

public class SolutionAdapter2 extends RecyclerView.Adapter {

    private SolutionCategory category;

    @Override
    public int getItemCount() {
        if (category != null && category.getSolution_list() != null) {
            return category.getSolution_list().size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SolutionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_solution_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SolutionViewHolder) holder).bind(category.getSolution_list().get(position));
    }


    public void setCategory(SolutionCategory category) {
        this.category = category;
        Logger.debug("all_solutions", "setCategory");
        notifyDataSetChanged();
    }

    private static class SolutionViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView thumbView;
        private TextView nameView;

        public SolutionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            thumbView = (ImageView) itemView.findViewById(R.id.solution_thumb);
            nameView = (TextView) itemView.findViewById(R.id.solution_name);
        }

        public void bind(final Solution solution) {
            Logger.debug("all_solutions", "title=" + solution.getName());
            // The icon URL is the solution's icon with a thumbnail suffix from OssImageUrls
            // appended; the placeholder shows while it loads.
            com.squareup.picasso.Picasso.with(thumbView.getContext()).load(solution.getIcon() + OssImageUrls.homeSolutionThumbnail()).placeholder(R.drawable.small_default_image).into(thumbView);
            nameView.setText(solution.getName());
            // The listener is replaced on each bind, so a reused holder opens the solution it now
            // shows, passed by name and id.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolutionActivity.start(rootView.getContext(), solution.getName(), solution.getSolution_id());
                }
            });
        }
    }
}

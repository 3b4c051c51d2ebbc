/*
 * Shows a service's rating count with a prefix to unfold its comments, and makes the count area
 * open the comment screen for that service. The view lookups run once, from the constructor. bind
 * can run again when the holder is reused, and each call replaces the click listener with one that
 * holds the new service.
 */
package com.evrolio.android.ui.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.activity.ServiceCommentActivity;

public class CommentCountViewHolder extends RecyclerView.ViewHolder {
    private ImageView expandIcon;
    private TextView commentCountView;
    private View countContainer;

    public CommentCountViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
        expandIcon = (ImageView) itemView.findViewById(R.id.user_comment_unfold_icon);
        countContainer = itemView.findViewById(R.id.comment_count_container);
    }

    public void bind(final Service service) {
        // Counts above 999 are capped, so 1200 shows "999+条评价" and 45 shows "45条评价". Both arms of
        // the ternary end up in String.valueOf(Object).
        commentCountView.setText(String.valueOf(
                service.getRate().getCount() > 999 ? "999+" : service.getRate().getCount()) + "条评价");
        expandIcon.setVisibility(View.VISIBLE);
        countContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service id is read when the click happens, from the service passed to the
                // latest bind.
                ServiceCommentActivity.start(v.getContext(), service.getService_id(), -1);
            }
        });
    }
}

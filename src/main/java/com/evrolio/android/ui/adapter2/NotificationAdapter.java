/*
 * Shows activity notifications in a RecyclerView followed by one footer row whose layout switches
 * between a loading-style footer and a no-more footer. Type 1 is a notification, and footerShown
 * picks type 3 (no more) or type 2 for the footer. A null or empty list shows no rows at all, not
 * even the footer.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.ActivityNotificationResult;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.notification.ActivityNotificationViewHolder;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private List<ActivityNotificationResult> notifications;

    private boolean footerShown = false;

    // one extra row for the footer
    @Override
    public int getItemCount() {
        // For example, 5 notifications give 6 rows, with index 5 as the footer.
        return ListUtils.isEmpty(notifications) ? 0 : notifications.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return footerShown ? 3 : 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? new ActivityNotificationViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.list_item_notification, parent, false)) :
                viewType == 2 ? new EmptyViewHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.order_list_footer, parent, false)) : new
                        EmptyViewHolder(LayoutInflater.from(parent
                                .getContext()).inflate(R.layout.list_footer_no_more, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no data, so only notification rows are bound, and they use the
        // position unchanged because the footer comes after all of them.
        if (holder instanceof ActivityNotificationViewHolder) {
            ((ActivityNotificationViewHolder) holder).bind(notifications.get(position));
        }
    }

    public void setNotifications(List<ActivityNotificationResult> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public void setFooterShown(boolean footerShown) {
        // Only the last row is refreshed; its view type changes with the flag, so the footer is
        // rebound with the other footer layout.
        this.footerShown = footerShown;
        // refresh the footer row
        notifyItemChanged(getItemCount() - 1);
    }
}

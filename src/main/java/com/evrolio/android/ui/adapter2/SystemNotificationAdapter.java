/*
 * Pages system notifications with one footer row after them. The footer shows a loading layout
 * until setNoMore(true) switches it to a no-more layout, and only the footer row is refreshed when
 * that flag changes.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.SystemNotificationResult;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.notification.SystemNotificationViewHolder;

import java.util.List;

/**
 * 系统消息列表Adapter
 */
public class SystemNotificationAdapter extends RecyclerView.Adapter {
    private List<SystemNotificationResult> notifications;
    private boolean noMore = false;

    @Override
    public int getItemCount() {
        // A non-empty list always gets exactly one footer, while an empty list gives zero rows and
        // therefore no footer. For example, 10 notifications give 11 rows, with the footer at
        // position 10.
        return ListUtils.isEmpty(notifications) ? 0 : notifications.size() + 1;
    }

    // 1: notification item, 2: loading footer, 3: "no more" footer
    @Override
    public int getItemViewType(int position) {
        // The last position picks 3 when noMore is set and 2 otherwise. Every earlier position is
        // 1.
        return position == getItemCount() - 1 ? noMore ? 3 : 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 both use EmptyViewHolder and differ only in the inflated layout, so the
        // view type alone decides which footer appears.
        return viewType == 1 ?
                new SystemNotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.system_notification_list_item, parent, false)) :
                viewType == 2 ? new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_footer, parent, false)) :
                        new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_no_more, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer sits after the notifications, so the position indexes notifications directly.
        // Footer holders are not bound.
        if (holder instanceof SystemNotificationViewHolder) {
            ((SystemNotificationViewHolder) holder).bind(notifications.get(position));
        }
    }

    public void setNotifications(List<SystemNotificationResult> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        // Refreshing just the last row is enough, because its view type changes with noMore and
        // RecyclerView then rebuilds it with the other layout.
        notifyItemChanged(getItemCount() - 1);
    }
}

/*
 * Lists customer-service contacts, showing each one's nickname and online-state text. Rows are
 * recycled through a ViewHolder kept in the row's tag. Clicking a row opens ChatActivity with that
 * contact's accid under the "identify" extra. setServices supplies the list; until then the count
 * is zero and getItem returns null.
 */
package com.evrolio.android.nim.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.nim.ui.activity.ChatActivity;

import java.util.List;

public class CustomerServiceAdapter extends BaseAdapter {
    private List<CustomerService> services;

    public void setServices(List<CustomerService> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return services == null ? null : services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up child views only when a row is first inflated; recycled rows reuse the holder
     * stored in their tag.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.customer_service_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.lastMessageTime = (TextView) convertView.findViewById(R.id.last_message_time);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.last_message);
            holder.onlineState = (TextView) convertView.findViewById(R.id.user_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(services.get(position).getNickname());
        holder.onlineState.setText(services.get(position).getOnlineStateDesc());
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position, so a recycled row opens the chat for its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), ChatActivity.class);
                // Reads the list when the click happens, so if setServices has replaced it since
                // binding, the item at this position in the new list is used.
                intent.putExtra("identify", services.get(position).getAccid());
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so getView can skip findViewById on recycled rows.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private TextView name;
        private TextView lastMessageTime;
        private TextView lastMessage;
        private TextView onlineState;
    }
}

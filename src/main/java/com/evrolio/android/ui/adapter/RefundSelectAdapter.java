/*
 * Shows refund reasons from an insertion-ordered map, using each key as the row text, while
 * getItem returns the matching value. getView picks a layout by view type and records that type in
 * a keyed tag. A recycled row of the other type is then inflated again instead of being reused.
 * Item rows also keep a holder in the plain tag.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.ListUtils;

import java.util.LinkedHashMap;

public class RefundSelectAdapter extends BaseAdapter {

    private LinkedHashMap<String, String> reasons;

    /**
     * Maps position to key by copying the key set to an array, so order follows map insertion, and
     * each call builds a new array; with keys A, B, C, position 1 gives B.
     */
    public String getKeyAt(int position) {
        return (String) reasons.keySet().toArray()[position];
    }

    public void setReasons(LinkedHashMap<String, String> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(reasons);
    }

    @Override
    public Object getItem(int position) {
        // Returns the value stored for the key at this position, not the key text the row shows.
        String s = (String) reasons.keySet().toArray()[position];
        return reasons.get(s);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // A recycled view is kept only if its type tag is 0; the cast unboxes the tag, so
            // every recycled view reaching here must carry that keyed tag.
            if (convertView == null || (Integer) convertView.getTag(R.id.tag_key_view_type) != 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_select_list_title, parent, false);
                convertView.setTag(R.id.tag_key_view_type, 0);
            }
        } else {
            RefundItemViewHolder viewHolder;
            // Same reuse rule for type 1 rows: the view is inflated again unless the recycled view
            // was tagged as an item row, and the holder is set with the type tag.
            if (convertView == null || (Integer) convertView.getTag(R.id.tag_key_view_type) != 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_select_list_item, parent, false);
                viewHolder = new RefundItemViewHolder();
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.item_text_view);
                convertView.setTag(viewHolder);
                convertView.setTag(R.id.tag_key_view_type, 1);
            } else {
                viewHolder = (RefundItemViewHolder) convertView.getTag();
            }
            // The row shows the key, as found by getKeyAt for this position.
            viewHolder.itemText.setText(getKeyAt(position));
        }
        return convertView;
    }

    private static final class RefundItemViewHolder {
        private TextView itemText;
    }
}

/*
 * Lists verification types, each with an icon, a title, a description and one of two state
 * buttons. A tap on either button sends the row's item to the OnItemClickListener given at
 * construction. getView creates a holder with the no-argument constructor, runs findViews and
 * stores it in the view tag before the first bind. The last row hides its bottom divider.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class VerifyItemAdapter extends BaseAdapter {
    private List<VerifyItem> items;

    /**
     * Passed to every bind; both state buttons report through it with the row's item.
     */
    private VerifyCenterActivity.OnItemClickListener callback;

    public VerifyItemAdapter(VerifyCenterActivity.OnItemClickListener callback) {
        this.callback = callback;
    }

    public void setItems(List<VerifyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.get(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerifyItemViewHolder holder;
        if(null == convertView){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.verify_center_item, parent, false);
            // findViews must run before bind, which uses the cached views.
            holder = new VerifyItemViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VerifyItemViewHolder) convertView.getTag();
        }

        // Indexed directly; getView runs only for positions the framework takes from getCount.
        VerifyItem vi = items.get(position);
        boolean showDivider = position == getCount() - 1;
        holder.bind(vi, showDivider, callback);

        return convertView;
    }

    private static class VerifyItemViewHolder{
        private ImageView icon;
        private TextView title;
        private TextView notVerifiedButton;
        private TextView verifiedButton;
        private TextView description;
        private View bottomDivider;

        public void findViews(View view){
            icon = (ImageView) view.findViewById(R.id.verify_icon);
            title = (TextView) view.findViewById(R.id.verify_type_name);
            notVerifiedButton = (TextView) view.findViewById(R.id.verify_state_not_verify);
            verifiedButton = (TextView) view.findViewById(R.id.verify_state_verified);
            description = (TextView) view.findViewById(R.id.verify_description);
            bottomDivider = view.findViewById(R.id.bottom_divider);
        }

        /**
         * Loads the icon and title, shows one state button chosen by verify_state, attaches the
         * click handlers, and then sets the description and the divider.
         */
        public void bind(final VerifyItem vi, boolean showDividier, final VerifyCenterActivity.OnItemClickListener callback){
            com.squareup.picasso.Picasso.with(icon.getContext()).load(vi.getThumb()).placeholder(R.drawable.small_default_image).into(icon);
            title.setText(vi.getTitle());
            // verify_state "success" shows the verified button, "inProcess" shows the other button
            // with an in-review label, and any other value, null included, shows that button with
            // the start-verification label.
            if("success".equals(vi.getVerify_state())){
                verifiedButton.setVisibility(View.VISIBLE);
                verifiedButton.setText("去查看");
                notVerifiedButton.setVisibility(View.GONE);
            } else if("inProcess".equals(vi.getVerify_state())){
                verifiedButton.setVisibility(View.GONE);
                notVerifiedButton.setVisibility(View.VISIBLE);
                notVerifiedButton.setText("审核中");
            } else {
                verifiedButton.setVisibility(View.GONE);
                notVerifiedButton.setVisibility(View.VISIBLE);
                notVerifiedButton.setText("立即认证");
            }
            // Both buttons get new listeners on every bind so that a recycled row reports its
            // current item, whichever button is visible.
            verifiedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClicked(vi);
                }
            });
            notVerifiedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClicked(vi);
                }
            });
            // Fall back to the default verify description when the item has none
            if(StringUtils2.isEmpty(vi.getDescription())){
                description.setText(vi.getVerifyDescription());
            } else {
                description.setText(vi.getDescription());
            }
            // True only for the last row; it hides the bottom divider.
            if(showDividier){
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Shows a list of browsed services and supports a delete-selection mode in which each row shows a
 * selector. setServices and setSelectMode replace state and redraw. selectAll and deselectAll set
 * the delete flag stored on each Service object itself, so a row's selection is restored whenever
 * it is rebound. getView reuses rows through a holder kept in the view tag and passes it the item,
 * the current mode and the adapter. A tap on a row's selector flips that item's flag and reports
 * it to the host activity through onItemSelected.
 */
package com.evrolio.android.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.activity.BrowseHistoryActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.TimeUtil;

import java.util.List;

public class BrowseHistoryAdapter extends BaseAdapter {
    /**
     * Host activity, told by onItemSelected about each single-row toggle.
     */
    private BrowseHistoryActivity activity;
    /**
     * Kept by reference, so the delete flags set on its items here are visible to whoever passed
     * the list in.
     */
    private List<Service> services;

    /**
     * Applied only inside bind: when true, each bound row shows its delete selector and hides the
     * left divider.
     */
    private boolean selectMode = false;


    public BrowseHistoryAdapter(BrowseHistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears every item's delete flag and redraws; skips both the loop and the redraw when
     * ListUtils reports the list empty, and does not call onItemSelected for the cleared items.
     */
    public void deselectAll() {
        if (!ListUtils.isEmpty(services)) {
            for (Service s : services) {
                s.setDelete(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Called from the selector click listener after the Service's flag has already been flipped,
     * so select equals the item's new isDelete value.
     */
    public void onItemSelected(Service service, boolean select) {
        activity.notifyItemSelectedStateChanged(service, select);
    }


    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    /**
     * The redraw is what makes the change visible, because the holder only reads the mode when
     * bind runs.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Marks every item for deletion; like deselectAll, it redraws but sends no per-item
     * notification to the activity.
     */
    public void selectAll() {
        if (!ListUtils.isEmpty(services)) {
            for (Service s : services) {
                s.setDelete(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(services);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.get(services, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setServices supplies a different
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled row carries its holder in the
        // tag, so findViewById runs once per row view.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_history_item, parent, false);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        Service s = services.get(position);
        // bind sets both states of each toggle it handles, so a recycled row does not keep
        // settings from the item it showed before.
        holder.bind(s, selectMode, this);

        return convertView;
    }

    /**
     * Caches one row's child views and the Service it currently shows. The listeners created in
     * findViews read the service field, so they act on whichever item was bound last.
     */
    private static class ServiceViewHolder {
        private View container;

        private ImageView thumbnail;
        private TextView titleText;
        private TextView priceText;
        private TextView locationText;

        private View userInfoContainer;
        private ImageView userAvatar;
        private TextView userNameText;
        private View searchDivider;
        private boolean showDivider = false;

        private View deleteContainer;
        private ImageView deleteIcon;
        private View leftDivider;

        private TextView timeText;
        private View topDivider;

        /**
         * Last bound item, read when the row container or the user-info area is tapped.
         */
        private Service service;

        public ServiceViewHolder(View view) {
            findViews(view);
        }

        private void findViews(View view) {
            container = view.findViewById(R.id.service_container);

            // Open the service detail only when not in delete-selection mode
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete mode is read from the selector's visibility, because the holder
                    // does not store the mode flag.
                    if(deleteContainer.getVisibility() != View.VISIBLE){
                        ServiceDetailActivity.start(v.getContext(), service.getService_id(), false);
                    }
                }
            });

            thumbnail = (ImageView) view.findViewById(R.id.service_thumbnail);
            titleText = (TextView) view.findViewById(R.id.service_title);
            priceText = (TextView) view.findViewById(R.id.service_price);
            locationText = (TextView) view.findViewById(R.id.service_location);

            userNameText = (TextView) view.findViewById(R.id.user_name);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);

            searchDivider = view.findViewById(R.id.search_divider);

            deleteContainer = view.findViewById(R.id.delete_selector_container);
            deleteIcon = (ImageView) view.findViewById(R.id.delete_selector);
            leftDivider = view.findViewById(R.id.left_divider);

            timeText = (TextView) view.findViewById(R.id.service_time);
            topDivider = view.findViewById(R.id.top_divider);

            userInfoContainer = view.findViewById(R.id.user_info_container);
        }

        /**
         * Applies the mode, the optional date header, the images, the price, the shop and channel
         * details and the selector state, then attaches the per-item click listeners.
         */
        public void bind(final Service s, boolean inDeleteMode, final BrowseHistoryAdapter adapter) {
            if (inDeleteMode) {
                deleteContainer.setVisibility(View.VISIBLE);
                leftDivider.setVisibility(View.GONE);
            } else {
                deleteContainer.setVisibility(View.GONE);
                leftDivider.setVisibility(View.VISIBLE);
            }
            // Rows flagged to show a time get a month-day header in place of the top divider;
            // view_time is passed unchanged to TimeUtil.formatMonthDay.
            if(s.isShowTime()){
                topDivider.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                long time = s.getView_time();
                String dateString = TimeUtil.formatMonthDay(time);
                timeText.setText(dateString);
            } else {
                topDivider.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }

            // Must be set on every bind so that the listeners from findViews open the current item
            // rather than a previously shown one.
            this.service = s;
            Context c = thumbnail.getContext();
            com.squareup.picasso.Picasso.with(c).load(s.getThumb()).placeholder(R.drawable.small_default_image).into(thumbnail);
            double price = s.getPrice();
            // Pick the price format by the number of decimals actually needed
            String priceString;
            // E.g. 12.0 uses the integer format, 12.5 the one-decimal format (rounding it to one
            // decimal gives 12.5 back), and 12.34 the general format.
            if ((int) price == price) {
                priceString = String.format(c.getResources().getString(R.string.order_price_int), (int) price);
            } else if (Math.round(price * 10) / 10.0 == price) {
                priceString = String.format(c.getResources().getString(R.string.order_price_one_float), price);
            } else {
                priceString = String.format(c.getResources().getString(R.string.order_price), price);
            }
            priceText.setText(priceString);
            // Avatar and shop name come from s.getShop(), so every Service bound here needs a
            // shop.
            com.squareup.picasso.Picasso.with(c).load(s.getShop().getFace()).placeholder(R.drawable.square_user_defaule_avatar).into(userAvatar);
            userNameText.setText(s.getShop().getShopname());
            if ("online".equals(s.getChannel())) {
                locationText.setVisibility(View.GONE);
                titleText.setText(s.getTitle());
                // The two leading spaces give the image span a character to replace: the icon
                // covers index 0 to 1, and the second space separates it from the title.
                SpannableString spannableString = new SpannableString("  " + s.getTitle());
                CenteredImageSpan span = new CenteredImageSpan(titleText.getContext(), R.drawable.online_channel_icon, CenteredImageSpan.verticalAlignCenter);
                spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(spannableString);
            } else {
                // Non-online services show their region text, so they need a region.
                locationText.setVisibility(View.VISIBLE);
                titleText.setText(s.getTitle());
                locationText.setText(s.getRegion().getInfo());
            }

            if (showDivider && searchDivider != null) {
                searchDivider.setVisibility(View.GONE);
            } else if (searchDivider != null) {
                searchDivider.setVisibility(View.VISIBLE);
            }

            // The selector image follows the stored flag, so a recycled row shows the right
            // selection after a scroll.
            if (s.isDelete()) {
                deleteIcon.setImageResource(R.drawable.browse_delete_selected);
            } else {
                deleteIcon.setImageResource(R.drawable.browse_delete_not_selected);
            }

            // A fresh listener is created on each bind so it captures this item s; it keeps the
            // image and the flag in step and then reports the new state through the adapter.
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (s.isDelete()) {
                        deleteIcon.setImageResource(R.drawable.browse_delete_not_selected);
                        s.setDelete(false);
                    } else {
                        deleteIcon.setImageResource(R.drawable.browse_delete_selected);
                        s.setDelete(true);
                    }
                    adapter.onItemSelected(s, s.isDelete());
                }
            });

            // Opens the shop's user page, using the shop id of the service currently bound to the
            // row.
            userInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(v.getContext(), service.getShop().getShop_id());
                }
            });
        }
    }
}

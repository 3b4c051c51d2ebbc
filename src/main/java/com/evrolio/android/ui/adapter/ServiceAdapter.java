/*
 * Lists services with a thumbnail, a formatted price, the shop's avatar and name, and either the
 * region or an online badge. Tapping a row opens the service, and tapping the user area opens the
 * shop's user page. updateFavoriteCount changes one entry's count in place and redraws.
 */
package com.evrolio.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    private List<Service> services;

    /**
     * Changes only the first service with a matching id, by a delta that may be negative, e.g. -1
     * after an unfavorite. setServices must have been called first.
     */
    public void updateFavoriteCount(int serviceId, int favoriteDelta) {
        for (int i = 0; i < services.size(); i++) {
            Service service = services.get(i);
            if (service.getService_id() == serviceId) {
                service.setFavorite_num(service.getFavorite_num() + favoriteDelta);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(services);
    }

    @Override
    public Object getItem(int i) {
        return ListUtils.get(services, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ServiceViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_service_layout, viewGroup, false);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }
        if (services != null) {
            holder.bind(services.get(i));
        }
        return convertView;
    }

    /**
     * Used only to hold views and the bound service, through setTag and getTag on the row.
     */
    private static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private TextView priceView;
        private TextView locationView;
        private Service service;
        private TextView userNameView;
        private ImageView avatarView;
        private View dividerView;
        private View userInfoContainer;
        // 为 true 时隐藏分割条
        private boolean hideDivider = false;


        public ServiceViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            thumbnail = (ImageView) itemView.findViewById(R.id.service_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.service_title);
            priceView = (TextView) itemView.findViewById(R.id.service_price);
            locationView = (TextView) itemView.findViewById(R.id.service_location);

            // Set once per row, but it reads the service field, which bind replaces, so a recycled
            // row opens the service it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceDetailActivity.start(ServiceViewHolder.this.itemView.getContext(), service.getService_id(), false);
                }
            });
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            dividerView = itemView.findViewById(R.id.search_divider);

            userInfoContainer = itemView.findViewById(R.id.user_info_container);
        }

        public void bind(Service service) {
            this.service = service;
            Context context = thumbnail.getContext();
            com.squareup.picasso.Picasso.with(context).load(service.getThumb() + OssImageUrls.squareThumbnailUrl()).placeholder(R.drawable.small_default_image).into(thumbnail);
            // 设置价格
            double price = this.service.getPrice();
            String priceText;
            // 12.0 uses the integer format. 12.5 uses the one-decimal format, because rounding it to
            // one decimal gives 12.5 back. 12.35 falls through to the general format.
            if (price == (int) price) {
                priceText = String.format(context.getResources().getString(R.string.order_price_int), (int) price);
            } else if (Math.round(price * 10) / 10.0 == price) {
                priceText = String.format(context.getResources().getString(R.string.order_price_one_float), price);
            } else {
                priceText = String.format(context.getResources().getString(R.string.order_price), price);
            }
            SpannableString temp = new SpannableString(priceText);
            // Shrinks only the first character of the formatted price to 10dp.
            temp.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(temp);
            com.squareup.picasso.Picasso.with(context).load(service.getShop().getFace()).placeholder(R.drawable.square_user_defaule_avatar).into(avatarView);
            userNameView.setText(service.getShop().getShopname());
            if ("online".equals(service.getChannel())) {
                locationView.setVisibility(View.GONE);
                titleView.setText(service.getTitle());
                // The two leading spaces give the image span a character to replace, index 0, with
                // the second space as a gap before the title.
                SpannableString spannableString = new SpannableString("  " + service.getTitle());
                CenteredImageSpan span = new CenteredImageSpan(titleView.getContext(), R.drawable.online_channel_icon, CenteredImageSpan.verticalAlignCenter);
                spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString);
            } else {
                locationView.setVisibility(View.VISIBLE);
                titleView.setText(service.getTitle());
                locationView.setText(service.getRegion().getInfo());
            }
            // The divider is optional in the layout, so both branches check it for null.
            if (hideDivider && dividerView != null) {
                dividerView.setVisibility(View.GONE);
            } else if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            userInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(v.getContext(), ServiceViewHolder.this.service.getShop().getShop_id());
                }
            });
        }
    }
}

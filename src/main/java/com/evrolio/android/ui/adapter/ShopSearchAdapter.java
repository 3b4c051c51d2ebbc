/*
 * Lists shops found by a search, each with avatar, name, industries, a shortened region, follower
 * count and service count.
 */
package com.evrolio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ShopSearchAdapter extends BaseAdapter {

    private List<Shop> shops;

    public void setShops(List<Shop> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(shops);
    }

    @Override
    public Object getItem(int i) {
        return ListUtils.get(shops, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ShopViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_user_item, viewGroup, false);
            holder = new ShopViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }
        if (shops != null) {
            holder.bind(shops.get(i), viewGroup.getContext());
        }
        return convertView;
    }

    private static class ShopViewHolder {
        private ImageView avatarView;
        private TextView nameView, locationView, industriesView, favoriteCountView, serviceCountView;

        private void bindViews(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
            nameView = (TextView) convertView.findViewById(R.id.user_name);
            locationView = (TextView) convertView.findViewById(R.id.user_location);
            industriesView = (TextView) convertView.findViewById(R.id.user_industries);
            favoriteCountView = (TextView) convertView.findViewById(R.id.favorite_count);
            serviceCountView = (TextView) convertView.findViewById(R.id.service_count);
        }

        private void bind(Shop shop, Context context) {
            com.squareup.picasso.Picasso.with(context).load(shop.getFace() + OssImageUrls.searchResultUserFace()).placeholder(R.drawable.square_user_defaule_avatar).into(avatarView);
            nameView.setText(shop.getShopname());
            industriesView.setText(shop.getShowIndustryNames());
            // Hides the location row when the shop has no region or empty region info.
            if (shop.getRegion() != null && !StringUtils2.isEmpty(shop.getRegion().getInfo())) {
                locationView.setVisibility(View.VISIBLE);
                // Longer than 5 characters is cut with an ellipsis, e.g. "ABCDEFG" becomes
                // "ABCDE...", while a 5-character region is shown whole.
                if (shop.getRegion().getInfo().length() > 5) {
                    locationView.setText(shop.getRegion().getInfo().substring(0, 5) + "...");
                } else {
                    locationView.setText(shop.getRegion().getInfo());
                }
            } else {
                locationView.setVisibility(View.GONE);
            }
            // The counts are shown with fixed Chinese suffixes built into the code, not taken from
            // string resources.
            favoriteCountView.setText(shop.getFans_num() + "人关注");
            serviceCountView.setText(shop.getPublished_service_num() + "个服务");
        }
    }
}

/*
 * Lays out a shop page in a RecyclerView as a fixed sequence of sections: verify info first, then
 * an intro if the shop has one, a gallery if it has pictures, then platform safeguard and a
 * footer. getItemCount and getItemViewType both derive this layout from the same two checks on the
 * current Shop, so the two must stay in step. Only the verify, intro and gallery holders receive
 * data; the safeguard and footer are static layouts.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.viewholder.HorizontalListViewHolder;
import com.evrolio.android.ui.viewholder.user.PlatformSafeguardViewHolder;
import com.evrolio.android.ui.viewholder.ShopVerifyViewHolder;
import com.evrolio.android.ui.viewholder.UserAbstractViewHolder;
import com.evrolio.android.util.StringUtils2;

public class ShopInfoAdapter extends RecyclerView.Adapter {
    private Shop shop;
    /**
     * Passed unchanged to ShopVerifyViewHolder on every bind; nothing in this adapter changes it
     * from -1.
     */
    private int selectedPosition = -1;
    private ShopVerifyViewHolder.ShopVerifyListener listener;

    public ShopInfoAdapter(ShopVerifyViewHolder.ShopVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Three rows are always present, plus one each for the intro and the gallery: an intro but
        // no gallery gives 4 rows, of types 1, 2, 4 and 5.
        return shop == null ? 0 : (3 + (StringUtils2.isEmpty(shop.getIntro()) ? 0 : 1) + (ListUtils
                .isEmpty(shop.getGallery()) ? 0 : 1));
    }

    // 1: verify info, 2: intro, 3: gallery, 4: platform safeguard, 5: footer
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            // With both optional sections, positions 0 to 4 map to types 1 to 5 in order.
            if (!StringUtils2.isEmpty(shop.getIntro())) {
                if (position == 1) {
                    return 2;
                } else if (ListUtils.isEmpty(shop.getGallery())) {
                    return position == 2 ? 4 : 5;
                } else {
                    return position == 2 ? 3 : position == 3 ? 4 : 5;
                }
            } else {
                // Without an intro, positions shift down by one. With a gallery, position 1 is the
                // gallery (3), 2 the safeguard (4) and 3 the footer (5).
                if (ListUtils.isEmpty(shop.getGallery())) {
                    return position == 1 ? 4 : 5;
                } else {
                    return position == 1 ? 3 : position == 2 ? 4 : 5;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.user_info_zhima_layout, parent, false);
            // The verify holder is built with null; its listener is supplied on each bind instead.
            holder = new ShopVerifyViewHolder(view, null);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.user_abstract, parent, false);
            holder = new UserAbstractViewHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.user_info_show_pictures, parent, false);
            holder = new HorizontalListViewHolder(view);
        } else if (viewType == 4) {
            View view = layoutInflater.inflate(R.layout.user_info_platform_safeguard, parent,
                    false);
            holder = new PlatformSafeguardViewHolder(view);
        } else {
            // Any view type other than 1 to 4 falls through to the footer layout.
            View view = layoutInflater.inflate(R.layout.user_info_fragment_footer, parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopVerifyViewHolder) {
            ((ShopVerifyViewHolder) holder).bind(selectedPosition, shop, listener);
        } else if (holder instanceof UserAbstractViewHolder) {
            ((UserAbstractViewHolder) holder).bind(shop.getIntro());
        } else if (holder instanceof HorizontalListViewHolder) {
            ((HorizontalListViewHolder) holder).setItems(shop.getGallery());
        }
    }

    public void setShop(Shop shop) {
        // A null shop empties the list because getItemCount returns 0, so getItemViewType is never
        // asked about a missing shop.
        this.shop = shop;
        notifyDataSetChanged();
    }
}

/*
 * Shows a user's favorited services as list rows, recycling each row view with a holder stored in
 * the row's tag. Each row shows the thumbnail, the formatted price, the shop's avatar and name,
 * and either an online-channel icon in the title or the service region. The row's more button
 * opens a dialog with three actions: cancel the favorite, open the shop page, or share. Share
 * arguments are fetched once per service id and kept in one SparseArray owned by the adapter and
 * handed to every holder. A successful cancel removes the row through the adapter and posts a
 * favorite-count event of -1 for that service.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

public class FavoriteServiceAdapter extends BaseAdapter {
    private List<FavoriteItem> items;
    /**
     * Keyed by service id and shared by every holder through bind. setItems never clears it, so
     * arguments fetched for a service are reused for as long as this adapter lives.
     */
    private final SparseArray<ShareArgs> shareArgsCache = new SparseArray<>();

    /**
     * Removes only the first item whose service id matches, then stops. notifyDataSetChanged runs
     * only on a match, so an unknown id leaves the list and the views unchanged. The removal
     * changes the same list object the caller passed to setItems.
     */
    private void removeItemByServiceId(int id) {
        Iterator<FavoriteItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            FavoriteItem item = iterator.next();
            final Service service = item.getService();
            if (service.getService_id() == id) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setItems(List<FavoriteItem> items) {
        // Keeps the caller's list reference, so later removals change the caller's list as well.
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
        // The id is the position, so ids shift down by one for every row after a removed item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder viewHolder;
        // A new row and holder are built only when there is no recycled view. A recycled view
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_favorite_service_item, parent, false);
            viewHolder = new ServiceViewHolder(convertView, this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServiceViewHolder) convertView.getTag();
        }
        if (this.items != null) {
            // First and last flags drive the dividers. With 3 items, position 0 gets isFirst and
            // position 2 gets isLast.
            viewHolder.bind(this.items.get(position), shareArgsCache, position == 0, position == getCount() - 1);
        }
        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold itemView, although it is used by a BaseAdapter.
     * The click listeners read the service and favoriteItem fields when they are clicked, so they
     * act on whatever item was bound most recently.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView priceView;
        private TextView locationView;
        private ImageView avatarView;
        private TextView userNameView;
        private TextView titleView;
        private View searchDivider;
        private View userInfoContainer;
        private View moreContainer;
        private View topDivider;
        private Service service;
        private FavoriteItem favoriteItem;
        private boolean isLast = false;
        private FavoriteServiceAdapter adapter;
        private SparseArray<ShareArgs> shareArgsCache;
        private View invalidText;

        public ServiceViewHolder(View itemView, FavoriteServiceAdapter adapter) {
            // super must run first because initViews reads this.itemView.
            super(itemView);
            this.adapter = adapter;
            initViews(itemView);
        }

        /**
         * Builds a new dialog on every tap of the more button. Its actions read the holder's
         * service field at click time, not at the time the dialog was built.
         */
        private Dialog createMoreDialog(final Context context) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(R.layout.favorite_service_dialog);
            UiUtils.setupTransparentDialog(dialog);
            dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
            dialog.findViewById(R.id.cancel_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavorite(service.getService_id(), dialog);
                }
            });
            dialog.findViewById(R.id.shop_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(context, service.getShop().getShop_id());
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.share_service).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or expired favorite cannot be shared. The user gets a toast and
                    // the dialog closes with no request.
                    if (favoriteItem == null || favoriteItem.isExpire()) {
                        UiUtils.showToast(context, "服务已失效");
                        dialog.dismiss();
                        return;
                    }
                    // A cache hit skips the network call and opens the share dialog at once.
                    final ShareArgs shareArgs1 = shareArgsCache.get(service.getService_id());
                    if (shareArgs1 != null) {
                        dialog.dismiss();
                        final ShareDialog shareDialog = new ShareDialog(context, true);
                        shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                            @Override
                            public void onShare(int shareMedia) {
                                // Hands the selected platform and the cached arguments to
                                // ShareHelper, then closes the share dialog.
                                ShareHelper.share(UiUtils.findActivity(context), shareMedia, shareArgs1.getTitle(),
                                        shareArgs1.getDesc(), shareArgs1.getUrl(), shareArgs1.getIcon(), shareArgs1.getMessage(),
                                        new DialogShareListener(shareDialog));
                                shareDialog.dismiss();
                            }
                        });
                        shareDialog.show();
                    } else {
                        // Saves the id in a local before the request. The cache entry then goes
                        // under the id that was asked for, even if the holder is rebound to
                        // another service before the response arrives.
                        final int shareServiceId = service.getService_id();
                        // The subscriber is bound to the activity hosting the row, which must be a
                        // BaseActivity or the cast fails.
                        HttpManager.getInstance().getApiManagerProxy().getServiceShareArgs(shareServiceId).subscribe(new LifecycleSubscriber<BaseResult<ShareArgs>>((BaseActivity) UiUtils.findActivity(moreContainer)) {
                            @Override
                            public void onNext(BaseResult<ShareArgs> serviceShareArgsBaseResult) {
                                super.onNext(serviceShareArgsBaseResult);
                                final ShareArgs shareArgs = serviceShareArgsBaseResult.getData();
                                // The more dialog closes only once data arrives. On error it stays
                                // open, because onError only defers to the superclass.
                                dialog.dismiss();
                                shareArgsCache.put(shareServiceId, shareArgs);
                                final ShareDialog shareDialog = new ShareDialog(context, true);
                                shareDialog.setOnShareListener(new ShareDialog.ShareListener() {
                                    @Override
                                    public void onShare(int shareMedia) {
                                        ShareHelper.share(UiUtils.findActivity(context), shareMedia, shareArgs.getTitle(),
                                                shareArgs.getDesc(), shareArgs.getUrl(), shareArgs.getIcon(), shareArgs.getMessage(),
                                                new DialogShareListener(shareDialog));
                                        shareDialog.dismiss();
                                    }
                                });
                                shareDialog.show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        });
                    }
                }
            });
            return dialog;
        }

        private void cancelFavorite(final int serviceId, final Dialog dialog) {
            // The favorite endpoint is called with the current user token and the service id.
            String userToken = UserManager.getInstance().getUserToken();
            HttpManager.getInstance().getApiManagerProxy().favorite(serviceId, userToken).subscribe(new LifecycleSubscriber<BaseResult<FavoriteResult>>((BaseActivity) UiUtils.findActivity(moreContainer)) {
                @Override
                public void onNext(BaseResult<FavoriteResult> favoriteResultBaseResult) {
                    super.onNext(favoriteResultBaseResult);
                    // Success is signalled by isType(). Only then are the dialog dismissed, the
                    // row removed, a toast shown, and -1 posted for this service. If the call
                    // fails, the dialog stays open.
                    if (favoriteResultBaseResult != null && favoriteResultBaseResult.isType()) {
                        dialog.dismiss();
                        adapter.removeItemByServiceId(serviceId);
                        UiUtils.showToast(UiUtils.findActivity(moreContainer), "取消收藏成功");
                        EventBus.getDefault().post(new ServiceFavoriteCountChangedEvent(-1, serviceId));
                    }
                }
            });
        }

        private void initViews(View itemView) {
            thumbnailView = (ImageView) itemView.findViewById(R.id.service_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.service_title);
            priceView = (TextView) itemView.findViewById(R.id.service_price);
            locationView = (TextView) itemView.findViewById(R.id.service_location);
            // Tapping anywhere on the row opens the detail page of the service bound at the time
            // of the tap.
            this.itemView.setOnClickListener
                    (new View.OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            ServiceDetailActivity.start(ServiceViewHolder.this.itemView.getContext(), service.getService_id(), false);
                        }
                    });
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            searchDivider = itemView.findViewById(R.id.search_divider);
            userInfoContainer = itemView.findViewById(R.id.user_info_container);
            moreContainer = this.itemView.findViewById(R.id.favorite_service_more_container);
            topDivider = itemView.findViewById(R.id.top_divider);
            invalidText = this.itemView.findViewById(R.id.invalid_text);
        }

        /**
         * Overwrites all the per-row state the listeners depend on. It must run before any click,
         * or service is still null.
         */
        public void bind(final FavoriteItem favoriteItem, SparseArray<ShareArgs> shareArgsSparseArray, boolean isFirst, boolean isLast) {
            this.favoriteItem = favoriteItem;
            this.shareArgsCache = shareArgsSparseArray;
            this.service = favoriteItem.getService();
            this.isLast = isLast;
            Context context = thumbnailView.getContext();
            // The thumbnail URL is the service's thumb with the square-thumbnail suffix appended.
            String imgUrl = service.getThumb() + OssImageUrls.squareThumbnailUrl();
            Picasso.with(context).load(imgUrl).placeholder(R
                    .drawable.small_default_image).into(thumbnailView);
            double price = service.getPrice();
            String priceString;
            // Picks the shortest fitting format. 12.0 uses the integer format, 12.5 passes the
            // one-decimal check because rounding it to one decimal gives 12.5 back, and other prices
            // use the general format.
            if (price == (int) price) {
                priceString = String.format(context.getResources().getString(R.string.order_price_int), (int) price);
            } else if (Math.round(price * 10) / 10.0 == price) {
                priceString = String.format(context.getResources().getString(R.string.order_price_one_float), price);
            } else {
                priceString = String.format(context.getResources().getString(R.string.order_price), price);
            }
            // Shrinks only the first character of the formatted price to 10dp, whichever format
            // branch produced it.
            SpannableString spannableString = new SpannableString(priceString);
            spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx
                    (10f)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);
            Picasso.with(context).load(service.getShop().getFace()).placeholder
                    (R.drawable.square_user_defaule_avatar)
                    .into(avatarView);
            userNameView.setText(service.getShop().getShopname());
            // Online services hide the location. All other channels show the region text and need
            // a non-null region.
            if ("online".equals(service.getChannel())) {
                locationView.setVisibility(View.GONE);
                titleView.setText(service.getTitle());
                // The title gets two leading spaces. The first is replaced by the centered icon
                // and the second keeps a gap before the text.
                SpannableString titleSpan = new SpannableString("  " + service.getTitle());
                titleSpan.setSpan(new CenteredImageSpan(titleView.getContext(), R.drawable
                        .online_channel_icon, CenteredImageSpan.verticalAlignCenter), 0, 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(titleSpan);
            } else {
                locationView.setVisibility(View.VISIBLE);
                titleView.setText(service.getTitle());
                locationView.setText(service.getRegion().getInfo());
            }
            // The search divider may be absent from the layout, hence the null checks. When
            // present, it is hidden only on the last row.
            if (this.isLast && this.searchDivider != null) {
                this.searchDivider.setVisibility(View.GONE);
            } else if (this.searchDivider != null) {
                this.searchDivider.setVisibility(View.VISIBLE);
            }
            this.userInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(v.getContext(), service.getShop().getShop_id());
                }
            });
            this.moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createMoreDialog(v.getContext()).show();
                }
            });
            // The top divider shows only on the first row. The invalid marker below follows the
            // item's expired flag.
            if (isFirst) {
                this.topDivider.setVisibility(View.VISIBLE);
            } else {
                this.topDivider.setVisibility(View.GONE);
            }
            if (favoriteItem.isExpire()) {
                this.invalidText.setVisibility(View.VISIBLE);
            } else {
                this.invalidText.setVisibility(View.GONE);
            }
        }
    }
}

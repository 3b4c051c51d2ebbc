/*
 * Shows a user's followed shops as list rows, recycling each row view with a holder kept in the
 * row's tag. Each row shows the avatar, name, industries, a region cut to five characters, fan
 * count and published-service count. The more button opens a dialog to cancel following the shop
 * or to share it. Share arguments are fetched once per shop id and kept in one SparseArray that
 * the adapter hands to every holder. A successful cancel removes the row through the adapter and
 * posts a shop favorite-change event of -1.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ShopFavoriteChangeEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.callback.DialogShareListener;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.dialog.ShareDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

public class FavoriteShopAdapter extends BaseAdapter {
    private List<FavoriteItem> items;
    /**
     * Keyed by shop id and shared by every holder through bind. It is never cleared while the
     * adapter lives.
     */
    private final SparseArray<ShareArgs> shareArgsCache;
    /**
     * Passed to every holder and used only as the Picasso request tag, so avatar loads can be
     * paused or cancelled as a group.
     */
    private Object host;

    public FavoriteShopAdapter(Object host) {
        this.host = host;
        shareArgsCache = new SparseArray<>();
    }

    /**
     * Removes only the first item whose shop id matches and refreshes the list only on a match. It
     * changes the same list object that was passed to setItems.
     */
    private void removeItemByShopId(int id) {
        Iterator<FavoriteItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            FavoriteItem item = iterator.next();
            final Shop shop = item.getShop();
            if (shop.getShop_id() == id) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setItems(List<FavoriteItem> items) {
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
        // The id is the position, so ids of later rows shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder shopViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_shop_list_item, parent, false);
            // The holder needs both the constructor (host) and initViews (views and adapter)
            // before bind can run.
            shopViewHolder = new ShopViewHolder(host);
            shopViewHolder.initViews(convertView, this);
            convertView.setTag(shopViewHolder);
        } else {
            shopViewHolder = (ShopViewHolder) convertView.getTag();
        }
        if (this.items != null) {
            // The parent's context is used to load images.
            shopViewHolder.bind(this.items.get(position).getShop(), parent.getContext(), shareArgsCache);
        }
        return convertView;
    }

    private static class ShopViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView locationView;
        private TextView industriesView;
        private TextView fansCountView;
        private TextView serviceCountView;
        private FavoriteShopAdapter adapter;
        private View moreContainer;
        private Object host;
        private SparseArray<ShareArgs> shareArgsCache;

        public ShopViewHolder(Object host) {
            this.host = host;
        }

        /**
         * The shop is a parameter captured by this dialog. All of its actions therefore apply to
         * the shop that was bound when the dialog was opened, even if the row is recycled
         * afterwards.
         */
        private Dialog createMoreDialog(final Context context, final Shop shop) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(R.layout.dialog_favorite_shop);
            UiUtils.setupTransparentDialog(dialog);
            dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
            dialog.findViewById(R.id.cancel_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavorite(shop.getShop_id(), dialog);
                }
            });
            dialog.findViewById(R.id.share_service).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cache hit opens the share dialog at once, without a request.
                    final ShareArgs shareArgs = shareArgsCache.get(shop.getShop_id());
                    if (shareArgs != null) {
                        dialog.dismiss();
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
                    } else {
                        // The subscriber is bound to the activity hosting the row, which must be a
                        // BaseActivity. On error the more dialog stays open.
                        HttpManager.getInstance().getApiManagerProxy().getShopShareArgs(shop.getShop_id()).subscribe(new LifecycleSubscriber<BaseResult<ShareArgs>>((BaseActivity) UiUtils.findActivity(moreContainer)) {
                            @Override
                            public void onNext(BaseResult<ShareArgs> serviceShareArgsBaseResult) {
                                super.onNext(serviceShareArgsBaseResult);
                                final ShareArgs shareArgs = serviceShareArgsBaseResult.getData();
                                // The result is cached before the dialog is dismissed, so any
                                // later share of the same shop skips the request.
                                shareArgsCache.put(shop.getShop_id(), shareArgs);
                                dialog.dismiss();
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

        private void cancelFavorite(final int shopId, final Dialog dialog) {
            // Success is signalled by isType(). Only then are the dialog dismissed, the row
            // removed, -1 posted for the shop, and a toast shown. If the call fails, the dialog
            // stays open.
            HttpManager.getInstance().getApiManagerProxy().cancelFavoriteShop(shopId).subscribe(new LifecycleSubscriber<BaseResult>((BaseActivity) UiUtils.findActivity(moreContainer)) {
                @Override
                public void onNext(BaseResult baseResult) {
                    super.onNext(baseResult);
                    if (baseResult != null && baseResult.isType()) {
                        dialog.dismiss();
                        adapter.removeItemByShopId(shopId);
                        EventBus.getDefault().post(new ShopFavoriteChangeEvent(-1, shopId));
                        UiUtils.showToast(UiUtils.findActivity(moreContainer), "取消关注成功");
                    }
                }
            });
        }

        private void initViews(View itemView, FavoriteShopAdapter adapter) {
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            moreContainer = itemView.findViewById(R.id.favorite_user_more_container);
            locationView = (TextView) itemView.findViewById(R.id.user_location);
            industriesView = (TextView) itemView.findViewById(R.id.user_industries);
            fansCountView = (TextView) itemView.findViewById(R.id.favorite_count);
            serviceCountView = (TextView) itemView.findViewById(R.id.service_count);
            // The adapter is kept so a successful cancel can remove its own row.
            this.adapter = adapter;
        }

        private void bind(final Shop shop, Context context, SparseArray<ShareArgs> shareArgsSparseArray) {
            this.shareArgsCache = shareArgsSparseArray;
            // The avatar URL is the shop face with the search-result suffix appended, tagged with
            // host.
            Picasso.with(context).load(shop.getFace() + OssImageUrls.searchResultUserFace()).tag(host).placeholder(R.drawable
                    .square_user_defaule_avatar).into(this.avatarView);
            nameView.setText(shop.getShopname());
            industriesView.setText(shop.getShowIndustryNames());
            // A missing region or empty region info hides the location view.
            if (shop.getRegion() == null || StringUtils2.isEmpty(shop.getRegion().getInfo())) {
                locationView.setVisibility(View.GONE);
            } else {
                locationView.setVisibility(View.VISIBLE);
                // Info longer than five characters is cut to its first five plus "...". For
                // example, "ABCDEFG" becomes "ABCDE...", while "ABCDE" is shown unchanged.
                if (shop.getRegion().getInfo().length() > 5) {
                    locationView.setText(shop.getRegion().getInfo().substring(0, 5) + "...");
                } else {
                    locationView.setText(shop.getRegion().getInfo());
                }
            }
            // Both counts are shown as the number followed by a fixed label.
            fansCountView.setText(shop.getFans_num() + "人关注");
            serviceCountView.setText(shop.getPublished_service_num() + "个服务");
            // The listener is reset on each bind so a recycled row opens the dialog for its
            // current shop.
            moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createMoreDialog(v.getContext(), shop).show();
                }
            });
        }
    }
}

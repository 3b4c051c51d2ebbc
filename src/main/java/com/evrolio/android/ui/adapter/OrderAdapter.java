/*
 * Shows orders as sold_order_item rows: the shop avatar and name, the buyer-side state text, and
 * the first goods entry's thumbnail, title and slogan. Prices go through OrderPriceHelper and
 * action buttons through OrderActionButtons2, and their results decide which margins the row uses.
 * The host object from the constructor is passed to every OrderViewHolder and used as the Picasso
 * tag on each image request. getView inflates a row once and has its holder look up the views,
 * then calls bind for every position. Taps on the shop tab open user info, and taps on the service
 * area open order details.
 */
package com.evrolio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Goods;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.order.OrderActionButtons2;
import com.evrolio.android.ui.order.OrderPriceHelper;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private List<Order> orders;
    /**
     * Used only as the Picasso request tag, passed to each holder this adapter creates.
     */
    private Object host;

    public OrderAdapter(Object host) {
        this.host = host;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(orders);
    }

    @Override
    public Object getItem(int position) {
        // Null orders give null, but a position past the end of a non-null list throws from
        // List.get.
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sold_order_item, parent, false);
            // bindViews must run before bind, because bind reads the view fields and the two
            // helpers that bindViews sets up.
            viewHolder = new OrderViewHolder(host);
            viewHolder.bindViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        // isLast is true only for the final position, for example position 2 of 3 orders.
        viewHolder.bind(orders.get(position), position == getCount() - 1 ? true : false);
        return convertView;
    }


    /**
     * One holder lives as long as its row view and is bound again for each order that row shows,
     * so every visibility, listener and margin it sets must be reset on each bind.
     */
    private static class OrderViewHolder {
        private View userTab;
        private ImageView userAvatar;
        private TextView userName;
        private TextView orderState;
        private ImageView serviceThumb;
        private TextView serviceTitle;
        private TextView serviceSlogan;
        private TextView servicePrice;
        private TextView buyCount;
        private TextView serviceSum;
        private TextView confirmReceipt;
        private TextView contactSeller;
        private TextView cancelOrder;
        private TextView textMore;
        private TextView refundState;
        private View checkoutTimeContainer;
        private TextView orderCheckoutTime;
        private TextView orderOriginPrice;
        private View orderDivider;
        private View orderServiceContainer;
        private TextView buyCount2;
        private OrderActionButtons2 actionsHelper;
        private OrderPriceHelper priceHelper;
        private Object host;

        public OrderViewHolder(Object host) {
            this.host = host;
        }

        /**
         * Looks up each child view once and builds the helpers over them: the action helper gets
         * the more, contact, cancel, confirm and refund-state texts plus a true flag, and the
         * price helper gets the price, count, sum and origin-price texts, so later binds pass only
         * the order.
         */
        private void bindViews(View v) {
            userTab = v.findViewById(R.id.user_tab);
            userAvatar = (ImageView) v.findViewById(R.id.user_avatar);
            userName = (TextView) v.findViewById(R.id.user_name);
            orderState = (TextView) v.findViewById(R.id.order_state);
            serviceThumb = (ImageView) v.findViewById(R.id.service_thumb);
            serviceTitle = (TextView) v.findViewById(R.id.service_title);
            serviceSlogan = (TextView) v.findViewById(R.id.service_slogan);
            servicePrice = (TextView) v.findViewById(R.id.service_price);
            buyCount = (TextView) v.findViewById(R.id.buy_count);
            serviceSum = (TextView) v.findViewById(R.id.service_sum);
            confirmReceipt = (TextView) v.findViewById(R.id.confirm_receipt);
            contactSeller = (TextView) v.findViewById(R.id.contact_seller);
            cancelOrder = (TextView) v.findViewById(R.id.cancel_order);
            textMore = (TextView) v.findViewById(R.id.text_more);
            refundState = (TextView) v.findViewById(R.id.refund_state);
            orderCheckoutTime = (TextView) v.findViewById(R.id.order_checkout_time);
            orderOriginPrice = (TextView) v.findViewById(R.id.order_origin_price);
            actionsHelper = new OrderActionButtons2(textMore, contactSeller, cancelOrder, confirmReceipt, refundState, true);
            priceHelper = new OrderPriceHelper(servicePrice, buyCount, serviceSum, orderOriginPrice);
            orderDivider = v.findViewById(R.id.order_divider);
            orderServiceContainer = v.findViewById(R.id.order_service_container);
            buyCount2 = (TextView) v.findViewById(R.id.buy_count2);
            checkoutTimeContainer = v.findViewById(R.id.order_checkout_time_container);
        }

        /**
         * The order must have a shop and at least one goods entry, since getGoods_list().get(0) is
         * read without a check. The helpers set the refund-state and origin-price visibility, so
         * they must run before the container and margin logic at the end.
         */
        private void bind(final Order order, boolean isLast) {
            Context context = userAvatar.getContext();
            // The URL is the shop face followed by a suffix from OssImageUrls; the placeholder
            // shows until loading ends, and every request shares the host tag.
            Picasso.with(context).load(order.getShop().getFace() + OssImageUrls.buyOrderSellerFace()).tag(host).placeholder(R.drawable.user_default_avatar).into(userAvatar);
            userName.setText(order.getShop().getShopname());
            orderState.setText(order.getBuyerStateDescription());
            Goods goods = order.getGoods_list().get(0);
            Picasso.with(userAvatar.getContext()).load(goods.getThumb() + OssImageUrls.orderThumbnail()).tag(host).placeholder(R.drawable.small_default_image).into(serviceThumb);
            serviceTitle.setText(goods.getTitle());
            serviceSlogan.setText(goods.getSlogan());
            // INVISIBLE keeps the view's space. The container check below counts a time that is
            // not visible as absent.
            orderCheckoutTime.setVisibility(View.INVISIBLE);
            // A new listener is set on every bind so a recycled row opens the shop of the order it
            // shows now, not the one it showed earlier.
            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.start(v.getContext(), order.getShop().getShop_id());
                }
            });
            priceHelper.bind(order, context);
            actionsHelper.updateButtons(order);
            actionsHelper.updateRefundState(order);

            orderServiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order number is the only value taken from the order; BACK_TYPE_HOME, -1
                    // and false are fixed for every row.
                    OrderDetailActivity.start(v.getContext(), OrderDetailActivity.BACK_TYPE_HOME, -1, order.getOrder_no(), false);
                }
            });

            // The count comes from the first goods entry only; an order_num of 3 gives 共计3件服务.
            buyCount2.setText("共计" + order.getGoods_list().get(0).getOrder_num() + "件服务");

            //两者都没有
            if (orderCheckoutTime.getVisibility() != View.VISIBLE && orderOriginPrice.getVisibility() == View.GONE) {
                // Since orderCheckoutTime was set to INVISIBLE earlier in this bind and neither
                // helper receives that view, the outcome rests only on the origin price: the
                // container hides exactly when the price helper left it GONE.
                checkoutTimeContainer.setVisibility(View.GONE);
            } else {//其中一个有
                checkoutTimeContainer.setVisibility(View.VISIBLE);
            }
            // Both margins are written in each branch because recycled rows keep their old layout
            // params: 16dp when the refund state and the container are both visible, otherwise
            // 28dp. A visible refund state with no origin price hides the container and so gets
            // 28dp.
            if (refundState.getVisibility() == View.VISIBLE && checkoutTimeContainer.getVisibility() == View.VISIBLE) {
                //设置上边距
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refundState.getLayoutParams();
                layoutParams.topMargin = StringUtils2.dpToPx(16f);
                refundState.setLayoutParams(layoutParams);
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) checkoutTimeContainer.getLayoutParams();
                layoutParams1.topMargin = StringUtils2.dpToPx(16f);
                checkoutTimeContainer.setLayoutParams(layoutParams1);
            } else {
                //设置上边距
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) refundState.getLayoutParams();
                layoutParams.topMargin = StringUtils2.dpToPx(28f);
                refundState.setLayoutParams(layoutParams);
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) checkoutTimeContainer.getLayoutParams();
                layoutParams1.topMargin = StringUtils2.dpToPx(28f);
                checkoutTimeContainer.setLayoutParams(layoutParams1);
            }
        }
    }
}

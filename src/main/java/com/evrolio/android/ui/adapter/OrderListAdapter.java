/*
 * Renders a list of orders from the seller's side. Each row shows the buyer's avatar and nickname,
 * the seller-facing state, the first goods item with thumbnail, title, slogan and count, prices,
 * action buttons, refund state and one state-dependent timestamp. setOrders replaces the list and
 * triggers a redraw. getView inflates a row only when none can be reused and keeps an
 * OrderViewHolder in its tag, which rebinds every field on each call. The host object given to the
 * constructor is passed to each holder and used as the Picasso tag for both images. Tapping the
 * buyer area opens a chat with the buyer, and tapping the goods area opens the order detail
 * screen.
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
import com.evrolio.android.network.result.Goods;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.order.OrderActionButtons2;
import com.evrolio.android.ui.order.OrderPriceHelper;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Any object; used only as the Picasso tag for row images, so those requests can be grouped by
     * that tag.
     */
    private Object host;

    public OrderListAdapter(Object host) {
        this.host = host;
    }

    private List<Order> orders;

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
        return ListUtils.get(orders, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sold_order_item, parent, false);
            holder = new OrderViewHolder(host);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // The second argument flags the final row: with five orders, position 4 equals getCount()
        // - 1 and gets true.
        holder.bind(orders.get(position), position == getCount() - 1);
        return convertView;
    }

    /**
     * Holds one row's views and the helpers built from them. bindViews must run once before bind,
     * because bind uses every field it fills.
     */
    private static class OrderViewHolder {
        private ImageView userAvatar;
        private TextView      userName;
        private TextView      orderState;
        private ImageView       serviceThumb;
        private TextView        serviceTitle;
        private TextView        servicePrice;
        private TextView        buyCount;
        private TextView        serviceSum;
        private TextView        contactSeller;
        private TextView        confirmReceipt;
        private TextView        cancelOrder;
        private TextView        moreText;
        private TextView        refundState;
        private TextView        checkoutTime;
        private TextView        originPrice;
        private View            serviceContainer;
        private Object host;
        private TextView buyCount2;
        private TextView serviceSlogan;
        private View checkoutTimeContainer;

        public OrderViewHolder(Object host) {
            this.host = host;
        }

        private void bindViews(View view) {
            orderState = (TextView) view.findViewById(R.id.order_state);
            serviceThumb = (ImageView) view.findViewById(R.id.service_thumb);
            serviceTitle = (TextView) view.findViewById(R.id.service_title);
            servicePrice = (TextView) view.findViewById(R.id.service_price);
            buyCount = (TextView) view.findViewById(R.id.buy_count);
            serviceSum = (TextView) view.findViewById(R.id.service_sum);
            confirmReceipt = (TextView) view.findViewById(R.id.confirm_receipt);
            contactSeller = (TextView) view.findViewById(R.id.contact_seller);
            cancelOrder = (TextView) view.findViewById(R.id.cancel_order);
            moreText = (TextView) view.findViewById(R.id.text_more);
            refundState = (TextView) view.findViewById(R.id.refund_state);
            checkoutTime = (TextView) view.findViewById(R.id.order_checkout_time);
            originPrice = (TextView) view.findViewById(R.id.order_origin_price);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
            // The button and price helpers wrap the same row views for the holder's whole life;
            // bind only hands them each new order.
            actionButtons = new OrderActionButtons2(moreText, contactSeller,
                    cancelOrder, confirmReceipt, refundState, false);
            priceViewer = new OrderPriceHelper(servicePrice, buyCount, serviceSum, originPrice);

            userTab = view.findViewById(R.id.user_tab);

            orderDivider = view.findViewById(R.id.order_divider);
            serviceContainer = view.findViewById(R.id.order_service_container);

            buyCount2 = (TextView) view.findViewById(R.id.buy_count2);

            serviceSlogan = (TextView) view.findViewById(R.id.service_slogan);
            checkoutTimeContainer = view.findViewById(R.id.order_checkout_time_container);
        }

        private OrderActionButtons2 actionButtons;
        private OrderPriceHelper priceViewer;
        private View userTab;
        private View orderDivider;

        /**
         * Picks one timestamp per order state and prefixes it with a matching label. Rows are
         * recycled, so every branch sets the view's visibility itself instead of relying on an
         * earlier bind.
         */
        private void setCheckoutTime(Order order) {
            if ("waitPay".equals(order.getState())) {//待支付-下单时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("下单时间：" + StringUtils2.formatTime(order.getOrder_time()));
            } else if ("waitReceive".equals(order.getState())) {//待接单-付款时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("付款时间：" + StringUtils2.formatTime(order.getPay_time()));
            } else if ("waitDeliver".equals(order.getState())) {//待交付-接单时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("接单时间：" + StringUtils2.formatTime(order.getReceive_time()));
            } else if ("waitConfirm".equals(order.getState())) {//待确认-交付时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("交付时间：" + StringUtils2.formatTime(order.getDeliver_time()));
            } else if ("finish".equals(order.getState())) {//已完成-退款完成时显示申请时间，否则显示交付时间
                checkoutTime.setVisibility(View.VISIBLE);
                if ("finish".equals(order.getRefund_state())) {
                    checkoutTime.setText("申请时间：" + StringUtils2.formatTime(order.getRefund_apply_time()));
                }else{
                    checkoutTime.setText("交付时间：" + StringUtils2.formatTime(order.getDeliver_time()));
                }
            } else if ("cancel".equals(order.getState())) {//取消订单-下单时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("下单时间：" + StringUtils2.formatTime(order.getOrder_time()));
            } else if("systemClose".equals(order.getState())){//系统关闭-系统关闭时间
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("系统关闭：" + StringUtils2.formatTime(order.getSystem_close_time()));
            }else if ("waitRate".equals(order.getState())) {
                checkoutTime.setVisibility(View.VISIBLE);
                checkoutTime.setText("交付时间：" + StringUtils2.formatTime(order.getDeliver_time()));
            } else {
                checkoutTime.setVisibility(View.GONE);
            }
        }

        private void bind(final Order order, boolean lastItem) {
            final Context context = orderState.getContext();
            // The avatar URL is the buyer's face URL with the OssImageUrls suffix appended; the
            // placeholder shows until loading ends.
            com.squareup.picasso.Picasso.with(context)
                    .load(order.getBuyer().getFace() + OssImageUrls.buyOrderSellerFace())
                    .tag(host)
                    .placeholder(R.drawable.user_default_avatar)
                    .into(userAvatar);
            userName.setText(order.getBuyer().getNickname());

            orderState.setText(order.getSellerStateDescription());
            // Only the first goods item is shown. An empty goods list makes get(0) throw, so every
            // order bound here must carry at least one item.
            Goods temp = order.getGoods_list().get(0);
            // The thumbnail is resized to 76 dp square and center-cropped; if dpToPx uses 3 px per
            // dp, that is 228 by 228 pixels.
            com.squareup.picasso.Picasso.with(context)
                    .load(temp.getThumb() + OssImageUrls.orderThumbnail())
                    .resize(StringUtils2.dpToPx(76), StringUtils2.dpToPx(76))
                    .centerCrop()
                    .tag(host)
                    .placeholder(R.drawable.small_default_image)
                    .into(serviceThumb);
            serviceTitle.setText(temp.getTitle());

            // originPrice is one of this helper's views, and its visibility is read further down,
            // so this call must come before that check.
            priceViewer.bind(order, context);

            // refundState was handed to this helper in bindViews, and its visibility is read
            // below, so these calls must also come first.
            actionButtons.updateButtons(order);
            actionButtons.updateRefundState(order);

            // A new listener per bind captures the current order, so a recycled row never opens a
            // chat with a former buyer. The cast needs the row to sit inside a BaseActivity.
            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimLoginManager.getInstance().openChatById((BaseActivity) UiUtils.findActivity(v), order.getBuyer().getBuyer_id());
                }
            });
            // Must run before the container check below, which reads checkoutTime's visibility.
            setCheckoutTime(order);
            // Cancelled orders open the detail screen with BACK_TYPE_OTHER and all other states
            // with BACK_TYPE_HOME; the -1 and false arguments are the same in both cases.
            serviceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("cancel".equals(order.getState())) {
                        OrderDetailActivity.start(v.getContext(), OrderDetailActivity.BACK_TYPE_OTHER, -1, order.getOrder_no(), false);
                    } else {
                        OrderDetailActivity.start(v.getContext(), OrderDetailActivity.BACK_TYPE_HOME, -1, order.getOrder_no(), false);
                    }
                }
            });

            // Builds the total-count line from the first item's order_num, e.g. an order_num of 3
            // gives 共计3件服务.
            buyCount2.setText("共计" + order.getGoods_list().get(0).getOrder_num() + "件服务");

            serviceSlogan.setText(order.getGoods_list().get(0).getSlogan());

            // The container around the timestamp and original price hides only when both are gone;
            // either one visible keeps it shown.
            if (checkoutTime.getVisibility() == View.GONE && originPrice.getVisibility() == View.GONE) {
                checkoutTimeContainer.setVisibility(View.GONE);
            }else{
                checkoutTimeContainer.setVisibility(View.VISIBLE);
            }
            // When the refund line and the timestamp row both show, each gets a 16 dp top margin;
            // otherwise both get 28 dp. Both branches set both margins, so a recycled row never
            // keeps an earlier order's spacing. The casts need parent layouts whose params are
            // MarginLayoutParams.
            if(refundState.getVisibility() == View.VISIBLE && checkoutTimeContainer.getVisibility() == View.VISIBLE){
                ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)refundState.getLayoutParams());
                lp.topMargin = StringUtils2.dpToPx(16F);
                refundState.setLayoutParams(lp);

                ViewGroup.MarginLayoutParams lp2 = ((ViewGroup.MarginLayoutParams)checkoutTimeContainer.getLayoutParams());
                lp2.topMargin = StringUtils2.dpToPx(16F);
                checkoutTimeContainer.setLayoutParams(lp2);
            }else{
                ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)refundState.getLayoutParams());
                lp.topMargin = StringUtils2.dpToPx(28F);
                refundState.setLayoutParams(lp);

                ViewGroup.MarginLayoutParams lp2 = ((ViewGroup.MarginLayoutParams)checkoutTimeContainer.getLayoutParams());
                lp2.topMargin = StringUtils2.dpToPx(28F);
                checkoutTimeContainer.setLayoutParams(lp2);
            }
        }

    }
}

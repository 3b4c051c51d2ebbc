/*
 * Binds one service listing: thumbnail, title, formatted price, shop avatar and name, and either a
 * location or an online marker. The row click opens the detail page for the service stored by the
 * latest bind, and the user info area opens the shop's page. setHideDivider must be called before
 * bind to take effect, since bind reads the flag.
 */
package com.evrolio.android.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.util.StringUtils2;

public class ServiceViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail;
    private TextView titleText;
    private TextView priceText;
    private TextView locationText;
    /**
     * Set by bind and read by the row click listener, which is installed once in initViews.
     */
    private Service service;

    private boolean hideDivider = false;

    private TextView shopNameText;
    private ImageView avatar;
    private View divider;
    private View userInfoContainer;

    public ServiceViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(final View view) {
        thumbnail = (ImageView) view.findViewById(R.id.service_thumbnail);
        titleText = (TextView) view.findViewById(R.id.service_title);
        priceText = (TextView) view.findViewById(R.id.service_price);
        locationText = (TextView) view.findViewById(R.id.service_location);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetailActivity.start(itemView.getContext(), service.getService_id(), false);
            }
        });
        shopNameText = (TextView) view.findViewById(R.id.user_name);
        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        divider = view.findViewById(R.id.search_divider);
        userInfoContainer = view.findViewById(R.id.user_info_container);
    }

    public void bind(Service service) {
        this.service = service;
        Context context = thumbnail.getContext();

        Picasso.with(context)
                .load(service.getThumb() + OssImageUrls.squareThumbnailUrl())
                .placeholder(R.drawable.small_default_image)
                .into(thumbnail);

        // Chooses the shortest format: 12.0 uses the integer string; 12.5 passes the one-decimal
        // check because Math.round(125.0) / 10.0 is 12.5; 12.34 fails it, since 123 / 10.0 is
        // 12.3, and uses the general format.
        double price = this.service.getPrice();
        String labelStr = "";
        if (price == (int) price) {
            labelStr = String.format(context.getResources().getString(R.string.order_price_int), (int) price);
        } else if (Math.round(price * 10) / 10.0 == price) {
            labelStr = String.format(context.getResources().getString(R.string.order_price_one_float), price);
        } else{
            labelStr = String.format(context.getResources().getString(R.string.order_price), price);
        }
        SpannableString spanStr = new SpannableString(labelStr);
        // Shrinks only the first character of the price label to 10 dp.
        spanStr.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10)), 0, 1, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(spanStr);
        Picasso.with(context)
                .load(service.getShop().getFace())
                .placeholder(R.drawable.square_user_defaule_avatar)
                .into(avatar);
        shopNameText.setText(service.getShop().getShopname());
        // Online services hide the location and prefix the title with two spaces, the first
        // replaced by a centred icon span; the plain title set just before is overwritten at once.
        if ("online".equals(service.getChannel())) {
            locationText.setVisibility(View.GONE);
            titleText.setText(service.getTitle());
            SpannableString onlineSpannable= new SpannableString("  "+service.getTitle());
            CenteredImageSpan imageSpan=new CenteredImageSpan(titleText.getContext(), R.drawable
                    .online_channel_icon, CenteredImageSpan.verticalAlignCenter);
            onlineSpannable.setSpan(imageSpan,0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(onlineSpannable);
        } else {
            locationText.setVisibility(View.VISIBLE);
            titleText.setText(service.getTitle());
            // Offline services need a region, since its info is read without a null check.
            locationText.setText(service.getRegion().getInfo());
        }
        // The divider is optional in the layout, hence the null checks; the else branch restores
        // visibility on reused holders.
        if (hideDivider && divider != null) {
            divider.setVisibility(View.GONE);
        } else if(divider!=null){
            divider.setVisibility(View.VISIBLE);
        }
        // Set again on every bind, so the click uses the shop of the current service.
        userInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(v.getContext(), service.getShop().getShop_id());
            }
        });
    }

    public void setHideDivider(boolean hideDivider) {
        this.hideDivider = hideDivider;
    }
}

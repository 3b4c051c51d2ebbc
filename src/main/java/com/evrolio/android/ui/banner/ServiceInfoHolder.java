/*
 * Fills the summary block of a service detail list: title, slogan, price, favorite count,
 * location, rating figures, shop deposit, and the shop's card with avatar and verification badges.
 * bind stores the service and registers the holder with the default EventBus. onMessage can then
 * refresh the favorite count on the main thread when a ServiceFavoriteCountChangedEvent with the
 * same service id arrives. The registration stays until unregister is called.
 */
package com.evrolio.android.ui.banner;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceInfoHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    private TextView sloganText;

    private TextView priceText;

    private TextView favoriteText;

    private TextView locationText;

    private ImageView locationIcon;

    private TextView consistencyText;

    private TextView efficiencyText;

    private TextView dealCountText;

    private TextView shopDepositText;

    private TextView shopDepositNameText;

    private ImageView avatarImage;

    private TextView userNameText;

    private TextView userRateText;

    private View trueNameText;

    private View companyText;

    private View depositText;

    private View userInfoContainer;

    /**
     * The last bound service. onMessage reads it both to match event ids and to get the count it
     * shows.
     */
    private Service service;

    private TextView responseTimeText;

    public ServiceInfoHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        titleText = (TextView) itemView.findViewById(R.id.service_title);
        sloganText = (TextView) itemView.findViewById(R.id.service_slogan);
        priceText = (TextView) itemView.findViewById(R.id.service_price);
        favoriteText = (TextView) itemView.findViewById(R.id.service_detail_favorite_text);
        locationText = (TextView) itemView.findViewById(R.id.service_detail_location_text);
        locationIcon = (ImageView) itemView.findViewById(R.id.service_detail_location_icon);
        consistencyText = (TextView) itemView.findViewById(R.id.service_rate_consistency);
        efficiencyText = (TextView) itemView.findViewById(R.id.service_rate_efficiency);
        dealCountText = (TextView) itemView.findViewById(R.id.service_deal_count);
        shopDepositText = (TextView) itemView.findViewById(R.id.shop_deposit);
        shopDepositNameText = (TextView) itemView.findViewById(R.id.shop_deposit_name);
        avatarImage = (ImageView) itemView.findViewById(R.id.user_avatar);
        userInfoContainer = itemView.findViewById(R.id.user_info_container);
        userNameText = (TextView) itemView.findViewById(R.id.user_name);
        userRateText = (TextView) itemView.findViewById(R.id.user_rate);
        trueNameText = itemView.findViewById(R.id.truename_text);
        companyText = itemView.findViewById(R.id.company_text);
        depositText = itemView.findViewById(R.id.deposit_text);
        responseTimeText = (TextView) itemView.findViewById(R.id.shop_contact_response_time);
    }


    /**
     * Prefixes the formatted price with a fullwidth yen sign (U+FFE5) and sizes only that first
     * character at 14dp, so the number keeps the TextView's own text size.
     */
    private CharSequence formatPrice(double price){
        String priceStr = StringUtils2.formatDecimal(price);
        SpannableString spannableString = new SpannableString("\uffe5"+priceStr);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(14.0f)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void bind(final Service info){
        this.service = info;
        // The first bind registers this holder with the default EventBus (a rebind keeps that
        // registration); it lasts until unregister().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sloganText.setText(info.getSlogan());
        priceText.setText(formatPrice(info.getPrice()));
        // The count is followed by a fixed suffix; onMessage writes the same text when it
        // refreshes the count.
        favoriteText.setText(info.getFavorite_num() + "人收藏");
        // Online services get a centred channel icon before the title and no location. The two
        // leading spaces give the span characters to cover, and the icon replaces only the first
        // of them.
        if("online".equals(info.getChannel())) {
            SpannableString span = new SpannableString("  " + info.getTitle());
            span.setSpan(new CenteredImageSpan(titleText.getContext(),
                            R.drawable.online_channel_icon,
                            CenteredImageSpan.verticalAlignCenter),
                    0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(span);
            locationText.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }else {
            titleText.setText(info.getTitle());
            locationText.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);
            // On this branch the service must carry a region, since getRegion() is read directly.
            locationText.setText(info.getRegion().getInfo());
        }
        consistencyText.setText(StringUtils2.formatDecimal(info.getConsistency()));
        efficiencyText.setText(StringUtils2.formatDecimal(info.getEfficiency()));
        dealCountText.setText(String.valueOf(info.getFinish_order_num()));
        // A deposit above zero shows its amount with the yen prefix together with its label; zero
        // or less hides both views.
        if(info.getShop().getVerify().getDeposit() > 0){
            shopDepositText.setText("\uffe5" + StringUtils2.formatDecimal(info.getShop().getVerify().getDeposit()));
            shopDepositText.setVisibility(View.VISIBLE);
            shopDepositNameText.setVisibility(View.VISIBLE);
        }else {
            shopDepositText.setVisibility(View.GONE);
            shopDepositNameText.setVisibility(View.GONE);
        }
        // The avatar address is the shop face plus a suffix from OssImageUrls, and the placeholder
        // shows until Picasso finishes loading.
        Picasso.with(avatarImage.getContext())
                .load(info.getShop().getFace() + OssImageUrls.editUserInfoUserFace())
                .placeholder(R.drawable.square_user_defaule_avatar)
                .into(avatarImage);
        userNameText.setText(info.getShop().getShopname());
        userRateText.setText(StringUtils2.formatDecimal(info.getShop().getRate_score()));
        if(info.getShop().getVerify().isCompany()){
            companyText.setVisibility(View.VISIBLE);
        }else {
            companyText.setVisibility(View.GONE);
        }

        if(info.getShop().getVerify().isTruename()){
            trueNameText.setVisibility(View.VISIBLE);
        }else {
            trueNameText.setVisibility(View.GONE);
        }

        // The deposit badge follows hasDeposit(), separately from the amount check above.
        if(info.getShop().getVerify().hasDeposit()){
            depositText.setVisibility(View.VISIBLE);
        }else {
            depositText.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and captures info, so a tap opens the user page of
        // the shop bound last.
        userInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(v.getContext(), info.getShop().getShop_id());
            }
        });
        responseTimeText.setText(info.getShop().getResponse_time());
    }

    /**
     * Runs on the main thread because it writes to a view. The event id is used only for matching;
     * the number shown comes from the stored service object, so the text changes only if that
     * object's favorite count has already been updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ServiceFavoriteCountChangedEvent event) {
        if(service != null && service.getService_id() == event.mServiceId){
            favoriteText.setText(service.getFavorite_num() + "人收藏");
        }

    }

    /**
     * Ends the bus registration made by bind; after this call, favorite events no longer reach
     * this holder.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}

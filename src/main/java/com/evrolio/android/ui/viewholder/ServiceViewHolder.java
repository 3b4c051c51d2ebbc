/*
 * Fills a service list row with a thumbnail, a formatted price, a title with either a region or an
 * online-channel badge, a slogan and two optional dividers. bindViews runs once from the
 * constructor to find the views and attach the row click handler. bind stores the Service, which
 * that handler reads to open ServiceDetailActivity, so bind must run before a click.
 */
package com.evrolio.android.ui.viewholder;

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
import com.evrolio.android.ui.span.CenteredImageSpan;
import com.evrolio.android.util.StringUtils2;

public class ServiceViewHolder extends RecyclerView.ViewHolder {

    /**
     * When true, bind hides searchDivider; otherwise bind shows it whenever the layout has one.
     */
    private boolean hideSearchDivider = false;

    private ImageView thumbnail;
    private TextView title;
    private TextView price;
    private TextView location;
    private Service service;
    private View searchDivider;
    private TextView slogan;
    private View topDivider;

    public ServiceViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(final View itemView) {
        thumbnail = (ImageView) itemView.findViewById(R.id.service_thumbnail);
        title = (TextView) itemView.findViewById(R.id.service_title);
        price = (TextView) itemView.findViewById(R.id.service_price);
        location = (TextView) itemView.findViewById(R.id.service_location);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the row opens whichever service was bound
                // last.
                ServiceDetailActivity.start(itemView.getContext(), service.getService_id(), false);
            }
        });
        searchDivider = itemView.findViewById(R.id.search_divider);
        slogan = (TextView) itemView.findViewById(R.id.service_slogan);
        topDivider = itemView.findViewById(R.id.top_divider);
    }

    public void bind(Service service, boolean showTopDivider) {
        if(showTopDivider) {
            topDivider.setVisibility(View.VISIBLE);
        }else {
            topDivider.setVisibility(View.GONE);
        }
        this.service = service;
        Context context = thumbnail.getContext();
        // Appends the square-thumbnail suffix from OssImageUrls to the raw thumb URL; the
        // placeholder shows until the load finishes.
        Picasso.with(context)
                .load(service.getThumb() + OssImageUrls.squareThumbnailUrl())
                .placeholder(R.drawable.small_default_image)
                .into(thumbnail);

        double priceValue = this.service.getPrice();
        String priceString;
        // Picks a format by how many decimals matter: 12.0 equals its int cast and uses the
        // integer format; 12.5 rounds to itself at one decimal (125 / 10) and uses the one-decimal
        // format; 12.34 fails both checks and falls through to the general price format.
        if (priceValue == (int) (priceValue)) {
            priceString = String.format(context.getResources().getString(R.string.order_price_int), (int) priceValue);
        } else if (Math.round(priceValue * 10D) / 10D == priceValue) {
            priceString = String.format(context.getResources().getString(R.string.order_price_one_float), priceValue);
        } else {
            priceString = String.format(context.getResources().getString(R.string.order_price), priceValue);
        }
        SpannableString priceSpan = new SpannableString(priceString);
        // Shrinks only the first character of the formatted price to 10dp, converted to pixels.
        priceSpan.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(10.0F)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(priceSpan);

        if ("online".equals(service.getChannel())) {
            location.setVisibility(View.GONE);
            title.setText(service.getTitle());
            // The icon span replaces the first of the two leading spaces, and the second keeps a
            // gap before the title; this replaces the plain text set just above.
            SpannableString titleSpan = new SpannableString("  " + service.getTitle());
            titleSpan.setSpan(new CenteredImageSpan(title.getContext(), R.drawable.online_channel_icon, CenteredImageSpan.verticalAlignCenter), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(titleSpan);
        } else {
            location.setVisibility(View.VISIBLE);
            title.setText(service.getTitle());
            // Offline services show the region text, so getRegion must not return null on this
            // branch.
            location.setText(service.getRegion().getInfo());
        }
        // Some layouts have no search divider, hence the null checks on both branches.
        if (hideSearchDivider && searchDivider != null) {
            searchDivider.setVisibility(View.GONE);
        } else if (searchDivider != null) {
            searchDivider.setVisibility(View.VISIBLE);
        }
        this.slogan.setText(service.getSlogan());
    }

}

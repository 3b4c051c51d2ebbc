/*
 * Binds a Service to a two-column card. The constructor sizes the thumbnail square to half the
 * usable screen width. bind sets padding by column, loads the thumbnail, fills the title and
 * formatted price, and opens the service detail page on tap.
 */
package com.evrolio.android.ui.holder.solution;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.widget.TopRoundCornerImageView;
import com.evrolio.android.util.StringUtils2;

public class ServiceViewHolder extends RecyclerView.ViewHolder {
    private TopRoundCornerImageView thumb;
    private TextView priceText, titleText;
    private View container;
    private int size;
    public ServiceViewHolder(View itemView) {
        super(itemView);
        this.container = itemView;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        thumb = (TopRoundCornerImageView) itemView.findViewById(R.id.service_thumb);
        titleText = (TextView) itemView.findViewById(R.id.service_title);
        priceText = (TextView) itemView.findViewById(R.id.service_price);
        // Two columns share the screen less 24dp; e.g. a 1080px screen where 24dp is 72px gives
        // (1080 - 72) / 2 = 504px per side. The cast below requires the thumbnail's parent to be a
        // LinearLayout.
        size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(24.0F)) / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumb.getLayoutParams();
        params.width = params.height = size;
        thumb.setLayoutParams(params);
    }

    public void bind(final Service service, boolean isLeft) {
        // Left cells pad 8dp outside and 4dp inside, and right cells the reverse, so the outer
        // edges and the 4 + 4 gap add up to the 24dp removed from the width.
        if (isLeft) {
            container.setPadding(StringUtils2.dpToPx(8.0F), 0, StringUtils2.dpToPx(4.0F), StringUtils2.dpToPx(8.0F));
        } else {
            container.setPadding(StringUtils2.dpToPx(4.0F), 0, StringUtils2.dpToPx(8.0F), StringUtils2.dpToPx(8.0F));
        }
        Picasso.with(thumb.getContext()).load(service.getThumb() + OssImageUrls.solutionServiceThumb()).placeholder(R.drawable.small_default_image).into(thumb);
        titleText.setText(service.getTitle());
        priceText.setText(StringUtils2.formatAmount(service.getPrice()));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetailActivity.start(container.getContext(), service.getService_id(), false);
            }
        });
    }
}

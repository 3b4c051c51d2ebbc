/*
 * Shows a news item with three thumbnails, plus author, title and a compact read count, and opens
 * the article detail when the row is tapped. The three image views are found and sized once, using
 * the dimensions the base class computed. Each bindInformation call loads all three images with a
 * placeholder and replaces the row's click listener.
 */
package com.evrolio.android.ui.information;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.InformationDetailActivity;

public class MultiImageInformationViewHolder extends InformationViewHolder {
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;

    public MultiImageInformationViewHolder(View itemView) {
        super(itemView);
        // Both classes have a private initViews, so neither overrides the other. The base lookups
        // run inside super, and then this class's lookups run with imageWidth and imageHeight
        // already set.
        initViews(itemView);
    }

    private void initViews(View itemView) {
        imageView1 = (ImageView) itemView.findViewById(R.id.information_image1);
        imageView2 = (ImageView) itemView.findViewById(R.id.information_image2);
        imageView3 = (ImageView) itemView.findViewById(R.id.information_image3);

        applyImageSize(imageView1);
        applyImageSize(imageView2);
        applyImageSize(imageView3);
    }

    public void bindInformation(final FenjieInformation information) {
        authorView.setText(information.getMp().getNickname());
        titleView.setText(information.getTitle());

        // Each URL is the item's thumbnail path with the news image suffix appended. The
        // placeholder shows until the load finishes. All three views share one item, so
        // imageView1's context serves for all of them.
        Picasso.with(imageView1.getContext())
                .load(information.getThumb() + OssImageUrls.fenjieNewsImage())
                .placeholder(R.drawable.big_default_image)
                .into(imageView1);
        Picasso.with(imageView1.getContext())
                .load(information.getThumb2() + OssImageUrls.fenjieNewsImage())
                .placeholder(R.drawable.big_default_image)
                .into(imageView2);
        Picasso.with(imageView1.getContext())
                .load(information.getThumb3() + OssImageUrls.fenjieNewsImage())
                .placeholder(R.drawable.big_default_image)
                .into(imageView3);

        // Counts under 10000 are shown in full. Larger counts are shown in units of 万 with one
        // decimal, so 12345 becomes 1.2345 and then "1.2万".
        if (information.getView_num() < 10000) {
            readCountView.setText(String.valueOf(information.getView_num()));
        } else {
            float count = ((float)information.getView_num()) / 10000;
            // String.format uses the default locale, so the decimal separator can vary by device.
            readCountView.setText(String.format("%.1f万", count));
        }

        // The URL, share data and news id come from the item captured at bind time.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationDetailActivity.start(
                        v.getContext(),
                        information.getUrl(),
                        information.getShare(),
                        information.getNews_id());
            }
        });
    }
}

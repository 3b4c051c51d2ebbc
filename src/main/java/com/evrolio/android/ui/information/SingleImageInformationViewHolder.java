/*
 * Shows a news item with a single thumbnail, plus author, title and a compact read count, and
 * opens the article detail when the row is tapped. The image view is sized once from the base
 * class's computed dimensions. Each bind loads the thumbnail with a placeholder and replaces the
 * row's click listener.
 */
package com.evrolio.android.ui.information;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.InformationDetailActivity;

public class SingleImageInformationViewHolder extends InformationViewHolder {
    private ImageView singleImageView;

    public SingleImageInformationViewHolder(View itemView) {
        super(itemView);
        // This private initViews runs after the base constructor, so the image size is already set
        // when applyImageSize runs.
        initViews(itemView);
    }

    private void initViews(View itemView) {
        singleImageView = (ImageView) itemView.findViewById(R.id.single_image);
        applyImageSize(singleImageView);
    }

    public void bindInformation(final FenjieInformation information) {
        authorView.setText(information.getMp().getNickname());
        titleView.setText(information.getTitle());
        Picasso.with(singleImageView.getContext())
                .load(information.getThumb() + OssImageUrls.fenjieNewsImage())
                .placeholder(R.drawable.big_default_image)
                .into(singleImageView);

        // Views of 10000 or more switch to units of 万 with one decimal. For example, 25600 becomes
        // "2.6万" and 9999 stays "9999".
        if (information.getView_num() < 10000) {
            readCountView.setText(String.valueOf(information.getView_num()));
        } else {
            float count = ((float)information.getView_num()) / 10000;
            readCountView.setText(String.format("%.1f万", count));
        }

        // Each bind installs a listener holding the current item, so a recycled row opens the
        // right article.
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

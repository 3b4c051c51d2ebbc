/*
 * Binds a home row made of two module tiles and an optional ad banner. The constructor looks up
 * the child views and sizes the images from the screen width once. bind then loads images with
 * Picasso, fills titles and descriptions, and routes clicks through OpenTypeRouter. The ad image
 * is hidden when no ad or no ad thumbnail is given.
 */
package com.evrolio.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.HomeAd;
import com.evrolio.android.network.result.HomeModuleItem;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.router.OpenTypeRouter;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class HomeModuleViewHolder extends RecyclerView.ViewHolder {
    private ImageView adImage;
    private ImageView secondModuleImage;
    private ImageView firstModuleImage;
    private TextView firstModuleTitle;
    private TextView firstModuleSlogan;
    private TextView secondModuleTitle;
    private TextView secondModuleSlogan;

    public HomeModuleViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        adjustImageSizes();
    }

    private void bindViews(View view) {
        firstModuleImage = (ImageView) view.findViewById(R.id.first_module_image);
        firstModuleTitle = (TextView) view.findViewById(R.id.first_module_title);
        firstModuleSlogan = (TextView) view.findViewById(R.id.first_module_slogan);
        secondModuleImage = (ImageView) view.findViewById(R.id.second_module_image);
        secondModuleTitle = (TextView) view.findViewById(R.id.second_module_title);
        secondModuleSlogan = (TextView) view.findViewById(R.id.second_module_slogan);
        adImage = (ImageView) view.findViewById(R.id.ad_image);
    }

    private void adjustImageSizes() {
        // The two tiles share the screen width minus 40 dp of spacing, each at a 168:110 aspect.
        // Example: a 1080 px screen with dpToPx(40) returning 120 gives width 480 and height 480 *
        // 110 / 168 = 314 after integer division.
        int firstModuleWidth = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(20 + 20)) / 2;
        int firstModuleHeight = firstModuleWidth * 110 / 168;
        ViewGroup.LayoutParams firstLayoutParams = firstModuleImage.getLayoutParams();
        firstLayoutParams.width = firstModuleWidth;
        firstLayoutParams.height = firstModuleHeight;
        firstModuleImage.setLayoutParams(firstLayoutParams);
        ViewGroup.LayoutParams secondLayoutParams = secondModuleImage.getLayoutParams();
        secondLayoutParams.width = firstModuleWidth;
        secondLayoutParams.height = firstModuleHeight;
        secondModuleImage.setLayoutParams(secondLayoutParams);

        // The ad spans the width minus 30 dp at 345:80; with 1080 px and dpToPx(30) returning 90,
        // that is 990 by 229.
        int adModuleWidth = StringUtils2.getScreenWidth() - StringUtils2.dpToPx(15 + 15);
        int adModuleHeight = adModuleWidth * 80 / 345;
        ViewGroup.LayoutParams adLayoutParams = adImage.getLayoutParams();
        adLayoutParams.width = adModuleWidth;
        adLayoutParams.height = adModuleHeight;
        adImage.setLayoutParams(adLayoutParams);

    }

    /**
     * Reads indices 0 and 1, so the list needs at least two modules; any further entries are
     * ignored.
     */
    public void bind(List<HomeModuleItem> homeModules, final HomeAd ad) {
        final HomeModuleItem firstModule = homeModules.get(0);
        // Appends a size suffix from OssImageUrls to the thumbnail URL; the placeholder shows
        // until the image loads.
        Picasso.with(adImage.getContext())
                .load(firstModule.getThumb() + OssImageUrls.homeModuleImage())
                .placeholder(R.drawable.big_default_image)
                .into(firstModuleImage);
        firstModuleTitle.setText(firstModule.getName());
        firstModuleSlogan.setText(firstModule.getDescription());
        firstModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenTypeRouter.openHomeModuleItem(v.getContext(),firstModule);
            }
        });
        final HomeModuleItem secondModule = homeModules.get(1);
        Picasso.with(adImage.getContext())
                .load(secondModule.getThumb() + OssImageUrls.homeModuleImage())
                .placeholder(R.drawable.big_default_image)
                .into(secondModuleImage);
        secondModuleTitle.setText(secondModule.getName());
        secondModuleSlogan.setText(secondModule.getDescription());
        secondModuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenTypeRouter.openHomeModuleItem(v.getContext(),secondModule);

            }
        });

        // A null ad or an empty thumbnail hides the view; a GONE view receives no clicks, so the
        // listener below is not reached with a null ad.
        if (ad == null || StringUtils2.isEmpty(ad.getThumb())) {
            adImage.setVisibility(View.GONE);
        } else {
            Picasso.with(adImage.getContext())
                    .load(ad.getThumb() + OssImageUrls.homeAdImage())
                    .placeholder(R.drawable.big_default_image)
                    .into(adImage);
            adImage.setVisibility(View.VISIBLE);
        }
        // Set on every bind, so a reused holder never keeps a listener that captured an earlier
        // ad.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenTypeRouter.openHomeAd(v.getContext(),ad);
            }
        });
    }
}

/*
 * Feeds a banner ViewPager that seems to loop without end: once a list is set, getCount reports
 * Integer.MAX_VALUE and each page index is folded onto the list with a modulo. Pages that
 * destroyItem removes are parked under their folded index and taken back by instantiateItem, so
 * swiping reuses inflated views and their holders. Each page loads its banner thumbnail with
 * Picasso and sends taps to OpenTypeRouter.
 */
package com.evrolio.android.ui.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.router.OpenTypeRouter;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<BannerImage> banners = null;
    /**
     * Views of destroyed pages, keyed by banner index. An entry is removed as soon as
     * instantiateItem reuses it, so this map never hands out the same view twice.
     */
    private SparseArray<View> recycledViews = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Folds the virtual position onto the list. For example, with 3 banners, position 7 maps
        // to banner 1.
        final int realPosition = position % banners.size();
        View itemView = recycledViews.get(realPosition);
        BannerViewHolder holder;
        if(itemView == null){
            itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.home_banner_item, container, false);
            holder = new BannerViewHolder();
            holder.bannerImage = (ImageView) itemView.findViewById(R.id.banner_image);
            // The holder travels with the view in its tag, so a recycled view needs no new
            // findViewById lookup.
            itemView.setTag(holder);
        } else {
            recycledViews.remove(realPosition);
            holder = (BannerViewHolder) itemView.getTag();
        }
        // Picasso cancels any earlier request on the same ImageView, so a reused view ends up
        // showing only this banner.
        Picasso.with(container.getContext())
            .load(banners.get(realPosition).getThumb() + OssImageUrls.homeBannerImage())
            .placeholder(R.drawable.big_default_image)
            .into(holder.bannerImage);
        container.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenTypeRouter.openBannerImage(v.getContext(), banners.get(realPosition));
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is parked under the same folded index that instantiateItem will look up, and
        // then detached from the pager.
        recycledViews.put(position % banners.size(), (View)object);
        container.removeView((View)object);
    }

    public void setBanners(List<BannerImage> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return this.banners == null ? 0 : Integer.MAX_VALUE;
    }

    public List<BannerImage> getBanners() {
        return banners;
    }

    private static class BannerViewHolder {
        private ImageView bannerImage;
    }
}

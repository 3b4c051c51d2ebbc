/*
 * Shows a horizontally paging image banner with a row of dot indicators and advances it every
 * three seconds. bindBanners hands the list to the pager adapter and parks the pager on a page
 * index that is a multiple of the banner count, so index modulo count maps to a banner. It then
 * resizes the indicator row and installs a page listener. Auto-scroll is a chain: the posted task
 * moves one page forward, the resulting page selection posts the task again, and onViewRecycled
 * breaks the chain by removing it.
 */
package com.evrolio.android.ui.home;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.ui.adapter.pager.BannerPagerAdapter;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    private ViewPager bannerPager;
    private LinearLayout indicatorLayout;
    private BannerPagerAdapter pagerAdapter;
    private final View rootView;
    private final Handler handler;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Does not repost itself; the next step is scheduled by onPageSelected, which the page change
     * it causes triggers.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (bannerPager != null) {
                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
            }
        }
    };


    public BannerViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // Created without a looper argument, so the posted task runs on the looper of the thread
        // that builds the holder.
        handler = new Handler();
        initViews(itemView);
    }


    private void initViews(View view) {
        bannerPager = (ViewPager) view.findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.scroll_tag);
        pagerAdapter = new BannerPagerAdapter();
        bannerPager.setAdapter(pagerAdapter);
        //设置banner高度
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        // Fixes the banner row height at the computed pixel value, independent of the loaded
        // images.
        layoutParams.height = StringUtils2.getBannerHeight();
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Adds or removes dot views at the end of the row until its child count equals the banner
     * count, then marks only the first dot selected; with one banner or none the row is hidden
     * instead. Example: 5 dots and 3 banners removes child 4, then child 3.
     */
    private void updateIndicators(List<BannerImage> banners) {
        if (banners.size() <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            long start = System.currentTimeMillis();
            int originCount = indicatorLayout.getChildCount();
            if (banners.size() > originCount) {
                for (int i = originCount; i < banners.size(); i++) {
                    ImageView imageView = new ImageView(rootView.getContext());
                    imageView.setImageResource(R.drawable.home_banner_scroll_icon_selector);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, StringUtils2.dpToPx(8), 0);
                    indicatorLayout.addView(imageView, layoutParams);
                }
            } else if (banners.size() < originCount) {
                for (int i = originCount; i > banners.size(); i--) {
                    View view = indicatorLayout.getChildAt(i - 1);
                    indicatorLayout.removeView(view);
                }
            }
            for (int i = 0; i < banners.size(); i++) {
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                if (i == 0) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
            }
            Logger.debug("scroll_tag", "end:" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * @param position 当前渲染的position
     */
    private void updateIndicatorSelection(int position) {
        // Selects the dot at position modulo dot count and clears the rest, touching only dots
        // whose state changes. Example: 4 dots and position 1073741822 selects dot 2. With no dots
        // the loop body never runs, so no modulo by zero happens.
        int scrollTagCount = indicatorLayout.getChildCount();
        for (int i = 0; i < scrollTagCount; i++) {
            View view = indicatorLayout.getChildAt(i);
            if (position % scrollTagCount == i) {
                if (!view.isSelected()) {
                    view.setSelected(true);
                    view.requestLayout();
                }
            } else {
                if (view.isSelected()) {
                    view.setSelected(false);
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * Expects a non-empty list, since the banner count is used as a modulus; an offscreen limit of
     * count minus one keeps every banner's page alive.
     */
    public void bindBanners(final List<BannerImage> banners) {
        bannerPager.setOffscreenPageLimit(banners.size() - 1);
        if (pagerAdapter.getBanners() == null) {
            pagerAdapter.setBanners(banners);
            // First bind starts at the largest multiple of the count not above Integer.MAX_VALUE /
            // 2, so the user can page far in both directions and the start maps to banner 0.
            // Example: 4 banners gives 1073741823 - 3 = 1073741820.
            bannerPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % banners.size(), false);
        } else {
            pagerAdapter.setBanners(banners);
            // A rebind rounds the current index down to a multiple of the new count, returning to
            // banner 0 without a long scroll. Example: index 1073741822 with 3 banners becomes
            // 1073741820.
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() - bannerPager.getCurrentItem() % banners.size(), false);
            updateIndicatorSelection(bannerPager.getCurrentItem() + bannerPager.getCurrentItem() % banners.size());
        }
        updateIndicators(banners);
        // Removes the previous listener so that only one listener, holding the current list,
        // reacts to page changes.
        if (pageChangeListener != null) {
            bannerPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.debug("view_pager", "position=" + position % banners.size());
                updateIndicatorSelection(position);
                //重置自动滚动
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // Restarts the three-second timer, so a rebind never leaves two pending scroll tasks.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 3000);
    }

    /**
     * Stops the pending auto-scroll step, which ends the chain because no further page change
     * follows.
     */
    public void onViewRecycled() {
        handler.removeCallbacks(autoScrollTask);
        Logger.debug("BannerViewHolder", "onViewRecycled");
    }
}

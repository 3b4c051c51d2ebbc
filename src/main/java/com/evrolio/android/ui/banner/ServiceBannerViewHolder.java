/*
 * Shows a service's media banner in a RecyclerView row: a ViewPager of pages plus a row of
 * indicator dots that follows the selected page. The constructor attaches one adapter to the pager
 * for the holder's whole life and fixes the row height. bind swaps in a fresh page-change
 * listener, gives the adapter a video and a gallery, and then sizes the dot row to the adapter's
 * new page count. Dots are added or removed at the end rather than rebuilt, so they are reused
 * across binds. scrollContentTo shifts the row's content vertically.
 */
package com.evrolio.android.ui.banner;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.adapter.pager.BannerPagerAdapter2;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class ServiceBannerViewHolder extends RecyclerView.ViewHolder {
    private ViewPager bannerPager;
    private LinearLayout tagContainer;
    private BannerPagerAdapter2 bannerAdapter;
    private View rootView;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ServiceBannerViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        bannerPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        tagContainer = (LinearLayout) itemView.findViewById(R.id.scroll_tag);
        rootView = itemView;

        // One adapter per holder; later binds only replace its data.
        bannerAdapter = new BannerPagerAdapter2();
        bannerPager.setAdapter(bannerAdapter);

        // The cast needs the inflated item to already carry MarginLayoutParams. Only the height is
        // overridden, so width and margins stay as the layout set them.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        layoutParams.height = StringUtils2.getBannerHeight();
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Makes the dot row hold exactly count children, working only at the end. For example, with 2
     * existing dots and count 5, dots 2, 3 and 4 are appended; with 5 dots and count 3, the
     * children at index 4 and then 3 are removed. With count 0 or 1 the row is hidden, but its
     * children are kept for later.
     */
    private void populateScrollTags(int count) {
        long st = System.currentTimeMillis();
        if(count <= 1) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            if(tagContainer.getChildCount() != count) {
                if(tagContainer.getChildCount() < count) {
                    for(int i = tagContainer.getChildCount(); i < count; i ++) {
                        ImageView view = new ImageView(tagContainer.getContext());
                        view.setImageResource(R.drawable.home_banner_scroll_icon_selector);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, StringUtils2.dpToPx(8), 0);
                        // A dot starts selected only when it is created at index 0, which means
                        // the row was empty. Dots that already exist keep the state that
                        // highlightScrollTag last gave them.
                        if(i == 0) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                        tagContainer.addView(view, layoutParams);
                    }
                } else {
                    if(tagContainer.getChildCount() > count) {
                        // Removal runs from the highest index down, so the remaining indices never
                        // shift during the loop.
                        for(int i = tagContainer.getChildCount(); i > count; i --) {
                            tagContainer.removeViewAt(i - 1);
                        }
                    }
                }
                // Timing is logged only when the dot count actually changed.
                Logger.debug("populateScrollTags", "time=" + (System.currentTimeMillis() - st));
            }
        }
    }

    /**
     * Selects the dot at position and deselects the others. It calls requestLayout only on dots
     * whose state flips. A position at or beyond the child count leaves every dot deselected.
     */
    private void highlightScrollTag(int position) {
        int count = tagContainer.getChildCount();
        for(int i = 0; i < count; i ++) {
            View view = tagContainer.getChildAt(i);
            if(position == i) {
                if(!view.isSelected()) {
                    view.setSelected(true);
                    view.requestLayout();
                }
            } else {
                if(view.isSelected()) {
                    view.setSelected(false);
                    view.requestLayout();
                }
            }
        }
    }


    public void bind(Service service) {
        // Drops the previous bind's listener, so a recycled holder does not pile up listeners that
        // each call highlightScrollTag.
        if(pageChangeListener != null) {
            bannerPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightScrollTag(position);
            }
        };
        bannerPager.addOnPageChangeListener(pageChangeListener);
        bannerAdapter.setVideo(service.getVideo_thumb(), service.getVideo_id());
        bannerAdapter.setImageUrls(service.getGallery());
        // getCount is read after both setters, so the dot count reflects the data just set.
        populateScrollTags(bannerAdapter.getCount());
    }

    /**
     * Moves the row's content by scrollY pixels while the row's own bounds stay put; passing 0
     * restores it.
     */
    public void scrollContentTo(int scrollY) {
        rootView.scrollTo(0, scrollY);
    }
}

/*
 * Shows image URLs in a full-screen pager under a row of dot indicators, one per image. The
 * selected dot follows the current page. populateScrollTags builds the dots with the first one
 * selected, and each page change calls adjustScrollTags to move the selection. The adapter gets a
 * per-activity tag object.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.pager.BigImagePagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ViewImagesActivity extends BaseBlackTitleActivity {

    private ViewPager mViewPager;

    private LinearLayout mScrollTagContainer;

    private List<String> mImages;

    private BigImagePagerAdapter mAdapter;

    private int mPosition;

    /**
     * One tag object per activity instance, handed to the adapter.
     */
    private final Object mPicassoTag = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_images);
        getIntentData();
        setTitle();
        initView();
    }


    private void getIntentData() {
        mImages = getIntent().getStringArrayListExtra("images");
        mPosition = getIntent().getIntExtra("position", 0);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new BigImagePagerAdapter(mPicassoTag);
        mAdapter.setImageUrls(mImages);
        mViewPager.setAdapter(mAdapter);


        mScrollTagContainer = (LinearLayout) findViewById(R.id.scroll_tag);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                adjustScrollTags(position);
            }
        });
        // The dots are built after the listener is added but before setCurrentItem. A nonzero
        // start position then fires onPageSelected and moves the selection off dot 0.
        populateScrollTags(mImages);

        mViewPager.setCurrentItem(mPosition);
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * The parameter shadows the field of the same name and is called with it. Existing dots are
     * cleared first, so repeated calls do not duplicate them. Each dot uses a selector drawable,
     * so its selected state drives its look, with an 8dp right margin.
     */
    private void populateScrollTags(List<String> mImages) {
        mScrollTagContainer.removeAllViews();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.home_banner_scroll_icon_selector);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, StringUtils2.dpToPx(8.0F), 0);
            // Only the first dot starts selected, matching page 0 before setCurrentItem runs.
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            mScrollTagContainer.addView(imageView, layoutParams);
        }
    }

    /**
     * Selects only the dot at the given position and requests layout only for dots whose state
     * actually changes. A position past the last dot leaves every dot deselected.
     */
    private void adjustScrollTags(int position) {
        for (int i = 0, count = mScrollTagContainer.getChildCount(); i < count; i++) {
            View tagView = mScrollTagContainer.getChildAt(i);
            if (position == i) {
                if (!tagView.isSelected()) {
                    tagView.setSelected(true);
                    tagView.requestLayout();
                }
            } else {
                if (tagView.isSelected()) {
                    tagView.setSelected(false);
                    tagView.requestLayout();
                }
            }
        }
    }


    private void setTitle() {
        setIcon(2);
        setIconClickListener(new FinishActivityClickListener());
        // The title is a fixed string, not a page count.
        setLeftText(R.string.view_service_image);
    }


}

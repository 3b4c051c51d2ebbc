/*
 * Pages through a parcelable list of UploadImage items, opened at a given index, with an
 * "index/total" title that follows the current page. The private flag is passed straight to the
 * adapter. The start method and getIntentData share the extra key constants, and getIntentData
 * must run first because the title reads mImages.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evrolio.android.R;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.ui.adapter.pager.BigImagePagerAdapter2;

import java.util.ArrayList;

public class ViewImageListActivity extends BaseBlackTitleActivity {

    private ViewPager mViewPager;

    private ArrayList<UploadImage> mImages;

    private int mIndex;

    private BigImagePagerAdapter2 mAdapter;

    /**
     * start writes and getIntentData reads these same keys.
     */
    private static final String INTENT_KEY_UPLOAD_IMAGES = "upload_images";
    private static final String INTENT_KEY_IS_PRIVATE = "is_private";
    private static final String INTENT_KEY_IMAGE_INDEX = "image_index";

    private boolean mIsPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image_list);
        getIntentData();
        setTitle();
        initView();
    }


    private void getIntentData() {
        // Is null if the extra is absent, and both the title and the listener call size() on it.
        mImages = getIntent().getParcelableArrayListExtra(INTENT_KEY_UPLOAD_IMAGES);
        mIndex = getIntent().getIntExtra(INTENT_KEY_IMAGE_INDEX, 0);
        mIsPrivate = getIntent().getBooleanExtra(INTENT_KEY_IS_PRIVATE, false);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new BigImagePagerAdapter2(mIsPrivate);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setImages(mImages);

        // The listener is registered before setCurrentItem, so a jump to a nonzero index also
        // refreshes the title.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setLeftText((position + 1) + "/" + mImages.size());
            }
        });

        mViewPager.setCurrentItem(mIndex);
    }

    private void setTitle() {
        setIcon(2);
        // For example, index 0 of 3 images shows "1/3".
        setLeftText((mIndex + 1) + "/" + mImages.size());
    }

    public static void start(Context context, ArrayList<UploadImage> images, boolean isPrivate, int index) {
        Intent intent = new Intent(context, ViewImageListActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_UPLOAD_IMAGES, images);
        intent.putExtra(INTENT_KEY_IMAGE_INDEX, index);
        intent.putExtra(INTENT_KEY_IS_PRIVATE, isPrivate);
        context.startActivity(intent);
    }

}

/*
 * Shows a list of images full screen in a swipeable pager, opening at a chosen index. The title
 * reads "current/total" and updates on each page change. A flag passed through the intent tells
 * the pager adapter whether the entries are local files; it is true by default.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.pager.ImagePagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceEvaluateImagesViewActivity extends BaseBlackTitleActivity {
    private static final String INTENT_KEY_IS_LOCAL = "is_local";
    private ViewPager mViewPager;
    private ImagePagerAdapter mAdapter;
    private List<String> mImages;
    private int mPosition;
    private boolean mIsLocal;

    /**
     * The position should index into imageUrls, because the pager opens there and the title counts
     * from it.
     */
    public static void start(Context context, ArrayList<String> imageUrls, int position, boolean isLocal) {
        Intent intent = new Intent(context, ServiceEvaluateImagesViewActivity.class);
        intent.putStringArrayListExtra("images", imageUrls);
        intent.putExtra("position", position);
        intent.putExtra(INTENT_KEY_IS_LOCAL, isLocal);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_evaluate_images_view);
        // Intent data is read first, because both the title and the pager use mImages and
        // mPosition.
        getIntentData();
        setTitle();
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ImagePagerAdapter(mIsLocal);
        mAdapter.setImageUrls(mImages);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
        // Keeps two pages on each side of the current one alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, so the second of three images shows "2/3".
                setLeftText(position + 1 + "/" + mImages.size());
            }
        });
    }

    private void getIntentData() {
        mImages = getIntent().getStringArrayListExtra("images");
        mPosition = getIntent().getIntExtra("position", 0);
        mIsLocal = getIntent().getBooleanExtra(INTENT_KEY_IS_LOCAL, true);
    }

    private void setTitle() {
        setIcon(2);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(mPosition + 1 + "/" + mImages.size());
    }
}

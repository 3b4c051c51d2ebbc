/*
 * Shows verification images full screen in a swipeable pager, opening at the index passed to
 * start(). The list and the starting index travel as Intent extras under "verify_images" and
 * "position". The title icon closes the screen.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evrolio.android.R;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.ui.adapter.pager.VerifyImagePagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import java.util.ArrayList;

public class SkillViewActivity extends BaseBlackTitleActivity {

    private ViewPager mViewPager;
    private VerifyImagePagerAdapter mAdapter;
    private ArrayList<VerifyImage> mVerifyImages;
    private int mPosition;

    private void getIntentData() {
        mVerifyImages = getIntent().getParcelableArrayListExtra("verify_images");
        // Without a "position" extra, the pager opens on the first image.
        mPosition = getIntent().getIntExtra("position", 0);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new VerifyImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive, so a swipe to a neighbour does not
        // rebuild it.
        mViewPager.setOffscreenPageLimit(1);
        // The images are set before selecting the page, so the pager has items to move to when
        // setCurrentItem runs.
        mAdapter.setVerifyImages(mVerifyImages);
        mViewPager.setCurrentItem(mPosition);
    }

    private void setTitle() {
        setIcon(2);
        setIconClickListener(new FinishActivityClickListener());
        this.setLeftText("作品与资质");
    }

    public static void start(Context context, ArrayList<VerifyImage> verifyImages, int position) {
        Intent intent = new Intent(context, SkillViewActivity.class);
        intent.putParcelableArrayListExtra("verify_images", verifyImages);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_view);
        getIntentData();
        setTitle();
        initView();
    }
}

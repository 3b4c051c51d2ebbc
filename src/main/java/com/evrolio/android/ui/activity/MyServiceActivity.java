/*
 * Shows a screen with a ViewPager, whose pages come from ShelfPagerAdapter, and two tab views
 * above it. Tapping a tab only moves the pager to page 0 or 1. Each page change, whether from a
 * tap or a swipe, then calls switchTab to highlight the matching tab. setTitle sets up the title
 * bar and initView wires the pager and tabs once in onCreate.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.pager.ShelfPagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class MyServiceActivity extends BaseTitleActivity {
    private ViewPager mViewPager;
    private ShelfPagerAdapter mAdapter;
    private View mOnShelfTab;
    private TextView mOnShelfText;
    private View mOffShelfTab;
    private TextView mOffShelfText;
    private View mOnShelfIcon;
    private View mOffShelfIcon;

    /**
     * Starts the screen with no extras, so the pager always opens on its first page.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyServiceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        setTitle();
        initView();
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.my_service);
        setRightVisibility(false);
        setTitleBarBackground(R.color.white);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ShelfPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive, so moving between page 0 and page
        // 1 does not tear down the neighbouring page.
        mViewPager.setOffscreenPageLimit(1);
        mOnShelfTab = findViewById(R.id.search_result_service_tab);
        mOnShelfIcon = findViewById(R.id.search_result_service_tab_selected);
        mOnShelfText = (TextView) findViewById(R.id.search_result_service_text);
        // The tab click handlers do no highlighting themselves. setCurrentItem fires
        // onPageSelected, which routes back into switchTab.
        mOnShelfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        mOffShelfTab = findViewById(R.id.search_result_user_tab);
        mOffShelfIcon = findViewById(R.id.search_result_user_tab_selected);
        mOffShelfText = (TextView) findViewById(R.id.search_result_user_text);
        mOffShelfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        // ViewPager does not call onPageSelected for the first page shown, so the highlight at
        // launch is whatever the layout defines until the first page change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switchTab(position);
            }
        });
    }

    /**
     * Position 0 highlights the on-shelf tab and every other position highlights the off-shelf
     * tab. The selected text gets 0xFF0D80F5 and its marker is VISIBLE; the other tab gets
     * 0xFF333333 and a GONE marker, which takes no space.
     */
    private void switchTab(int position) {
        if (position == 0) {
            mOnShelfIcon.setVisibility(View.VISIBLE);
            mOnShelfText.setTextColor(0xFF0D80F5);
            mOffShelfIcon.setVisibility(View.GONE);
            mOffShelfText.setTextColor(0xFF333333);
        } else {
            mOnShelfIcon.setVisibility(View.GONE);
            mOnShelfText.setTextColor(0xFF333333);
            mOffShelfIcon.setVisibility(View.VISIBLE);
            mOffShelfText.setTextColor(0xFF0D80F5);
        }
    }
}

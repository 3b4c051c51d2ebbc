/*
 * Shows a comment's images in a swipeable pager, opened at a given position, with the comment text
 * overlaid and an "n/total" title. The start method packs the extras, and getIntentData must run
 * before setTitle and initView, since both read mImages and mPosition. Tapping an image toggles
 * the comment text when the comment is not empty.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.pager.ImagePagerAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ViewCommentImagesActivity extends BaseBlackTitleActivity {

    private ViewPager mViewPager;

    private List<String> mImages;

    private int mPosition;

    private ImagePagerAdapter mAdapter;

    private TextView mCommentText;
    private String mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_comment_images);
        getIntentData();
        setTitle();
        initView();
    }

    private void getIntentData() {
        // The title and the page listener call mImages.size(), so callers must supply this list.
        mImages = getIntent().getStringArrayListExtra("images");
        mPosition = getIntent().getIntExtra("position", 0);
        mComment = getIntent().getStringExtra("comment_text");
    }

    private void initView() {
        mCommentText = (TextView) findViewById(R.id.image_text);
        mCommentText.setText(mComment);
        // Together with the check in the tap listener, this keeps an empty comment hidden for
        // good.
        if (StringUtils2.isEmpty(mComment)) {
            mCommentText.setVisibility(View.GONE);
        }
        mCommentText.setOnClickListener(new EmptyClickListener());
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ImagePagerAdapter(false);
        mAdapter.setImageUrls(mImages);
        mViewPager.setAdapter(mAdapter);
        // Set before the listener is added, so the starting title comes from setTitle, not from
        // onPageSelected.
        mViewPager.setCurrentItem(mPosition);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, position 2 of 5 images shows "3/5".
                setLeftText((position + 1) + "/" + mImages.size());
            }
        });

        mAdapter.setOnImageClickListener(new ImagePagerAdapter.ImageClickListener() {
            @Override
            public void onImageClick() {
                if (!StringUtils2.isEmpty(mComment)) {
                    mCommentText.setVisibility(mCommentText.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText((mPosition + 1) + "/" + mImages.size());
    }

    /**
     * Writes the extras under the same keys that getIntentData reads.
     */
    public static void start(Context context, ArrayList<String> images, int position, String comment) {
        Intent intent = new Intent(context, ViewCommentImagesActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("comment_text", comment);
        context.startActivity(intent);
    }

}

/*
 * Activity base with a dark title bar. onCreate installs a fixed frame layout, and the overridden
 * setContentView inflates each subclass layout into its base_parent container below the title bar.
 * The protected setters change the title bar's icon, texts, click targets, background and
 * visibility. The immersive status bar setup is created with the title bar and reapplied on every
 * resume.
 */
package com.evrolio.android.ui.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.ui.util.ImmersiveStatusBar;

/**
 * 通用Activity， Title为黑色背景
 */
public class BaseBlackTitleActivity extends BaseActivity {
    private TextView mRight;

    private TextView mLeft;

    private ImageView mIcon;

    private ViewGroup mParent;

    private View mTitleBar;

    private ImageView mRightIcon;

    private View mLeftIconContainer;

    private View mRightContainer;

    private void initView() {
        mIcon = (ImageView) findViewById(R.id.title_icon);
        mLeft = (TextView) findViewById(R.id.title_left_text);
        mRight = (TextView) findViewById(R.id.title_right_text);
        mParent = (ViewGroup) findViewById(R.id.base_parent);
        mTitleBar = findViewById(R.id.title_bar);
        mLeftIconContainer = findViewById(R.id.title_icon_container);
        mRightIcon = (ImageView) findViewById(R.id.right_icon);
        mRightContainer = findViewById(R.id.right_container);
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both report false.
     */
    public boolean isTitleBarVisible(){
        return mTitleBar.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is called directly because this class's override would inflate into
        // mParent, which is still null here; initView must follow so the lookups find the frame's
        // views.
        super.setContentView(R.layout.activity_base_black_title);
        // Called on every creation of this class, each time registering callbacks as described in
        // fixFocusedViewLeak.
        fixFocusedViewLeak(EvroLio.application);
        initView();
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mStatusBarSetter is assigned in onCreate, so this depends on onCreate having completed.
        mStatusBarSetter.apply();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Appends the layout to mParent instead of replacing the window content, so calling it
        // twice leaves both layouts inside the container.
        LayoutInflater.from(this).inflate(layoutResID, mParent, true);
    }

    /**
     * ICON_TYPE_BACK and ICON_TYPE_CLOSE each set a white drawable and size the icon from
     * dimension resources; any other value leaves the icon untouched. The params are cast to
     * FrameLayout.LayoutParams, so the icon must sit inside a FrameLayout.
     */
    protected void setIcon(int iconType){
        if(iconType == ICON_TYPE_BACK){
            mIcon.setImageResource(R.drawable.back_white);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_back_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_back_height);
        }else if(iconType == ICON_TYPE_CLOSE){
            mIcon.setImageResource(R.drawable.close_white);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_close_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_close_height);
        }
    }

    /**
     * The click target is the icon's container, which is a separate view from the ImageView.
     */
    protected void setIconClickListener(View.OnClickListener onClickListener){
        mLeftIconContainer.setOnClickListener(onClickListener);
    }

    protected void setLeftText(@StringRes int stringId){
        mLeft.setText(stringId);
    }

    protected void setLeftText(String text){
        mLeft.setText(text);
    }

    /**
     * Hiding uses GONE, so the hidden icon takes no space in the title bar.
     */
    protected void setRightIconVisibility(boolean isVisible){
        if(isVisible){
            mRightIcon.setVisibility(View.VISIBLE);
        }else{
            mRightIcon.setVisibility(View.GONE);
        }
    }

    protected void setRightOnClickListener(View.OnClickListener onClickListener){
        mRightContainer.setOnClickListener(onClickListener);
    }

    protected void setRightText(@StringRes int stringId){
        mRight.setText(stringId);
    }

    protected void setRightText(String text){
        mRight.setText(text);
    }

    protected void setRightTextVisibility(boolean isVisible){
        if(isVisible){
            mRight.setVisibility(View.VISIBLE);
        }else{
            mRight.setVisibility(View.GONE);
        }
    }

    protected void setTitleBarBackground(int resId){
        mTitleBar.setBackgroundResource(resId);
    }

    protected void setTitleBarVisibility(boolean isVisible){
        if(isVisible){
            mTitleBar.setVisibility(View.VISIBLE);
        }else{
            mTitleBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Activity base with a light title bar. onCreate installs activity_base, makes the window
 * background transparent and creates the immersive status bar setup, which is reapplied on each
 * resume. The overridden setContentView inflates subclass layouts into base_parent, below the
 * title bar and its divider. Protected setters adjust the icon, the left and right texts, the
 * right icon, the divider and the backgrounds, and they can bind a finish-on-click listener to the
 * icon.
 */
package com.evrolio.android.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.util.StringUtils2;

public class BaseTitleActivity extends BaseActivity {
    private TextView mRight;

    private TextView mLeft;

    private ImageView mIcon;

    private ViewGroup mParent;

    /**
     * Protected, so subclasses can reach it directly as well as through getTitleBar.
     */
    protected View mTitleBar;

    private ImageView mRightIcon;

    private View mLeftIconContainer;

    private View mRightContainer;

    private View mDivider;

    private void initView() {
        mLeft = (TextView) findViewById(R.id.title_left_text);
        mRight = (TextView) findViewById(R.id.title_right_text);
        mIcon = (ImageView) findViewById(R.id.title_icon);
        mParent = (ViewGroup) findViewById(R.id.base_parent);
        mTitleBar = findViewById(R.id.title_bar);
        mRightIcon = (ImageView) findViewById(R.id.title_bar_right_icon);
        mLeftIconContainer = findViewById(R.id.left_icon_container);
        mRightContainer = findViewById(R.id.title_bar_right_icon_container);
        mDivider = findViewById(R.id.title_divider);
    }

    protected View getTitleBar() {
        return mTitleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the black-title base, super is called because this class's override needs mParent,
        // which initView only finds once this layout is set.
        super.setContentView(R.layout.activity_base);
        fixFocusedViewLeak(EvroLio.application);
        // Same effect as setWindowBackgroundTransparent in BaseActivity.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        // Created with an extra true argument, unlike the two-argument form used by the
        // black-title base.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    /**
     * Applies to base_parent, which holds the subclass layout; the title bar keeps its own
     * background.
     */
    protected void setContentBackground(int contentBackground) {
        mParent.setBackgroundResource(contentBackground);
    }

    protected void setContentBackgroundColor(int color) {
        mParent.setBackgroundColor(color);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, mParent, true);
    }

    protected void setDividerVisibility(boolean isVisible) {
        if (isVisible) {
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The back icon gets literal sizes, 11 dp wide and 23 dp high, each passed through
     * StringUtils2.dpToPx. The close icon is sized from dimension resources. Any other value
     * changes nothing.
     */
    protected void setIcon(int iconType) {
        if (iconType == ICON_TYPE_BACK) {
            mIcon.setImageResource(R.drawable.new_back_icon);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
            params.width = StringUtils2.dpToPx(11.0F);
            params.height = StringUtils2.dpToPx(23.0F);
        } else if (iconType == ICON_TYPE_CLOSE) {
            mIcon.setImageResource(R.drawable.close);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_close_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_icon_close_height);
        }
    }

    protected void setIconClickListener(View.OnClickListener onClickListener) {
        mLeftIconContainer.setOnClickListener(onClickListener);
    }

    /**
     * Shorthand that binds a FinishActivityClickListener to the left icon container.
     */
    protected void setIconFinishClickListener() {
        setIconClickListener(new FinishActivityClickListener());
    }

    /**
     * Unlike setIconClickListener, this binds to the left text view itself, not to the icon
     * container.
     */
    protected void setLeftClickListener(View.OnClickListener onClickListener) {
        mLeft.setOnClickListener(onClickListener);
    }

    protected void setLeftText(@StringRes int stringId) {
        mLeft.setText(stringId);
    }

    public void setLeftText(String text) {
        mLeft.setText(text);
    }

    protected void setLeftVisibility(boolean isVisible) {
        if (isVisible) {
            mLeft.setVisibility(View.VISIBLE);
        } else {
            mLeft.setVisibility(View.GONE);
        }
    }

    protected void setRightClickListener(View.OnClickListener onClickListener) {
        mRight.setOnClickListener(onClickListener);
    }

    /**
     * Calling setRightClickListener afterwards makes the view clickable again, because
     * setOnClickListener on a View sets it clickable.
     */
    protected void setRightClickable(boolean isClickable) {
        mRight.setClickable(isClickable);
    }

    /**
     * Targets the container around the right icon, not the right text.
     */
    protected void setRightIconClickListener(View.OnClickListener onClickListener) {
        mRightContainer.setOnClickListener(onClickListener);
    }

    protected void setRightIconVisibility(boolean isVisible) {
        if (isVisible) {
            mRightIcon.setVisibility(View.VISIBLE);
        } else {
            mRightIcon.setVisibility(View.GONE);
        }
    }

    protected void setRightText(@StringRes int stringId) {
        mRight.setText(stringId);
    }

    protected void setRightText(String text) {
        mRight.setText(text);
    }

    protected void setRightTextColor(int color) {
        mRight.setTextColor(color);
    }

    /**
     * Hides with GONE, so the right text gives up its space; setRightIconVisibility handles the
     * icon separately.
     */
    protected void setRightVisibility(boolean isVisible) {
        if (isVisible) {
            mRight.setVisibility(View.VISIBLE);
        } else {
            mRight.setVisibility(View.GONE);
        }
    }

    protected void setTitleBarBackground(int resId) {
        mTitleBar.setBackgroundResource(resId);
    }
}

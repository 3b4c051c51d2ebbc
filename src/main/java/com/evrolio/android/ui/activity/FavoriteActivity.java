/*
 * Runs a favorites screen whose ViewPager holds two tabs, keeping the tab labels and selection
 * icons in step with the current page, and offers a popup with a help chat and feedback. onCreate
 * inflates the layout and runs initView, which assigns mTitleBar. It then prefetches the customer
 * service list without any visible result and builds the status bar setter on that title bar;
 * onStart applies the setter. The fetched list is shared state read by the popup's help item. That
 * item opens a chat with the first entry's accid, or refetches with openChat true when the list is
 * null or empty.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.callback.ShareHelper;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.adapter.pager.TwoTabPagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 功能描述：收藏Activity  <br>
 */

public class FavoriteActivity extends BaseActivity {
    /**
     * Page indices passed to start(); switchTab treats 0 as the service tab and every other value
     * as the user tab.
     */
    public static final int TAB_SERVICE = 0;
    public static final int TAB_USER = 1;
    /**
     * 收藏Activity打开后显示的默认tab的键值
     */
    private static final String INTENT_KEY_WHICH_TAB = "which_tab";
    /**
     * 收藏切换tab的ViewPager
     */
    private ViewPager mViewPager;
    /**
     * 收藏切换tab的ViewPager的适配器
     */
    private TwoTabPagerAdapter mFavoriteViewPagerAdapter;
    /**
     * 服务标签TextView
     */
    private TextView mServiceTabText;
    /**
     * 用户标签TextView
     */
    private TextView mUserTabText;
    /**
     * 服务标签对应选中状态的标示Icon
     */
    private ImageView mServiceTabSelectedIcon;
    /**
     * 用户标签对应选中状态的标示Icon
     */
    private ImageView mUserTabSelectedIcon;
    /**
     * 帮助和反馈弹框打开的Icon
     */
    private View mMoreIcon;
    /**
     * Assigned in initView and read later by createMoreDialog for positioning and by onCreate for
     * the status bar setter, so both depend on initView having run first.
     */
    private View mTitleBar;
    private View mBack;

    /**
     * 客服列表
     */
    private List<CustomerService> mCustomerServiceList;

    /**
     * 创建帮助和反馈的弹框
     *
     * @return 展示帮助和反馈的弹框
     */
    private Dialog createMoreDialog() {
        // A new Dialog with fresh listeners is built on every tap of the more icon; nothing holds
        // a reference to earlier ones.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.favorite_pop_dialog);
        Window dialogWindow = dialog.getWindow();
        // The colour has zero alpha, so the window background is fully transparent and only the
        // layout's own content is drawn.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The left edge lands 166dp in from the right of the screen: for example, if dpToPx(166)
        // gives 498 on a 1080-pixel-wide display, x is 582.
        layoutParams.x = getWindowManager().getDefaultDisplay().getWidth() - StringUtils2.dpToPx(166.0F);
        // Places the popup just under the title bar: start from the bar's bottom in window
        // coordinates, raise it by 3dp, then subtract the status bar height.
        layoutParams.y = UiUtils.getBottomInWindow(mTitleBar) - StringUtils2.dpToPx(3.0F) -
                StringUtils2.getStatusBarHeight(this);

        Logger.debug("favorite_bottom", "dip=" + getResources().getDisplayMetrics().density +
                ",bottom=" + mTitleBar.getBottom());
        Logger.debug("favorite_bottom", "rawBottom=" + UiUtils.getBottomInWindow(mTitleBar));
        // With LEFT|TOP gravity the window treats x and y as offsets from the top-left corner;
        // under the default centred gravity the same values would shift it from the centre
        // instead.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        Logger.debug("dialog.x", String.valueOf(layoutParams.x));
        Logger.debug("dialog.y", String.valueOf(layoutParams.y));

        // A zero dim amount leaves the screen behind the popup undarkened; setAttributes on the
        // next line commits this and the x/y edits to the window.
        layoutParams.dimAmount = 0f;
        dialogWindow.setAttributes(layoutParams);
        View feedbackItem = dialog.findViewById(R.id.feedback_item);
        View helpItem = dialog.findViewById(R.id.help_item);
        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded, non-empty list the chat opens at once with the first agent.
                // Otherwise a fetch with openChat true is started, which opens the chat when data
                // arrives or toasts on failure. The popup is dismissed in both cases without
                // waiting.
                if (mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                    Intent intent = new Intent(FavoriteActivity.this, ChatActivity.class);
                    intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                    startActivity(intent);
                } else {
                    getCustomerServiceList(true);
                }
                dialog.dismiss();
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(v.getContext());
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * With openChat false, as in onCreate, the result is only cached and failures stay silent.
     * onNext overwrites mCustomerServiceList even when getData() is null, so a later help tap
     * refetches.
     */
    private void getCustomerServiceList(final boolean openChat) {
        HttpManager.getInstance().getApiManagerProxy().getCustomerServiceList()
                .subscribe(new LifecycleSubscriber<BaseResult<List<CustomerService>>>(this) {
                    @Override
                    public void onNext(BaseResult<List<CustomerService>> baseResult) {
                        super.onNext(baseResult);
                        mCustomerServiceList = baseResult.getData();
                        if (openChat && mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                            Intent intent = new Intent(FavoriteActivity.this, ChatActivity.class);
                            intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                            FavoriteActivity.this.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber is handed an IgnoreException instead of e, so the
                        // real error is not forwarded; the toast appears only when the user asked
                        // for the chat.
                        super.onError(new IgnoreException());
                        if (openChat) {
                            UiUtils.showToast(FavoriteActivity.this, R.string.get_custom_fail_tips);
                        }
                    }
                });
    }

    /**
     * 初始化View
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.favorite_view_pager);
        mFavoriteViewPagerAdapter = new TwoTabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFavoriteViewPagerAdapter);
        mServiceTabText = (TextView) findViewById(R.id.favorite_tab_service_text);
        mUserTabText = (TextView) findViewById(R.id.favorite_tab_user_text);
        mServiceTabSelectedIcon = (ImageView) findViewById(R.id.favorite_tab_service_selected);
        mUserTabSelectedIcon = (ImageView) findViewById(R.id.favorite_tab_user_selected);
        // The initial page comes from the intent extra, defaulting to 0. It is set before the page
        // listener is attached, so onPageSelected does not fire for it.
        mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_KEY_WHICH_TAB, 0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switchTab(position);
            }
        });
        mTitleBar = findViewById(R.id.title_bar);
        mUserTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        mServiceTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        mMoreIcon = findViewById(R.id.favorite_more_icon);
        mMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMoreDialog().show();
            }
        });
        mBack = findViewById(R.id.title_icon_container);
        mBack.setOnClickListener(new FinishActivityClickListener());
        // Applies the initial tab styling by hand, because the listener was not yet registered
        // when the first page was selected above.
        switchTab(getIntent().getIntExtra(INTENT_KEY_WHICH_TAB, 0));
    }

    /**
     * 以指定Tab形式打开收藏页面
     *
     * @param context 上下文
     * @param which   打开收藏时默认显示哪个Tab
     */
    public static void start(Context context, int which) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra(INTENT_KEY_WHICH_TAB, which);
        context.startActivity(intent);
    }

    /**
     * 切换收藏标签Tab
     *
     * @param which 切换Tab对应位置
     */
    private void switchTab(int which) {
        // Selected tab gets the selected text colour and a visible icon; the other icon becomes
        // INVISIBLE rather than GONE, so it keeps its layout space.
        if (which == 0) {
            mServiceTabText.setTextColor(getResources().getColor(R.color.favorite_tab_text_color_selected));
            mUserTabText.setTextColor(getResources().getColor(R.color.favorite_tab_text_color));
            mServiceTabSelectedIcon.setVisibility(View.VISIBLE);
            mUserTabSelectedIcon.setVisibility(View.INVISIBLE);
        } else {
            mUserTabText.setTextColor(getResources().getColor(R.color.favorite_tab_text_color_selected));
            mServiceTabText.setTextColor(getResources().getColor(R.color.favorite_tab_text_color));
            mUserTabSelectedIcon.setVisibility(View.VISIBLE);
            mServiceTabSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the ShareHelper singleton after the default handling.
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        fixFocusedViewLeak(EvroLio.application);
        initView();
        //获取客服列表
        getCustomerServiceList(false);
        // Must come after initView, since mTitleBar is only assigned there; the inherited
        // mStatusBarSetter is created here and used in onStart.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the status bar setup each time the activity becomes visible; relies on
        // onCreate having created mStatusBarSetter.
        mStatusBarSetter.apply();
    }
}

/*
 * Shows a paged list of system notifications whose loading is driven by a presenter, which reports
 * back through the view interface this activity implements. Startup, pull-to-refresh and the state
 * view's retry button all call loadData(true). Scrolling near the end of the list calls
 * loadData(false) when canRequestPage allows it. Results arrive in bindData, and the show/hide
 * methods toggle the empty layout, the end-of-list footer and the refresh spinner. The activity
 * also holds two separate network flows: checking whether the shop may publish a service, and
 * checking for a newer app version.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.notification.SystemNotificationView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ShopStats;
import com.evrolio.android.network.result.SystemNotificationResult;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.notification.view.NotificationSystemContract;
import com.evrolio.android.notification.presenter.NotificationSystemPresenter;
import com.evrolio.android.ui.adapter2.SystemNotificationAdapter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class SystemNotificationActivity extends BaseTitleActivity implements SystemNotificationView {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNoContent;
    /**
     * Kept as a field so the scroll listener can ask it for the last visible position and the item
     * count.
     */
    private LinearLayoutManager mLayoutManager;
    private SystemNotificationAdapter mAdapter;
    /**
     * Built first in onCreate, because the retry, refresh and scroll listeners set up afterwards
     * all call into it.
     */
    private NotificationSystemContract mPresenter;

    /**
     * Builds the dialog shown when the publish reason is arrived_maximum, with maximum substituted
     * into the tips format string. It can be closed by its single button, a tap outside, or the
     * back key.
     */
    private Dialog createNoMoreShelfDialog(final int maximum) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitleRes(R.string.no_more_shelf)
                .setTips(String.format(getResources().getString(R.string.no_more_shelf_tips), maximum))
                .setSubmitRes(R.string.know_string)
                .setTipsGravity(Gravity.LEFT)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(true);
        // Consumes the back key to close only the dialog; any other key returns false so normal
        // handling goes on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    private void initPresenter() {
        mPresenter = new NotificationSystemPresenter(this);
    }

    /**
     * Wires the list, the empty layout and the pull-to-refresh widget. It must run after
     * initPresenter, since every listener here calls mPresenter.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new SystemNotificationAdapter();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll step, so it can fire again while a page is still
                // loading. This code has no guard, so whether to request is left entirely to
                // canRequestPage.
                int mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int mTotalItemCount = mLayoutManager.getItemCount();
                if (mPresenter.canRequestPage(mTotalItemCount - mLastVisibleItem)) {
                    // 最后一个
                    mPresenter.loadData(false);
                }
            }
        });
        mNoContent = findViewById(R.id.no_order_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A pull-to-refresh asks for a fresh load; showPageSuccess or showPageFail later stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadData(true);
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.system_notification);
        setTitleBarBackground(R.color.white);
    }

    /**
     * Starts this screen without extras, so callers need nothing but a Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemNotificationActivity.class));
    }

    @Override
    public void bindData(List<SystemNotificationResult> notifications) {
        mAdapter.setNotifications(notifications);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * 获取发布服务的次数与状态
     */
    public void getMyShopInfo() {
        // The loading indicator shown here is dismissed in both onNext and onError, so it closes
        // whether or not the request succeeds.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy()
                .getMyShopInfoV2()
                .subscribe(new LifecycleSubscriber<BaseResult<ShopStats>>(this) {
                    public void handleShopStats(BaseResult<ShopStats> shopStatsResult) {
                        super.onNext(shopStatsResult);
                        final ShopStats shopStats = shopStatsResult.getData();
                        LoadingManager.getInstance().dismiss(SystemNotificationActivity.this);
                        // 可以发布？
                        if (shopStats.getPublish_state().isState()) {
                            PublishServiceActivity.start(SystemNotificationActivity.this, false);
                        } else if ("name_not_verified".equals(shopStats.getPublish_state().getReason())) {
                            // 还没实名认证
                            TwoButtonTipsDialog dialog = new TwoButtonTipsDialog(SystemNotificationActivity.this);
                            dialog.setTitle("提示");
                            dialog.setTips("完成实名认证后即可进行行家认证");
                            dialog.setTipsGravity(Gravity.CENTER);
                            dialog.setSecondButtonText("实名认证");
                            // The second button opens the real-name verification screen for a
                            // result, then closes the dialog.
                            dialog.setSecondButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SystemNotificationActivity.this, VerifyZhimaTipsActivity.class);
                                    startActivityForResult(intent, 4372);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setFirstButtonText("取消");
                            dialog.setFirstButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if ("shop_not_verified".equals(shopStats.getPublish_state().getReason())) {
                            VerifyGuideActivity.start(SystemNotificationActivity.this);
                            overridePendingTransition(R.anim.verify_guide_in_anim, R.anim.verify_guide_none_anim);
                        } else if ("shop_closed".equals(shopStats.getPublish_state().getReason())) {
                            UiUtils.showToast(SystemNotificationActivity.this, "店铺已关闭，不可发布");
                        } else if ("arrived_maximum".equals(shopStats.getPublish_state().getReason())) {
                            // Passes the service's maximum count into the dialog text, so a
                            // maximum of 5 shows 5 in the tips.
                            createNoMoreShelfDialog(shopStats.getService().getMaximum_num()).show();
                        }
                    }

                    @Override
                    public void onNext(BaseResult<ShopStats> shopStatsResult) {
                        handleShopStats(shopStatsResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismisses the loading indicator before the base class handles the error.
                        LoadingManager.getInstance().dismiss(SystemNotificationActivity.this);
                        super.onError(e);
                    }
                });
    }

    public void getVersionInfo() {
        PackageManager packageManager = getPackageManager();
        try {
            // Reads this app's versionCode from its own package info and sends it with the version
            // request.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            HttpManager.getInstance().getApiManagerProxy()
                    .getVersionInfo(packageInfo.versionCode)
                    .subscribe(new BaseSubscriber<BaseResult<AppVersionInfoWrapper>>() {
                        public void handleVersionInfo(BaseResult<AppVersionInfoWrapper> appVersionInfoWrapperBaseResult) {
                            super.onNext(appVersionInfoWrapperBaseResult);
                            // Only a current code strictly below the latest opens the new-version
                            // screen. Equal or higher codes show the up-to-date toast.
                            if (appVersionInfoWrapperBaseResult.getData().getCurrent().getVersion_code() < appVersionInfoWrapperBaseResult.getData().getLatest().getVersion_code()) {
                                NewVersionActivity.start(appVersionInfoWrapperBaseResult.getData());
                            } else {
                                UiUtils.showToast(SystemNotificationActivity.this, "已是最新版本");
                            }
                        }

                        @Override
                        public void onNext(BaseResult<AppVersionInfoWrapper> appVersionInfoWrapperBaseResult) {
                            handleVersionInfo(appVersionInfoWrapperBaseResult);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no request is sent and the user sees nothing; the trace
            // is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 隐藏"已加载完所有"
     */
    @Override
    public void hideEmptyFooter() {
        mAdapter.setNoMore(false);
    }

    /**
     * 隐藏空布局。
     */
    @Override
    public void hideEmptyView() {
        mNoContent.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        // The presenter has to exist before initStateView and initView register listeners that use
        // it. initView also has to finish before the first loadData, because the presenter's
        // callbacks touch mAdapter, mNoContent and mSwipeRefreshLayout.
        initPresenter();
        setTitle();
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadData(true);
            }
        });
        initView();
        mPresenter.loadData(true);
    }

    public void pulishService() {
        // A user without a shop goes straight to the verification guide with its own enter
        // animation. Otherwise the shop stats request decides what comes next.
        if (!UserManager.getInstance().hasShop()) {
            VerifyGuideActivity.start(this);
            overridePendingTransition(R.anim.verify_guide_in_anim, R.anim.verify_guide_none_anim);
        } else {
            getMyShopInfo();
        }
    }

    /**
     * 已加载完全部数据，显示"已加载完所有"
     */
    @Override
    public void showEmptyFooter() {
        mAdapter.setNoMore(true);
    }

    /**
     * 服务器没数据，显示空布局。
     */
    @Override
    public void showEmptyView() {
        mNoContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
        // Stops the pull-to-refresh spinner so a failed refresh does not keep spinning.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showPageLoading() {
        // While a pull-to-refresh spinner is already showing, the base page loading state is
        // skipped so two loading indicators never appear together.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            super.showPageLoading();
        }
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
        // Ends any pull-to-refresh spinner once the page has loaded.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}

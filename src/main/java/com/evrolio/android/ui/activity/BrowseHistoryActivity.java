/*
 * Shows the user's service browsing history as a paged list, with pull-to-refresh, loading of
 * later pages while scrolling, and a selection mode for deleting entries. Paging runs through
 * NewMultiPageManager: getBrowseHistory asks the manager for data, the manager calls back
 * sendRequest with a target page, and the response either replaces or extends mServiceList, which
 * the adapter then shows. After each load, computeServiceListTime marks which rows begin a new
 * calendar day. The title-bar toggle, the scroll listener and notifyItemSelectedStateChanged treat
 * a visible delete-button container as the sign that selection mode is on, and pull-to-refresh and
 * paging are held back while it is showing. A successful delete leaves selection mode, reloads the
 * first page and posts a DeleteHistoryEvent on the default EventBus.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.history.DeleteHistoryEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.BrowseHistoryAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import rx.Subscription;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements MultiPageInvoker so the paging manager can call back into sendRequest and the
 * first-page and footer hooks below.
 */
public class BrowseHistoryActivity extends BaseActivity implements NewMultiPageManager.MultiPageInvoker {

    private ListView mListView;
    BrowseHistoryAdapter mAdapter;
    /**
     * Holds every page loaded so far, and the adapter is handed this same list. A first-page
     * response replaces it and a later page appends to it. deleteBrowseHistory reads each item's
     * isDelete flag from it.
     */
    List<Service> mServiceList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Made visible only when a first-page response comes back with an empty list.
     */
    View mEmptyView;
    private NewMultiPageManager mMultiPageManager;
    private View mTitleBar;
    private View mBack;
    private View mDelete;
    private ImageView mDeleteIcon;
    private TextView mDeleteSubmitText;
    private View mDeleteBtnContainer;
    private TextView mChooseAllDescriptor;
    private View mChooseAllContainer;
    private View mChooseAllIconAncTextContainer;
    private ImageView mChooseAllSelector;
    private View mDeleteBtn;

    public static void start(Context context) {
        Intent intent = new Intent(context, BrowseHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_history);
        // Must be created before getBrowseHistory runs, because that method calls straight into
        // the manager.
        mMultiPageManager = new NewMultiPageManager(this);
        initView();
        getBrowseHistory(true);
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        // The status-bar helper kept here is applied again in every onResume.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
        mBack = findViewById(R.id.left_icon_container);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mDelete = findViewById(R.id.title_bar_right_icon_container);
        mDeleteIcon = (ImageView) findViewById(R.id.title_bar_right_icon);
        mDeleteSubmitText = (TextView) findViewById(R.id.title_bar_right_text);
        // The listener refers to views that are only looked up further down in initView. It is
        // safe because a click can only arrive after initView has returned.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode: turn refresh back on, hide the delete bar, put the
                // select-all control back to its unselected text and icon, and clear every
                // selection.
                if (mDeleteBtnContainer.getVisibility() == View.VISIBLE) {
                    mSwipeRefreshLayout.setEnabled(true);
                    mDeleteBtnContainer.setVisibility(View.GONE);
                    mDeleteIcon.setVisibility(View.VISIBLE);
                    mDeleteSubmitText.setVisibility(View.GONE);
                    mAdapter.setSelectMode(false);
                    mChooseAllSelector.setImageResource(R.drawable.browse_delete_not_selected);
                    mChooseAllDescriptor.setText("全选");
                    mAdapter.deselectAll();
                } else {
                    // Entering selection mode: pull-to-refresh is turned off, so a refresh cannot
                    // swap the list out while the user is choosing rows.
                    mSwipeRefreshLayout.setEnabled(false);
                    mDeleteBtnContainer.setVisibility(View.VISIBLE);
                    mDeleteIcon.setVisibility(View.GONE);
                    mDeleteSubmitText.setVisibility(View.VISIBLE);
                    mAdapter.setSelectMode(true);
                }
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBrowseHistory(true);
            }
        });
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new BrowseHistoryAdapter(this);
        mListView.setAdapter(mAdapter);

        mDeleteBtnContainer = findViewById(R.id.delete_btn_container);
        mChooseAllDescriptor = (TextView) findViewById(R.id.choose_all_descriptor);
        mChooseAllContainer = findViewById(R.id.choose_all_container);
        mChooseAllIconAncTextContainer = findViewById(R.id.choose_all_icon_and_text_container);
        mChooseAllSelector = (ImageView) findViewById(R.id.choose_all_selector);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBrowseHistory();
            }
        });
        // The label text also serves as the state. If it reads the select-all text, a tap selects
        // every row and switches the label; otherwise it deselects every row and switches it back.
        mChooseAllIconAncTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("全选".equals(mChooseAllDescriptor.getText())) {
                    mChooseAllSelector.setImageResource(R.drawable.browse_delete_selected);
                    mChooseAllDescriptor.setText("取消全选");
                    mAdapter.selectAll();
                } else {
                    mChooseAllSelector.setImageResource(R.drawable.browse_delete_not_selected);
                    mChooseAllDescriptor.setText("全选");
                    mAdapter.deselectAll();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Picasso requests tagged with this activity are paused while the list is being
                // dragged or flung, and resumed once it is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Picasso.with(BrowseHistoryActivity.this).pauseTag(BrowseHistoryActivity.this);
                } else {
                    Picasso.with(BrowseHistoryActivity.this).resumeTag(BrowseHistoryActivity.this);
                }
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is visible with its top at or
                // below the list's top padding, and selection mode is off. For example, with
                // padding 0, a child top of 0 enables it, but scrolling down one pixel (top -1)
                // disables it. An empty list has no children, so refresh is disabled.
                if (mSwipeRefreshLayout != null) {
                    if (mListView.getChildCount() > 0) {
                        // check if the first item of the list is visible
                        boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
                        if (firstItemVisible && topOfFirstItemVisible && mDeleteBtnContainer.getVisibility() != View.VISIBLE) {
                            mSwipeRefreshLayout.setEnabled(true);
                        } else {
                            mSwipeRefreshLayout.setEnabled(false);
                        }
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
                // The manager is given the number of rows past the last visible one. For example,
                // 20 rows with the last visible at position 17 passes 3. No further page is
                // requested while selection mode is on.
                if (mDeleteBtnContainer.getVisibility() != View.VISIBLE && mMultiPageManager != null && mMultiPageManager.canRequestLastPage(mServiceList, totalItemCount - view.getLastVisiblePosition())) {
                    getBrowseHistory(false);
                }
            }
        });
        mEmptyView = findViewById(R.id.empty_view);

        // The retry action on the page-state view reloads from the first page.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBrowseHistory(true);
            }
        });
    }

    private void deleteBrowseHistory() {
        if (ListUtils.isEmpty(mServiceList)) {
            UiUtils.showToast(BrowseHistoryActivity.this, "未选中服务");
        } else {
            // Builds a comma-separated list of the ids of the items flagged for deletion. For
            // example, ids 5 and 9 give "5,9,", and the trailing comma is cut off below to give
            // "5,9".
            String deleteIds = "";
            for (Service service : mServiceList) {
                if (service.isDelete()) {
                    deleteIds += service.getService_id() + ",";
                }
            }
            if (StringUtils2.isEmpty(deleteIds)) {
                UiUtils.showToast(BrowseHistoryActivity.this, "未选中服务");
            } else {
                // The button is disabled and a loading dialog is shown so the same delete cannot
                // be sent twice. Both onNext and onError make the button clickable again.
                mDeleteBtn.setClickable(false);
                LoadingManager.getInstance().show(BrowseHistoryActivity.this);
                deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
                HttpManager.getInstance().getApiManagerProxy().deleteBrowseHistory(deleteIds)
                        .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                            @Override
                            public void onNext(BaseResult baseResult) {
                                super.onNext(baseResult);
                                LoadingManager.getInstance().dismiss(BrowseHistoryActivity.this);
                                UiUtils.showToast(BrowseHistoryActivity.this, "删除成功");
                                mSwipeRefreshLayout.setEnabled(true);
                                mDeleteBtnContainer.setVisibility(View.GONE);
                                mDeleteIcon.setVisibility(View.VISIBLE);
                                mDeleteSubmitText.setVisibility(View.GONE);
                                mAdapter.setSelectMode(false);
                                mChooseAllSelector.setImageResource(R.drawable.browse_delete_not_selected);
                                mChooseAllDescriptor.setText("全选");
                                mAdapter.deselectAll();
                                mDeleteBtn.setClickable(true);
                                getBrowseHistory(true);
                                EventBus.getDefault().post(new DeleteHistoryEvent());
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingManager.getInstance().dismiss(BrowseHistoryActivity.this);
                                mDeleteBtn.setClickable(true);
                            }
                        });
            }
        }
    }

    private void getBrowseHistory(boolean isFirstPage) {
        // The second argument is false exactly when the swipe spinner is already on screen.
        mMultiPageManager.getData(isFirstPage, !mSwipeRefreshLayout.isRefreshing());
    }

    @Override
    public Subscription sendRequest(int targetPage) {
        // Asks for page targetPage with 20 items per page. The subscriber is told whether this is
        // page 1.
        return HttpManager.getInstance().getApiManagerProxy()
                .getBrowseHistory("service", targetPage, 20)
                .subscribe(mMultiPageManager.new MultiPageSubscriber<Service>(this, targetPage == 1) {
                    @Override
                    public void onNext(BaseResult<? extends BaseMultiPageResult<Service>> baseResult) {
                        super.onNext(baseResult);
                        // A first page replaces the list and updates the empty view, and any later
                        // page is appended. computeServiceListTime runs over the whole list in
                        // both cases, so day headers stay correct where two pages meet.
                        if (isFirstPage) {
                            mServiceList = baseResult.getData().getList();
                            computeServiceListTime();
                            mAdapter.setServices(mServiceList);
                            if (ListUtils.isEmpty(mServiceList)) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        } else {
                            mServiceList.addAll(baseResult.getData().getList());
                            computeServiceListTime();
                            mAdapter.setServices(mServiceList);
                        }
                    }
                });
    }

    @Override
    public void handleFirstPageSuccess() {
        showPageSuccess();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void handleFirstPageFail() {
        showPageFail();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void addFooterView() {

    }

    @Override
    public void removeFooterView() {

    }

    /**
     * view_time is in seconds and is scaled by 1000 to milliseconds. Only the first item in each
     * run of neighbouring items with the same day and month gets showTime true. For example, views
     * on 3 Mar, 3 Mar and 2 Mar give true, false, true. lastDay starts at 0, which DAY_OF_MONTH (1
     * to 31) never equals, so the first item always shows its time.
     */
    final void computeServiceListTime() {
        if (ListUtils.isEmpty(mServiceList)) {
            return;
        }
        int lastDay = 0;
        int lastMonth = 0;
        Calendar c = Calendar.getInstance();
        for (Service service : mServiceList) {
            long time = service.getView_time() * 1000L;
            c.setTimeInMillis(time);
            int mCalendarDay = c.get(Calendar.DAY_OF_MONTH);
            int mCalendarMonth = c.get(Calendar.MONTH);
            if (mCalendarDay == lastDay && mCalendarMonth == lastMonth) {
                service.setShowTime(false);
            } else {
                lastDay = mCalendarDay;
                lastMonth = mCalendarMonth;
                service.setShowTime(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status-bar setup is applied again each time the activity comes back to the
        // foreground.
        mStatusBarSetter.apply();
    }

    /**
     * The service argument is not read. When a row is deselected while selection mode is on and
     * the label shows its all-selected text, the label and icon go back to select-all, so the next
     * tap selects everything again.
     */
    public void notifyItemSelectedStateChanged(Service service, boolean isSelected) {
        if (!isSelected && mDeleteBtnContainer.getVisibility() == View.VISIBLE && "取消全选".equals(mChooseAllDescriptor.getText())) {
            mChooseAllSelector.setImageResource(R.drawable.browse_delete_not_selected);
            mChooseAllDescriptor.setText("全选");
        }
    }
}

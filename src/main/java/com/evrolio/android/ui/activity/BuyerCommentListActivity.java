/*
 * Shows a paginated, pull-to-refresh list of comments about one user, whose id comes from the
 * intent. Paging goes through MultiPageManager: getComment asks it for data, it calls back
 * sendRequest with a page number, and the subscriber replaces mComments on page 1 or appends later
 * pages. Scrolling asks the manager whether another page is due, and the overridden hooks below
 * end the refresh spinner, report first-page success or failure, and add or remove the footer
 * view.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.ui.adapter.CommentAdapter;
import com.evrolio.android.util.Logger;

import rx.Subscription;

import java.util.List;

public class BuyerCommentListActivity extends BaseTitleActivity implements MultiPageManager.MultiPageInvoker {
    public static final String INTENT_KEY_USER_ID = "user_id";
    /**
     * Read from the intent, -1 when absent, and sent with every page request.
     */
    private int mUserId;
    private ListView mListView;
    CommentAdapter mAdapter;
    /**
     * Null until the first page arrives; later pages are appended to this same list, which is
     * handed to the adapter again.
     */
    List<Comment> mComments;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MultiPageManager mMultiPageManager;
    private View mNoMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_comment_list);
        getIntentData();
        setTitle();
        initView();
        // Initial load shows the full-page loading state and reloads from the first page.
        getComment(true, true);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mUserId = intent.getIntExtra(INTENT_KEY_USER_ID, -1);
    }

    private void getComment(boolean showPageLoading, boolean reload) {
        mMultiPageManager.getData(showPageLoading, reload);
    }

    private void initView() {
        // The state view's retry repeats the same full reload as onCreate.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getComment(true, true);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new CommentAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem + visibleItemCount is the position just past the last visible
                // row, e.g. 12 + 8 = 20; with 20 comments loaded the manager gets a remainder of
                // 0.
                if (shouldGetNextPage(firstVisibleItem + visibleItemCount)) {
                    getComment(false, false);
                }

                // Pull-to-refresh is enabled only while the first row sits at the top of the list,
                // so a downward swipe lower in the list scrolls instead of refreshing.
                if (mSwipeRefreshLayout != null && mListView.getChildCount() > 0
                        && mListView.getFirstVisiblePosition() == 0 && mListView
                        .getChildAt(0).getTop() >= mListView.getPaddingTop()) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                }
                Logger.debug("view_pager_scroll", "scrollY=" + mListView.getScrollY());

            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes showPageLoading true and reload false to the manager.
                getComment(true, false);
            }
        });
        // Inflated once here and reused by addNoMore and removeNoMore.
        mNoMore = LayoutInflater.from(this).inflate(R.layout.coment_list_footer, mListView, false);
        mMultiPageManager = new MultiPageManager(this);
    }

    /**
     * Returns false before the first page has loaded or before the manager exists; otherwise the
     * manager decides from the loaded list and the number of comments beyond the last visible
     * position.
     */
    public boolean shouldGetNextPage(int tatalItems) {
        return mComments != null && mMultiPageManager != null && mMultiPageManager.canRequestLastPage(mComments, mComments.size() - tatalItems);
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("行家评价");
    }

    public static void start(Context context, int userID) {
        Intent intent = new Intent(context, BuyerCommentListActivity.class);
        intent.putExtra(INTENT_KEY_USER_ID, userID);
        context.startActivity(intent);
    }

    @Override
    public Subscription sendRequest(int page) {
        // Requests 20 comments per page with the valid user token and mUserId, marking page 1 as
        // the first page for the subscriber.
        return HttpManager.getInstance().getApiManagerProxy()
                .getBuyerRateList(UserManager.getInstance().getValidUserToken(), mUserId, page, 20)
                .subscribe(mMultiPageManager.new MultiPageSubscriber<Comment>(this, page == 1) {
                    @Override
                    public void onNext(BaseResult<List<Comment>> listBaseResult) {
                        super.onNext(listBaseResult);
                        // A first page replaces the list so a refresh drops older pages; later
                        // pages append to it.
                        if (isFirstPage) {
                            mComments = listBaseResult.getData();
                            mAdapter.setComments(mComments);
                            showPageSuccess();
                        } else {
                            mComments.addAll(listBaseResult.getData());
                            mAdapter.setComments(mComments);
                        }
                    }
                });
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void handleFirstPageSuccess() {
        mSwipeRefreshLayout.setRefreshing(false);
        super.showPageSuccess();
    }

    @Override
    public void handleFirstPageFail() {
        mSwipeRefreshLayout.setRefreshing(false);
        super.showPageFail();
    }

    @Override
    public void addFooterView() {
        // Checks for an existing footer first so the footer view is not added twice.
        if (!hasNoMore()) {
            addNoMore();
        }
    }

    @Override
    public void removeFooterView() {
        removeNoMore();
    }

    private void addNoMore() {
        mListView.addFooterView(mNoMore);
    }

    private void removeNoMore() {
        mListView.removeFooterView(mNoMore);
    }

    private boolean hasNoMore() {
        // Counts every footer on the list; mNoMore is the only footer this class adds.
        return mListView.getFooterViewsCount() > 0;
    }
}

/*
 * Lists comments in pages of 20, either for one service or for a shop, with pull-to-refresh and
 * further pages loaded while scrolling. MultiPageManager drives the paging. getComment asks it for
 * data, it calls sendRequest back with a page number, and its subscriber reports first-page
 * results and footer changes through the MultiPageInvoker methods. The first page replaces
 * mCommentList, later pages are appended, and the whole list is handed to the adapter each time. A
 * positive service id selects service comments, and otherwise the shop id from the intent is used.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.ui.adapter.CommentAdapter2;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import rx.Subscription;

import java.util.List;

public class ServiceCommentActivity extends BaseTitleActivity implements MultiPageManager.MultiPageInvoker {
  private ListView mListView;
  public static final String INTENT_KEY_SERVICE_ID = "service_id";
  public static final String INTENT_KEY_SHOP_ID = "shop_id";
  /**
   * Falls back to -1 when the extra is absent, and only a positive value counts as a service.
   */
  private int mServiceId;
  private int mShopId;
  /**
   * The footer shown when there are no more pages. Whether it is in the list is what hasNoMore
   * checks.
   */
  private View mNoMore;
  CommentAdapter2 mListAdapter;
  /**
   * Shared by both request paths. It stays null until the first page arrives, and
   * shouldGetNextPage relies on that.
   */
  List<Comment> mCommentList;
  /**
   * Created with this activity as its invoker, so its callbacks arrive in the overridden methods
   * below.
   */
  private MultiPageManager mMultiPageManager = new MultiPageManager(this);
  private SwipeRefreshLayout mSwipeRefreshLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_comment);
    getIntentData();
    setTitle();
    initView();
    // The first load is a first-page request that shows the loading state.
    getComment(true, true);
  }

  @Override
  public void addFooterView() {
    // The footer count is checked first, so repeated calls add the footer only once.
    if (!hasNoMore()) {
      addNoMore();
    }
  }

  private void addNoMore() {
    mListView.addFooterView(mNoMore);
  }

  @Override
  public void handleFirstPageFail() {
    // Both first-page outcomes stop the refresh spinner, whether or not the load started from a
    // pull.
    mSwipeRefreshLayout.setRefreshing(false);
    showPageFail();
  }

  @Override
  public void handleFirstPageSuccess() {
    mSwipeRefreshLayout.setRefreshing(false);
    showPageSuccess();
  }

  @Override
  public void removeFooterView() {
    removeNoMore();
  }

  @Override
  public void showPageLoading() {
    super.showPageLoading();
  }

  @Override
  public Subscription sendRequest(int page) {
    if (isServiceComment()) {
     return HttpManager.getInstance().getApiManagerProxy().
          getCommentList(page, 20, mServiceId, UserManager.getInstance().getValidUserToken())
          .subscribe(mMultiPageManager.new MultiPageSubscriber<Comment>(this, page == 1) {
            @Override
            public void onNext(BaseResult<List<Comment>> result) {
              super.onNext(result);
              // The first page replaces the list, so a refresh drops pages loaded before. Later
              // pages are added to the same list, which is then handed to the adapter again.
              if (isFirstPage) {
                mCommentList = result.getData();
                mListAdapter.setComments(mCommentList);
              } else {
                mCommentList.addAll(result.getData());
                mListAdapter.setComments(mCommentList);
              }
            }
          });
    } else {
      // Same page size as the service branch, but this call takes the token first, then the shop
      // id, page and size.
      return HttpManager.getInstance().getApiManagerProxy()
          .getShopRateList(UserManager.getInstance().getValidUserToken(), mShopId, page, 20)
          .subscribe(mMultiPageManager.new MultiPageSubscriber<Comment>(this, page == 1) {
            @Override
            public void onNext(BaseResult<List<Comment>> result) {
              super.onNext(result);
              if (isFirstPage) {
                mCommentList = result.getData();
                mListAdapter.setComments(mCommentList);
                showPageSuccess();
              } else {
                mCommentList.addAll(result.getData());
                mListAdapter.setComments(mCommentList);
              }
            }
          });
    }
  }


  /**
   * The second argument is how many loaded comments lie below the given position. For example, 40
   * loaded with position 35 gives 5, and canRequestLastPage decides whether that is close enough
   * to request more. Returns false until the first page has loaded.
   */
  public boolean shouldGetNextPage(int visiblePostion) {
    return mCommentList != null && mMultiPageManager != null &&
        mMultiPageManager.canRequestLastPage(mCommentList, mCommentList.size() - visiblePostion);
  }
  private void getIntentData() {
    mServiceId = getIntent().getIntExtra(INTENT_KEY_SERVICE_ID, -1);
    // The shop id is read only when no positive service id came in, so a service id takes
    // precedence.
    if (!isServiceComment()) {
      mShopId = getIntent().getIntExtra(INTENT_KEY_SHOP_ID, -1);
    }
  }

  private void getComment(boolean isFirstPage, boolean showLoading) {
    mMultiPageManager.getData(isFirstPage, showLoading);
  }

  private boolean hasNoMore() {
    // Any footer counts as the no-more marker, and this class adds no other footer.
    return mListView.getFooterViewsCount() > 0;
  }

  private void initView() {
    mListView = (ListView) findViewById(R.id.comment_list_view);
    mListAdapter = new CommentAdapter2();
    mListView.setAdapter(mListAdapter);
    // The retry action of the page state view reloads the first page with the loading state.
    initStateView(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getComment(true, true);
      }
    });
    // Inflated with the list as parent for its layout params but not attached. It becomes a footer
    // only when addNoMore runs.
    mNoMore = LayoutInflater.from(this).inflate(R.layout.coment_list_footer, mListView, false);
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem + visibleItemCount is the position just past the last visible row.
        // Scroll loads pass false for showLoading, so no full-page loading state appears.
        if (shouldGetNextPage(firstVisibleItem + visibleItemCount)) {
          getComment(false, false);
        }
        // This listener is set before mSwipeRefreshLayout is assigned below, and onScroll may run
        // in between, so the null check is needed.
        if(mSwipeRefreshLayout != null) {
          // A list with no child rows disables pull-to-refresh. Otherwise it is enabled only at
          // the very top of the list.
          if(mListView.getChildCount() > 0){
            // check if the first item of the list is visible
            boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
            // enabling or disabling the refresh layout
            if(firstItemVisible && topOfFirstItemVisible) {
              mSwipeRefreshLayout.setEnabled(true);
            }else if (mSwipeRefreshLayout != null) {
              mSwipeRefreshLayout.setEnabled(false);
            }
          } else {
            mSwipeRefreshLayout.setEnabled(false);
          }
        }
        Logger.debug("view_pager_scroll", "scrollY=" + mListView.getScrollY());

      }
    });
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull reloads page one without the full-page loading state. The swipe spinner stays
        // until a first-page callback stops it.
        getComment(true, false);
      }
    });
  }

  private boolean isServiceComment() {
    // Zero or a negative id, including the -1 fallback, means shop comments.
    return mServiceId > 0;
  }

  private void removeNoMore() {
    mListView.removeFooterView(mNoMore);
  }

  private void setTitle() {
    setIcon(1);
    setIconClickListener(new FinishActivityClickListener());
    setLeftText(R.string.user_comment);
    setRightIconVisibility(false);
    setRightIconClickListener(new EmptyClickListener());
    setContentBackground(R.color.usual_bg_gray);
  }
  private Dialog createMoreDialog() {
    final Dialog dialog = new Dialog(this, R.style.dialog);
    dialog.setContentView(R.layout.comment_more_dialog);
    View mMessage = dialog.findViewById(R.id.comment_more_message);
    View mHelp = dialog.findViewById(R.id.comment_more_help);
    View mShare = dialog.findViewById(R.id.comment_more_share);
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
    window.setGravity(Gravity.TOP | Gravity.LEFT);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = getWindowManager().getDefaultDisplay().getWidth() - StringUtils2.dpToPx(166.0f);
    int mListTop = mListView.getTop();
    int mListParentTop = ((View)(mListView.getParent())).getTop();
    lp.y = mListTop + mListParentTop - StringUtils2.dpToPx(2.0f) - StringUtils2.getStatusBarHeight(this);
    lp.dimAmount = 0f;
    return dialog;
  }

  /**
   * Both ids always go into the intent, and a positive serviceId makes shopId ignored.
   */
  public static void start(Context context, int serviceId, int shopId) {
    Intent intent = new Intent(context, ServiceCommentActivity.class);
    intent.putExtra(INTENT_KEY_SERVICE_ID, serviceId);
    intent.putExtra(INTENT_KEY_SHOP_ID, shopId);
    context.startActivity(intent);
  }
}

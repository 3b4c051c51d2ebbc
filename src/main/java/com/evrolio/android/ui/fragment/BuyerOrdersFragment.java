/*
 * Shows a paged list of comments for one user, fetched 20 per page through the multi-page manager
 * created in onCreate. The manager calls back into sendRequest with a page number. The subscriber
 * either replaces the list and toggles the empty view, or appends to the existing list. Scrolling
 * near the bottom asks the manager whether more data may be requested. The retry listener and
 * setUserIdAndReload reload with the page-loading view shown. The first automatic load happens in
 * onActivityCreated, and only when the user id is positive.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.ui.adapter.BuyerCommentAdapter;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class BuyerOrdersFragment extends BaseLoadingFragment
    implements NewMultiPageManager.MultiPageInvoker {

  private ListView listView;
  /**
   * 0 when the fragment has no arguments, -1 when the arguments lack the key.
   */
  private int userId;
  BuyerCommentAdapter adapter;
  private NewMultiPageManager multiPageManager;
  View emptyView;

  /**
   * Holds the list from the latest first page, which later pages extend in place. It is null until
   * a first page succeeds, and the adapter is handed this same reference.
   */
  List<Comment> comments;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_buyer_info_comment, container, false);
    initViews(view);
    readUserIdArgument();
    return view;
  }

  /**
   * Fetches only when nothing has been loaded yet; comments already on screen stay until a reload.
   */
  public void setUserIdAndReload(int userId) {
    this.userId = userId;
    if (ListUtils.isEmpty(comments)) {
      loadOrders(true);
    }
  }

  /**
   * Called from both onCreate and onCreateView, so recreating the view resets userId to the
   * argument value, undoing an earlier setUserIdAndReload.
   */
  private void readUserIdArgument() {
    if (getArguments() != null) {
      userId = getArguments().getInt("user_id", -1);
    }
  }

  private void initViews(View view) {
    listView = (ListView) view.findViewById(R.id.list_view);
    adapter = new BuyerCommentAdapter();
    listView.setAdapter(adapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount minus the last visible position is the gap to the end of the list, e.g.
        // 20 rows with row 17 last visible gives 3. The manager decides from that gap and the
        // loaded comments whether another request is due.
        if (multiPageManager != null && multiPageManager.canRequestLastPage(comments, totalItemCount - view.getLastVisiblePosition())) {
          loadOrders(false);
        }
      }
    });
    emptyView = view.findViewById(R.id.empty_view);
    setupLoadingViews(view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadOrders(true);
      }
    });
  }

  public static BuyerOrdersFragment newInstance(int userId) {
    Bundle bundle = new Bundle();
    bundle.putInt("user_id", userId);
    BuyerOrdersFragment buyerOrdersFragment = new BuyerOrdersFragment();
    buyerOrdersFragment.setArguments(bundle);
    return buyerOrdersFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    multiPageManager = new NewMultiPageManager(this);
    readUserIdArgument();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Skips the load for the default ids 0 and -1, leaving setUserIdAndReload to supply a real id
    // later.
    if (userId > 0) {
      loadOrders(true);
    }
  }

  private void loadOrders(boolean showPageLoadingView) {
    multiPageManager.getData(showPageLoadingView, true);
  }

  @Override
  public void handleFirstPageFail() {
    showPageFail();
  }

  @Override
  public void handleFirstPageSuccess() {
    showPageSuccess();
  }

  @Override
  public void addFooterView() {

  }

  @Override
  public rx.Subscription sendRequest(int page) {
    return HttpManager.getInstance().getApiManagerProxy()
        .getBuyerInfoComment(userId, page, 20)
        .subscribe(multiPageManager.new FragmentMultiPageSubscriber<com.evrolio.android.network.result.Comment>(this, page == 1) {
          @Override
          public void onNext(BaseResult<? extends BaseMultiPageResult<com.evrolio.android.network.result.Comment>> baseResult) {
            super.onNext(baseResult);
            if (isFirstPage) {
              comments = baseResult.getData().getList();
              adapter.setComments(comments);
              if (ListUtils.isEmpty(comments)) {
                emptyView.setVisibility(View.VISIBLE);
              } else {
                emptyView.setVisibility(View.GONE);
              }
            } else {
              // comments is the list the adapter already holds, so setComments is called again to
              // refresh the rows after appending.
              comments.addAll(baseResult.getData().getList());
              adapter.setComments(comments);
            }
          }
        });
  }

  @Override
  public void removeFooterView() {

  }

  @Override
  public void showPageLoading() {
    super.showPageLoading();
  }
}

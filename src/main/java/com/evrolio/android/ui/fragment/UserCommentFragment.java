/*
 * Shows a shop's rating summary and its paged comment list in one RecyclerView, fetching both
 * through HttpManager and showing the page only after both responses have arrived.
 * NewMultiPageManager drives paging: loadComments asks it for data, it calls back sendRequest with
 * a start index, and the subscriber there replaces the list on the first page and appends later
 * pages. Scrolling near the end asks for the next page. onResume, the retry click and
 * setShopIdAndReload each reset firstPageLoaded and start both requests again. topDivider is shown
 * while loading, on failure and when the list is empty, and otherwise follows emptyView.
 */
package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.UserInfoCommentList;
import com.evrolio.android.network.result.UserInfoRateStats;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.ui.adapter2.CommentAdapter;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class UserCommentFragment extends BaseLoadingFragment implements NewMultiPageManager.MultiPageInvoker{
    // Set by whichever of the rate stats and the first comment page arrives first; the page is shown once both have arrived.
    private boolean firstPageLoaded = false;

    /**
     * -1 means no shop yet; onResume() starts loading only once this is positive.
     */
    private int shopId = -1;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private LinearLayoutManager layoutManager;

    private UserInfoRateStats rateStats;
    private NewMultiPageManager pageManager;

    List<Comment> comments;
    int commentCount = -1;
    View emptyView;
    View topDivider;

    public UserCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readShopIdArgument();
    }

    /**
     * Takes "shop_id" from the arguments only while no positive id is set, so an id passed to
     * setShopIdAndReload is not replaced when the view is recreated. Runs from both onCreate and
     * onCreateView.
     */
    private void readShopIdArgument(){
        if (getArguments() != null && shopId <= 0) {
            shopId = getArguments().getInt("shop_id", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The paging manager is given this fragment as its invoker and calls back sendRequest and
        // the first-page handlers. The scroll listener and loadComments both use it.
        pageManager = new NewMultiPageManager(this);
    }

    private void bindRateStats() {
        adapter.setRateStats(rateStats);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // first holds the last visible position. With 20 items and row 17 last visible, 3
                // is passed to canRequestLastPage along with the loaded comments.
                int first = layoutManager.findLastVisibleItemPosition();
                if(pageManager.canRequestLastPage(comments, layoutManager.getItemCount()-first)){
                    loadComments(false);
                }
            }
        });
        emptyView = view.findViewById(R.id.empty_view);
        topDivider = view.findViewById(R.id.top_divider);

        setupLoadingViews(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the flag, so the stats and the first page must both arrive again
                // before the page is shown.
                firstPageLoaded = false;
                loadRateStats();
                loadComments(true);
            }
        });
    }

    public static UserCommentFragment newInstance(int userId) {
        Bundle args = new Bundle();
        // Stored under "shop_id", the key that readShopIdArgument reads back.
        args.putInt("shop_id", userId);
        UserCommentFragment fragment = new UserCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readShopIdArgument();
        View view = inflater.inflate(R.layout.fragment_user_info_comment, container, false);
        initViews(view);
        return view;
    }

    public void loadRateStats(){
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getUserRateStats(shopId).subscribe(new FragmentLifecycleSubscriber<BaseResult<UserInfoRateStats>>(this){
            @Override
            public void onNext(BaseResult<UserInfoRateStats> baseResult) {
                super.onNext(baseResult);
                rateStats = baseResult.getData();
                bindRateStats();
                // Whichever of the stats and the first page arrives second shows the page. The
                // divider copies emptyView's visibility, so it stays visible only when no comments
                // came back.
                if(firstPageLoaded){
                    topDivider.setVisibility(emptyView.getVisibility());
                    showPageSuccess();
                } else {
                    firstPageLoaded = true;
                }
            }
        });
    }

    @Override
    public void addFooterView() {

    }

    @Override
    public void handleFirstPageFail() {
        showPageFail();
        // A failed first page leaves the divider visible over the failure view.
        topDivider.setVisibility(View.VISIBLE);

    }

    @Override
    public void handleFirstPageSuccess() {
        // Same handshake as the stats callback, so the order in which the two responses arrive
        // does not matter.
        if(firstPageLoaded){
            showPageSuccess();
            topDivider.setVisibility(emptyView.getVisibility());
        } else {
            firstPageLoaded = true;
        }
    }

    @Override
    public void removeFooterView() {

    }

    public void loadComments(boolean initial){
        pageManager.getData(initial, true);
    }

    @Override
    public void showPageLoading(){
        super.showPageLoading();
        topDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public rx.Subscription sendRequest(int pageStartIndex) {
        // Requests 20 comments starting at pageStartIndex; a start index of 1 marks the first page
        // for the subscriber.
        return HttpManager.getInstance().getApiManagerProxy().getUserCommentList(shopId, pageStartIndex, 20).subscribe(pageManager.new FragmentMultiPageSubscriber<Comment>(this, pageStartIndex==1){
            @Override
            public void onNext(BaseResult<? extends BaseMultiPageResult<Comment>> baseResult) {
                super.onNext(baseResult);
                UserInfoCommentList commentList = (UserInfoCommentList) baseResult.getData();
                if(isFirstPage){
                    // The first page resets the total count and replaces the list, and whether it
                    // is empty decides both the empty view and the divider.
                    commentCount = commentList.getCount();
                    adapter.setCommentCount(commentCount);
                    comments = commentList.getList();
                    adapter.setComments(comments);
                    if(ListUtils.isEmpty(comments)){
                        emptyView.setVisibility(View.VISIBLE);
                        topDivider.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        topDivider.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages append to the list object from the first page and hand that same
                    // list back to the adapter.
                    comments.addAll(commentList.getList());
                    adapter.setComments(comments);
                }
            }
        });
    }

    public void setShopIdAndReload(int shopId){
        // Sets the id directly and reloads, without the empty-list check that onResume makes.
        this.shopId = shopId;
        firstPageLoaded = false;
        loadRateStats();
        loadComments(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when no comments are held yet and a positive shop id exists, so returning
        // to the fragment keeps a list that is already filled.
        if(ListUtils.isEmpty(comments)){
            if(shopId > 0) {
                firstPageLoaded = false;
                loadRateStats();
                loadComments(true);
            }
        }
    }
}

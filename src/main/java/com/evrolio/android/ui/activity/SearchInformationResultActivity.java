/*
 * Shows paged search results for a keyword, which arrives as an intent extra and can be re-entered
 * in the search field on this screen. The activity acts as NewMultiPageManager's MultiPageInvoker:
 * the manager calls sendRequest with a page number, and the activity calls back with footer and
 * first-page success or failure. The first page replaces mInformationList and toggles the empty
 * view, while later pages append to it. Scrolling near the end asks the manager whether to fetch
 * the next page. A new keyword submitted here is recorded in InfoRecentSearchDao and restarts from
 * page one.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.searchhistory.InfoRecentSearchDao;
import com.evrolio.android.ui.adapter2.InformationAdapter;
import com.evrolio.android.ui.decoration.CommentDividerDecoration;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.ClearButtonBinder;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import rx.Subscription;

import java.util.List;

public class SearchInformationResultActivity extends BaseActivity implements NewMultiPageManager.MultiPageInvoker{

    /**
     * The same key is written by start and read by getIntentData.
     */
    private static final String INTENT_KEY_SEARCH_KEYWORD = "search_keyword";
    private EditText mSearchEdit;
    private TextView mSearchHint;
    private View mDelete;
    private ClearButtonBinder mSetter;
    private View mTitleBar;
    private View mBack;
    private String mKeyword;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NewMultiPageManager mMultiPageManager;
    InformationAdapter mAdapter;
    /**
     * Result list shared by sendRequest and the scroll listener. The first page sets it, and later
     * pages append to it.
     */
    List<FenjieInformation> mInformationList;
    View mEmptyView;

    private void getIntentData(){
        Intent intent = getIntent();
        mKeyword = intent.getStringExtra(INTENT_KEY_SEARCH_KEYWORD);
    }

    private void initView() {
        mBack = findViewById(R.id.left_icon_container);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar = findViewById(R.id.title_bar);
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchHint = (TextView) findViewById(R.id.search_hint);
        mDelete = findViewById(R.id.delete_container);
        mSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable.length() > 0) {
                    mSearchHint.setVisibility(View.INVISIBLE);
                } else {
                    mSearchHint.setVisibility(View.VISIBLE);
                }
            }
        });

        initSearch();
        mSetter = new ClearButtonBinder(mSearchEdit, mDelete, View.VISIBLE, View.INVISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new CommentDividerDecoration());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The names are swapped: firstVisibleItemPosition holds the last visible index and
                // lastVisibleItemPosition holds the item count. Their difference is how far the
                // end is from the screen; for example, 20 items with index 17 last visible gives
                // 3, which is passed to canRequestLastPage.
                int firstVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                int lastVisibleItemPosition = mLayoutManager.getItemCount();
                // The manager is only created in onCreate after initView, so this listener must
                // tolerate a null manager.
                if (mMultiPageManager != null) {
                    if (mMultiPageManager.canRequestLastPage(mInformationList, lastVisibleItemPosition - firstVisibleItemPosition)) {
                        search(false);
                    }
                }
            }
        });

        mAdapter = new InformationAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The retry action on the state view reloads from the first page.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载第一页
                search(true);
            }
        });

        mEmptyView = findViewById(R.id.empty_view);
    }


    private void initSearch() {
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean deal = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    deal = true;
                    String keyword = mSearchEdit.getEditableText().toString();
                    if (StringUtils2.isEmpty(keyword)) {
                        UiUtils.showToast(SearchInformationResultActivity.this, R.string.please_input_search_content);
                    } else {
                        // The keyboard is hidden here because results replace the current list on
                        // this same screen.
                        UiUtils.hideKeyboard(SearchInformationResultActivity.this,mSearchEdit);
                        if (!InfoRecentSearchDao.getInstance(EvroLio.application).hasKeyword(keyword)) {
                            InfoRecentSearchDao.getInstance(getApplicationContext()).addKeyword(keyword);
                        } else {
                            InfoRecentSearchDao.getInstance(getApplicationContext()).updateKeyword(keyword);
                        }
                        // mKeyword must be set before search, because sendRequest reads it for
                        // every page that follows.
                        mKeyword = keyword;
                        search(true);
                    }
                }
                return deal;
            }
        });
    }

    private void search(boolean firstPage) {
        mMultiPageManager.getData(firstPage,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_information_result);
        // initView runs before the manager exists, and getIntentData supplies mKeyword. With no
        // keyword, the screen waits for typed input and sends no request.
        initView();
        getIntentData();
        mMultiPageManager = new NewMultiPageManager(this);
        if (!StringUtils2.isEmpty(mKeyword)){
            mSearchEdit.setText(mKeyword);
            // Puts the cursor after the last character; for example, "tea" gives index 3.
            mSearchEdit.setSelection(mKeyword.length());
            mSearchHint.requestFocus();
            search(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    public static void start(Context context ,String keyword) {
        Intent intent = new Intent(context,SearchInformationResultActivity.class);
        intent.putExtra(INTENT_KEY_SEARCH_KEYWORD,keyword);
        context.startActivity(intent);
    }

    @Override
    public void addFooterView() {
        mAdapter.setFooterVisible(true);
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
    public Subscription sendRequest(int page) {
        // Requests 20 items per page. page == 1 marks the subscriber as the first page, which
        // decides between replacing and appending the list below.
        return HttpManager.getInstance().getApiManagerProxy().searchInformationList(mKeyword,page,20)
                .subscribe(mMultiPageManager.new MultiPageSubscriber<FenjieInformation>(this,page == 1){
                    @Override
                    public void onNext(BaseResult<? extends BaseMultiPageResult<FenjieInformation>> baseResult) {
                        super.onNext(baseResult);
                        if (isFirstPage){
                            // The first page replaces both the list reference and the adapter
                            // data. The empty view shows only when this page has zero items.
                            mInformationList = baseResult.getData().getList();
                            mAdapter.setInformations(mInformationList);
                            if (baseResult.getData().getList().size() == 0){
                                mEmptyView.setVisibility(View.VISIBLE);
                            }else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }else {
                            // Appending needs mInformationList to have been set by an earlier
                            // first-page response.
                            mInformationList.addAll(baseResult.getData().getList());
                            mAdapter.setInformations(mInformationList);
                        }
                    }
                });
    }

    @Override
    public void removeFooterView() {
        mAdapter.setFooterVisible(false);
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }
}

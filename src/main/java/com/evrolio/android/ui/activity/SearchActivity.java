/*
 * Search entry screen: a text box (with an optional hot keyword as hint), hot-search chips, a
 * recent-search history list and a dropdown that chooses between two search types. onStart reloads
 * the hot searches and the recent searches each time the screen becomes visible. Hot searches show
 * the DataCache copy at once and are then replaced by the network result, which is also written
 * back to the cache. Every search path (editor action, hot chip, recent item) records the keyword
 * in RecentSearchDao and then calls search(), which opens SearchResultActivity with the keyword
 * and the current mSearchType. The history list's footer row acts as a "clear history" entry and
 * is shown only while history exists.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.HotSearch;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.searchhistory.RecentSearchDao;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.adapter.RecentSearchAdapter;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ClearButtonBinder;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.widget.LineByLineLayout;

import java.util.List;

public class SearchActivity extends BaseActivity{
    /**
     * Extra key shared by start() and onCreate for the hot keyword.
     */
    private static final String INTENT_KEY_SEARCH_HOT_WORD = "search_hot_word";
    private EditText mSearch;
    private String mHotWord;
    private HotSearch mHotSearch;
    private LineByLineLayout mLineByLineLayout;
    /**
     * 最近搜索的控件
     */
    private ListView mRecentList;
    private RecentSearchAdapter mRecentSearchListAdapter;
    private List<String> mRecents;
    private View mBack;
    private View mRecentFooter;
    private View mRecentTitle;
    private TextView mCancelText;
    private View mSearchBar;
    private View mChooseSearchType;
    private View mEditDeleteIcon;
    private ClearButtonBinder mDeleteEditTextSetter;
    /**
     * Starts at 1, the value the type dialog pairs with the label "服务"; 2 pairs with "行家".
     */
    private int mSearchType = 1;
    private TextView mSearchTypeText;
    private ImageView mSearchTypeIcon;
    public static void start(Context activity,String hotKeyWord){
        Intent intent = new Intent(activity,SearchActivity.class);
        // The extra is set only for a non-empty word, so onCreate reads null otherwise and
        // initView keeps the layout's default hint.
        if(!StringUtils2.isEmpty(hotKeyWord)){
            intent.putExtra(INTENT_KEY_SEARCH_HOT_WORD,hotKeyWord);
        }
        activity.startActivity(intent);
    }

    private void getHotSearch(){
        // Cached data is drawn immediately so the chips appear before the request returns; the
        // request still always runs.
        if(DataCache.getInstance().getHotSearch()!=null){
            mHotSearch = DataCache.getInstance().getHotSearch();
            addHotSearch();
        }
        HttpManager.getInstance().getApiManagerProxy().getHotSearch().subscribe(new LifecycleSubscriber<BaseResult<HotSearch>>(this) {
            @Override
            public void onNext(BaseResult<HotSearch> result) {
                super.onNext(result);
                // The screen and the cache are updated only for a non-null result whose isType()
                // is true; otherwise the cached chips stay.
                if(result!=null && result.isType()){
                    mHotSearch = result.getData();
                    addHotSearch();
                    DataCache.getInstance().setHotSearch(result.getData());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setWindowBackgroundTransparent();
        fixFocusedViewLeak(EvroLio.application);
        mHotWord = getIntent().getStringExtra(INTENT_KEY_SEARCH_HOT_WORD);
        initView();
        // The immersive status bar is applied after the content and views exist.
        mStatusBarSetter = ImmersiveStatusBar.create(this,true);
        mStatusBarSetter.apply();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mLineByLineLayout = (LineByLineLayout) findViewById(R.id.search_line_by_line_layout);
        mSearch = (EditText) findViewById(R.id.search_edit);
        if(!StringUtils2.isEmpty(mHotWord)){
            mSearch.setHint(mHotWord);
        }
        // Requires mSearch to be assigned first, as the listener is attached to it.
        initSearch();
        mRecentTitle = findViewById(R.id.recent_keyword_title);
        mRecentFooter = LayoutInflater.from(this).inflate(R.layout.search_list_clear_history_layout,mRecentList,false);
        mEditDeleteIcon = findViewById(R.id.edit_delete_icon);
        mDeleteEditTextSetter = new ClearButtonBinder(mSearch,mEditDeleteIcon);
        mDeleteEditTextSetter.setFocusOnClear(true);
        mRecentList = (ListView) findViewById(R.id.search_recent_searched_list);
        initRecentList();
        mBack = findViewById(R.id.search_back_icon);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mCancelText = (TextView) findViewById(R.id.cancel_text);
        mCancelText.setOnClickListener(new FinishActivityClickListener());
        mSearchBar = findViewById(R.id.search_bar);
        mChooseSearchType = findViewById(R.id.choose_search_type);
        // mSearchTypeIcon is assigned further down but is only read when this listener fires,
        // after initView has finished.
        mChooseSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = createChooseTypeDialog();
                // The arrow points up while the dialog is open and is restored by the dismiss
                // listener, however the dialog closes.
                mSearchTypeIcon.setImageResource(R.drawable.search_type_up);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mSearchTypeIcon.setImageResource(R.drawable.search_type_down);
                    }
                });
                dialog.show();
            }
        });
        mSearchTypeText = (TextView) findViewById(R.id.search_type_text);
        mSearchTypeIcon = (ImageView) findViewById(R.id.search_type_icon);
    }

    /**
     * 初始化搜索框
     */
    private void initSearch() {
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false so default handling continues.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    String keyWord = mSearch.getEditableText().toString();
                    // An empty box falls back to the hot word shown as hint; with no hot word the
                    // user gets a prompt toast and nothing is searched.
                    if(StringUtils2.isEmpty(keyWord)){
                        if(!StringUtils2.isEmpty(mHotWord)){
                            // A new keyword is added and a known one updated, so a term appears
                            // once in the history.
                            if(!RecentSearchDao.getInstance(EvroLio.application).hasKeyword(mHotWord)){
                                RecentSearchDao.getInstance(getApplicationContext()).addKeyword(mHotWord);
                            }else{
                                RecentSearchDao.getInstance(getApplicationContext()).updateKeyword(mHotWord);
                            }
                            search(mHotWord);
                        }else{
                            UiUtils.showToast(SearchActivity.this,R.string.please_input_search_content);
                        }
                    }else{
                        if(!RecentSearchDao.getInstance(EvroLio.application).hasKeyword(keyWord)){
                            RecentSearchDao.getInstance(getApplicationContext()).addKeyword(keyWord);
                        }else{
                            RecentSearchDao.getInstance(getApplicationContext()).updateKeyword(keyWord);
                        }
                        search(keyWord);
                    }
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * 往linebyline中添加热搜的控件
     */
    private void addHotSearch() {
        // Clearing first keeps the chips from doubling, because this runs once from the cache and
        // again when the network result arrives.
        mLineByLineLayout.removeAllViews();
        for(final String key:mHotSearch.getSearch_list()){
            final TextView textView = new TextView(SearchActivity.this);
            textView.setBackgroundResource(R.drawable.hot_search_bg);
            textView.setTextColor(StringUtils2.getColor(R.color.text_color_gray2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            textView.setText(key);
            textView.setGravity(Gravity.CENTER);
            // Each chip is 25dp high with a 15dp right gap and 16dp side padding; width follows
            // its text.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,StringUtils2.dpToPx(25));
            params.rightMargin = StringUtils2.dpToPx(15);
            textView.setLayoutParams(params);
            textView.setPadding(StringUtils2.dpToPx(16),0,StringUtils2.dpToPx(16),0);
            mLineByLineLayout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence str = textView.getText();
                    // A null text becomes an empty string, which is then recorded and searched
                    // like any other keyword.
                    String sValue = (str==null?"":str.toString());
                    if(!RecentSearchDao.getInstance(EvroLio.application).hasKeyword(sValue)){
                        RecentSearchDao.getInstance(getApplicationContext()).addKeyword(sValue);
                    }else{
                        RecentSearchDao.getInstance(getApplicationContext()).updateKeyword(sValue);
                    }
                    search(sValue);
                }
            });
        }
    }

    /**
     * 初始化最近搜索历史的列表
     */
    private void initRecentList() {
        mRecentSearchListAdapter = new RecentSearchAdapter();
        mRecentList.setAdapter(mRecentSearchListAdapter);
        mRecentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mRecents!=null){
                    // The footer is placed after all items, so any position at or past the item
                    // count is the clear row, e.g. with 3 keywords position 3 is the footer.
                    if(position>=mRecents.size()){
                        final OneLineTipsDialog tipsDialog = new OneLineTipsDialog(SearchActivity.this);
                        tipsDialog.setTitleRes(R.string.tips_string).setTipsRes(R.string.confirm_clear_recent_search).setTipsAlignment(Gravity.LEFT).setSubmitText("确认").setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RecentSearchDao.getInstance(SearchActivity.this).clearKeywords();
                                // Reloading after the clear removes the footer and hides the
                                // title, since the list is now empty.
                                getRecentSearch();
                                tipsDialog.dismiss();
                            }
                        }).show();
                    }else{
                        String keyword = (String) mRecentSearchListAdapter.getItem(position);
                        // A history item already exists in the DAO, so it is only updated, never
                        // added.
                        RecentSearchDao.getInstance(EvroLio.application).updateKeyword(keyword);
                        search(keyword);
                    }
                }
            }
        });
    }
    /**
     * 进行搜索
     */
    private void search(String keyword) {
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        intent.putExtra("keyword",keyword);
        // Carries the type chosen in the dropdown, 1 unless the user picked the second entry.
        intent.putExtra("search_type",mSearchType);
        startActivity(intent);
    }

    /**
     * Reloads the keywords from the DAO and keeps the footer and title in step with them: present
     * and visible when there is at least one keyword, removed and hidden when the list is null or
     * empty.
     */
    public void getRecentSearch(){
        this.mRecents = RecentSearchDao.getInstance(getApplicationContext()).getKeywords();
        mRecentSearchListAdapter.setKeywords(mRecents);
        if(mRecents!=null&&mRecents.size()>0){
            // The footer count is checked so repeated onStart calls do not add the footer twice.
            if(mRecentList.getFooterViewsCount()==0){
                mRecentList.addFooterView(mRecentFooter);
            }
            mRecentTitle.setVisibility(View.VISIBLE);
        }else {
            if(mRecentList.getFooterViewsCount()>0){
                mRecentList.removeFooterView(mRecentFooter);
            }
            mRecentTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running both loads here rather than in onCreate refreshes the history after returning
        // from a results screen.
        getHotSearch();
        getRecentSearch();
    }

    /**
     * 创建选择服务和商家的dialog
     */
    public Dialog createChooseTypeDialog(){
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_choose_search_type);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        // 0xffffff has zero alpha, so the window background is fully transparent and only the
        // layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Anchors the dialog at the top-left so that lp.x and lp.y act as offsets from that
        // corner.
        dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = StringUtils2.dpToPx(48); // 新位置X坐标
        lp.dimAmount = 0f;
        // Places the dialog 5dp below the search bar; the status bar height is subtracted because
        // the bar's bottom is measured in window coordinates, which include it.
        lp.y = UiUtils.getBottomInWindow(mSearchBar)+StringUtils2.dpToPx(5) - StringUtils2.getStatusBarHeight(this); // 新位置Y坐标
        lp.gravity = Gravity.LEFT|Gravity.TOP;
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.service_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the type and label; an earlier search is not repeated, and the new
                // type applies to the next search() call.
                mSearchType = 1;
                mSearchTypeText.setText("服务");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.shop_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchType = 2;
                mSearchTypeText.setText("行家");
                dialog.dismiss();
            }
        });
        return dialog;
    }
}

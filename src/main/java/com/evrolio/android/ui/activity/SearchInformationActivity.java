/*
 * Runs the search entry screen for information items, with a list of recent search keywords. On
 * creation it reads the saved keywords from InfoRecentSearchDao through an Rx observable, hands
 * them to SearchHistoryAdapter, and hides the history panel when there are none. Submitting from
 * the keyboard or tapping a history row takes the same path: the keyword is stored (added if new,
 * updated if already present), then SearchInformationResultActivity is opened with it. A
 * confirmation dialog can wipe the stored history and the in-memory list together, and
 * deleteKeyword removes a single entry.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.searchhistory.InfoRecentSearchDao;
import com.evrolio.android.ui.adapter.SearchHistoryAdapter;
import com.evrolio.android.ui.dialog.TwoButtonTipsDialog;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;
import com.evrolio.android.ui.util.ClearButtonBinder;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class SearchInformationActivity extends BaseActivity{
    private EditText mSearchEdit;
    private TextView mSearchHint;
    private View mDelete;
    private ClearButtonBinder mSetter;
    private ListView mHistoryList;
    private SearchHistoryAdapter mAdapter;
    /**
     * Keyword list delivered by the history load and shared with the adapter; it stays null until
     * that load delivers.
     */
    private List<String> mKeywords;
    private View mHistoryContainer;
    private View mTitleBar;
    private View mBack;
    private View mDeleteAllHistoryContainer;

    private void initView() {
        mBack = findViewById(R.id.left_icon_container);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar = findViewById(R.id.title_bar);
        // mStatusBarSetter is created here and applied in onResume, so initView must run in
        // onCreate before the first resume.
        mStatusBarSetter = ImmersiveStatusBar.create(this, mTitleBar, true);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchHint = (TextView) findViewById(R.id.search_hint);
        mDelete = findViewById(R.id.delete_container);
        // Shows the placeholder hint only while the field is empty: typing "a" hides it, and
        // deleting back to "" shows it again. INVISIBLE keeps the hint's layout space, so the bar
        // does not shift.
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
        // Posting puts the focus request on the view's message queue, so it runs after the rest of
        // onCreate's setup instead of in the middle of it.
        mSearchEdit.post(new Runnable() {
            @Override
            public void run() {
                mSearchEdit.requestFocus();
            }
        });

        initSearch();
        mSetter = new ClearButtonBinder(mSearchEdit, mDelete, View.VISIBLE, View.INVISIBLE);

        // 如果为空，则隐藏搜索历史
        mHistoryContainer = findViewById(R.id.search_history_container);
        mDeleteAllHistoryContainer = findViewById(R.id.delete_all_history);
        mDeleteAllHistoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteAllHistoryDialog().show();
            }
        });
        mHistoryList = (ListView) findViewById(R.id.list_view);
        mAdapter = new SearchHistoryAdapter(this);
        mHistoryList.setAdapter(mAdapter);
        rx.Observable.create(new rx.Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(rx.Subscriber<? super List<String>> subscriber) {
                // Emits the stored keywords once; the result passes through IoMainTransformer
                // before onNext below receives it.
                subscriber.onNext(InfoRecentSearchDao.getInstance(SearchInformationActivity.this).getKeywords());
            }
        }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber<List<String>>() {
            @Override
            public void onNext(List<String> serviceSearchItems) {
                super.onNext(serviceSearchItems);
                mKeywords = serviceSearchItems;
                mAdapter.setKeywords(mKeywords);
                // An empty or missing history hides the whole panel, including the clear-all
                // control.
                if (ListUtils.isEmpty(mKeywords)) {
                    mHistoryContainer.setVisibility(View.INVISIBLE);
                } else {
                    mHistoryContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // 点击搜索
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A keyword the store already has is updated rather than added again, and then the
                // search opens, matching the keyboard path in initSearch.
                String keyword = (String) mAdapter.getItem(position);
                if (!InfoRecentSearchDao.getInstance(EvroLio.application).hasKeyword(keyword)) {
                    InfoRecentSearchDao.getInstance(getApplicationContext()).addKeyword(keyword);
                } else {
                    InfoRecentSearchDao.getInstance(getApplicationContext()).updateKeyword(keyword);
                }
                search(keyword);
            }
        });
        // The listener is attached to the list's view tree, so it is called on every global layout
        // pass of the list.
        mHistoryList.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputPaddingListener(mHistoryList));
    }

    private void initSearch() {
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                boolean deal = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    deal = true;
                    String keyword = mSearchEdit.getEditableText().toString();
                    // Empty input shows a toast and opens no search, and nothing is written to the
                    // history.
                    if (StringUtils2.isEmpty(keyword)) {
                        UiUtils.showToast(SearchInformationActivity.this, R.string.please_input_search_content);
                    } else {
                        if (!InfoRecentSearchDao.getInstance(EvroLio.application).hasKeyword(keyword)) {
                            InfoRecentSearchDao.getInstance(getApplicationContext()).addKeyword(keyword);
                        } else {
                            InfoRecentSearchDao.getInstance(getApplicationContext()).updateKeyword(keyword);
                        }
                        search(keyword);
                    }
                }
                return deal;
            }
        });
    }

    private void search(String keyword) {
        SearchInformationResultActivity.start(this,keyword);
    }

    private Dialog createDeleteAllHistoryDialog() {
        TwoButtonTipsDialog dialog = new TwoButtonTipsDialog(SearchInformationActivity.this);
        dialog.setTipsGravity(Gravity.CENTER);

        // An anonymous listener can only capture a final local in this form, so the dialog is
        // copied into a final variable for the button callbacks.
        final TwoButtonTipsDialog finalDialog = dialog;
        dialog.setTitle("提示");
        dialog.setTips("确定清空全部搜索历史？");
        dialog.setFirstButtonText("取消");
        dialog.setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
        dialog.setSecondButtonText("确定");
        dialog.setSecondButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the store first, then the shared list the adapter reads, so the list and
                // the store agree. mKeywords.clear() needs the history load to have already
                // delivered a list.
                InfoRecentSearchDao.getInstance(getApplicationContext()).clearKeywords();
                mKeywords.clear();
                mAdapter.setKeywords(mKeywords);
                mHistoryContainer.setVisibility(View.INVISIBLE);
                finalDialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Removes the keyword from the store, then shows or hides the panel according to whether
     * mKeywords is currently empty.
     */
    public void deleteKeyword(String keyword) {
        InfoRecentSearchDao.getInstance(this).removeKeyword(keyword);
        if (ListUtils.isEmpty(mKeywords)) {
            mHistoryContainer.setVisibility(View.INVISIBLE);
        } else {
            mHistoryContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_search_information);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    /**
     * Needs no extras, because the history is read from storage when the screen is created.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchInformationActivity.class));
    }
}

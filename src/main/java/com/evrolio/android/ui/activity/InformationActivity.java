/*
 * Shows news grouped by category: a horizontal RecyclerView of category headers above a fragment
 * container. onCreate builds the views and then requests the index, whose result fills the header
 * adapter and shows a list fragment for the first category, seeded with the index's news list.
 * When the header adapter reports a category through changeHeader, the matching fragment is taken
 * from mCache or created and cached, then swapped into the container.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.InformationCategory;
import com.evrolio.android.network.result.InformationIndexInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.InformationHeaderAdapter;
import com.evrolio.android.ui.fragment.InformationListFragment;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;

import java.util.HashMap;

public class InformationActivity extends BaseActivity implements InformationHeaderAdapter.HeaderChangeListener {


    private View mTitleBar;
    private View mBack;
    private View mSearch;
    private RecyclerView mRecyclerView;
    private InformationHeaderAdapter mHeaderAdapter;

    private InformationIndexInfo mIndexInfo;
    /**
     * Holds one fragment per category for the activity's lifetime; lookups go through
     * InformationCategory's equals and hashCode.
     */
    private HashMap<InformationCategory, InformationListFragment> mCache = new HashMap<>();

    public static void start(Context context){
        context.startActivity(new Intent(context,InformationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomation);
        initView();
        getInformationIndex();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        // Created here so it exists before onResume applies it.
        mStatusBarSetter = ImmersiveStatusBar.create(this,mTitleBar,true);
        mBack = findViewById(R.id.left_icon_container);
        mBack.setOnClickListener(new FinishActivityClickListener());
        mSearch = findViewById(R.id.title_bar_right_icon_container);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SearchInformationActivity.start(InformationActivity.this);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mHeaderAdapter = new InformationHeaderAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        mRecyclerView.setAdapter(mHeaderAdapter);
    }

    private void getInformationIndex() {
        HttpManager.getInstance().getApiManagerProxy().getInformationIndex(20).subscribe(new LifecycleSubscriber(this) {
            @Override
            public void onNext(Object o) {
                handleIndexResult((BaseResult<InformationIndexInfo>) o);
            }

            public void handleIndexResult(BaseResult<InformationIndexInfo> result) {
                super.onNext(result);
                mIndexInfo = result.getData();
                mHeaderAdapter.setCategories(mIndexInfo.getCategory_list());
                // get(0) needs at least one category. The first category's fragment is the only
                // one given the index's news list up front, and caching it lets a later selection
                // of that category reuse it.
                InformationListFragment fragment = InformationListFragment.newInstance(mIndexInfo.getCategory_list().get(0).getCategory_id());
                fragment.setInformations(mIndexInfo.getNews_list());
                mCache.put(mIndexInfo.getCategory_list().get(0),fragment);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment).commit();
            }
        });
    }

    @Override
    public void changeHeader(InformationCategory category) {
        InformationListFragment fragment = mCache.get(category);
        if (fragment == null){
            // Fragments for other categories are created with only their category id and no
            // preloaded news.
            fragment = InformationListFragment.newInstance(category.getCategory_id());
            mCache.put(category,fragment);
        }
        // Every change commits a new replace transaction, even when the same category is chosen
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }
}

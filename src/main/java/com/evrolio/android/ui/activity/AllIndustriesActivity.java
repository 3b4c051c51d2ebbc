/*
 * Lists every industry category in one request, with no paging. onCreate builds the list and its
 * retry state before calling getData, which shows the loading state, fetches the list and then
 * shows either the list or the failed state. The failed state's retry calls getData again.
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
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.IndustryListAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import java.util.List;

public class AllIndustriesActivity extends BaseTitleActivity {
    private RecyclerView mRecyclerView;
    private IndustryListAdapter mAdapter;

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new IndustryListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Registered in initView so the failed state's retry exists before the first request can
        // fail.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("全部分类");
    }

    private void getData() {
        // Shown before subscribing, so the loading state covers the whole request.
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getIndustryList().subscribe(new LifecycleSubscriber<BaseResult<List<IndustryList>>>(this) {
            @Override
            public void onNext(BaseResult<List<IndustryList>> industryListBaseResult) {
                super.onNext(industryListBaseResult);
                // The content state is switched on first, then the adapter gets the data.
                showPageSuccess();
                mAdapter.setIndustries(industryListBaseResult.getData());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only the failed state is shown; the adapter keeps whatever it held before.
                showPageFail();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_industries);
        setTitle();
        initView();
        // Runs after initView because the success callback writes into mAdapter.
        getData();
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, AllIndustriesActivity.class);
        context.startActivity(intent);
    }

}

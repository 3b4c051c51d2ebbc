/*
 * Shows every solution for the user's selected region on one page. getSolutionInfo runs once at
 * creation and again from the failed state's retry; it shows the loading state, fetches the data
 * and passes the result to SolutionAdapter.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.SolutionInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.SolutionAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class AllSolutionsActivity extends BaseTitleActivity {
    private RecyclerView mRecyclerView;
    private SolutionAdapter mAdapter;
    /**
     * Holds the last result that was received; it is written only on success, so a failed retry
     * leaves it unchanged.
     */
    private SolutionInfo mSolutionInfo;

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SolutionAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The retry handler runs the same request again with whatever region is selected at that
        // moment.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSolutionInfo();
            }
        });
    }


    private void getSolutionInfo() {
        showPageLoading();
        // The region is the user's selected one, or id 1 when none is selected; so with no
        // selection the call becomes getSoutionInfo(0, 1).
        HttpManager.getInstance().getApiManagerProxy().getSoutionInfo(0, UserManager.getInstance().getSelectRegion() == null ? 1 : UserManager.getInstance().getSelectRegion().getRegion_id()).subscribe(new LifecycleSubscriber<BaseResult<SolutionInfo>>(this) {
            @Override
            public void onNext(BaseResult<SolutionInfo> solutionInfoBaseResult) {
                super.onNext(solutionInfoBaseResult);
                showPageSuccess();
                mSolutionInfo = solutionInfoBaseResult.getData();
                // The adapter takes the whole result object rather than a list.
                mAdapter.setSolutionInfo(mSolutionInfo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error only the failed state is shown; the adapter data is left as it was.
                showPageFail();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText("全部方案");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_solutions);
        setTitle();
        initView();
        // Called after initView so mAdapter exists when the response arrives.
        getSolutionInfo();
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, AllSolutionsActivity.class);
        context.startActivity(intent);
    }
}

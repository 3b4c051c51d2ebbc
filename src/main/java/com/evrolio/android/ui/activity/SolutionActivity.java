/*
 * Loads a solution by id and shows it in a two-column grid whose first and last rows span the full
 * width. The page leaves its loading state only after two things have happened: the network result
 * has arrived, and the adapter's web content has reported a successful load through
 * onWebViewLoadSuccess. mIsNetFinished acts as a shared latch between the two. Whichever event
 * comes first sets it, and the second one shows the page, so the order of arrival does not matter.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Solution;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter2.SolutionAdapter3;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

public class SolutionActivity extends BaseTitleActivity {

    private static final String INTENT_KEY_SOLUTION_ID = "solution_id";
    private static final String INTENT_KEY_SOLUTION_NAME = "solution_name";

    private RecyclerView mRecyclerView;
    private int mSolutionId;
    private SolutionAdapter3 mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Latch between the network reply and the web view load; the second of the two to arrive finds
     * it true and shows the page.
     */
    private boolean mIsNetFinished = false;

    private String mSolutionName;

    private void getIntentData() {
        // Without the extra, the id is -1 and is still passed to the request and the adapter.
        mSolutionId = getIntent().getIntExtra(INTENT_KEY_SOLUTION_ID, -1);
        mSolutionName = getIntent().getStringExtra(INTENT_KEY_SOLUTION_NAME);
    }

    private void getSolutionDetails() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getSolutionDetails(mSolutionId).subscribe(new LifecycleSubscriber<BaseResult<Solution>>(this) {
            @Override
            public void onNext(BaseResult<Solution> result) {
                super.onNext(result);
                // If the web view has already loaded, the flag is true and this call shows the
                // page; otherwise it sets the flag and leaves the final step to
                // onWebViewLoadSuccess.
                if (mIsNetFinished) {
                    showPageSuccess();
                } else {
                    mIsNetFinished = true;
                }
                mAdapter.setSolution(result.getData());
            }

            @Override
            public void onError(Throwable e) {
                // On failure the state view shows its fail page; tapping it calls
                // getSolutionDetails again through the listener given in initView.
                super.onError(e);
                showPageFail();
            }
        });
    }

    private void initView() {
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSolutionDetails();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(this, 2);
        // first and last items span both columns
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, with 5 items, positions 0 and 4 take both spans and positions 1 to
                // 3 take one each. mAdapter is assigned after this lookup is created, but the
                // lookup is only queried during layout, by which point mAdapter is set.
                if (position == 0 || position == (mAdapter.getItemCount() - 1)) {
                    return 2;
                }
                return 1;
            }
        });
        mLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SolutionAdapter3(mSolutionId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setTitle() {
        this.setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        this.setLeftText(mSolutionName);
    }

    public static void start(Context context, String solutionName, int solutionId) {
        Intent intent = new Intent(context, SolutionActivity.class);
        intent.putExtra(INTENT_KEY_SOLUTION_ID, solutionId);
        intent.putExtra(INTENT_KEY_SOLUTION_NAME, solutionName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);
        getIntentData();
        setTitle();
        initView();
        getSolutionDetails();
    }

    /**
     * Requests a fresh layout so the grid measures again once the web content is loaded, then
     * applies the same two-event latch as the network callback.
     */
    public void onWebViewLoadSuccess() {
        mLayoutManager.requestLayout();
        if (mIsNetFinished) {
            showPageSuccess();
        } else {
            mIsNetFinished = true;
        }
    }
}

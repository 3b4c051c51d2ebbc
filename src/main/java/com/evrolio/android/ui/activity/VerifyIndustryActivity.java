/*
 * Lists the industries a user can be verified in, hands each tapped item to VerifyActivity, then
 * relays the returned state to the screen that opened this one. The list is fetched on creation
 * and again from the retry button of the page-state view, with loading, success and failure states
 * shown around the request. mIndustryList keeps the fetched list so that a returned verify_state
 * can be written onto the matching item and the adapter refreshed.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.IndustryAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 行业认证（这里是，是行业的列表）
 */

public class VerifyIndustryActivity extends BaseTitleActivity {
    /**
     * Request code for VerifyActivity; onActivityResult handles any result that carries data,
     * without checking this code.
     */
    private static final int REQUEST_CODE_VERIFY_INDUSTRY = 0x111;
    private ListView mListView;
    private IndustryAdapter mAdapter;
    private List<Industry> mIndustryList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_industry);
        setTitle();
        initView();
        getIndustryList();
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("认证行业");
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new IndustryAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Industry industry = (Industry) mAdapter.getItem(position);
                // The item counts as already verified when its verify_state is non-empty and not
                // "noVerify"; for example, null or "noVerify" gives false, and any other state
                // gives true.
                VerifyActivity.startForResult(VerifyIndustryActivity.this, !StringUtils2.isEmpty(industry.getVerify_state())&&!"noVerify".equals(industry.getVerify_state()), industry, REQUEST_CODE_VERIFY_INDUSTRY);
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndustryList();
            }
        });
    }

    private void getIndustryList() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getVerifyIndustryList().subscribe(new LifecycleSubscriber<BaseResult<BaseMultiPageResult<Industry>>>(VerifyIndustryActivity.this) {
            @Override
            public void onNext(BaseResult<BaseMultiPageResult<Industry>> baseMultiPageResultBaseResult) {
                super.onNext(baseMultiPageResultBaseResult);
                showPageSuccess();
                // Replaces the whole list, which bindData then hands to the adapter.
                mIndustryList = baseMultiPageResultBaseResult.getData().getList();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageFail();
            }
        });
    }

    private void bindData() {
        mAdapter.setIndustries(mIndustryList);
    }

    public static void start(Context context) {
    }

    /**
     * Opened for a result so the caller receives the verify_state relayed in onActivityResult.
     */
    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, VerifyIndustryActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing industry_id reads as -1, which matches an item only if an industry has
            // that id.
            int istId = data.getIntExtra("industry_id", -1);
            String verifyState = data.getStringExtra("verify_state");
            Intent mIntent = new Intent();
            mIntent.putExtra("verify_state",verifyState);
            // The state is relayed with result code 0 for any result that has data, before the
            // list is searched; a later result overwrites it.
            setResult(0,mIntent);//直接回传给上一层页面
            if (!ListUtils.isEmpty(mIndustryList)) {
                // Only the first industry with the returned id is updated, then the adapter gets
                // the same list again so it redraws.
                for (Industry industry : mIndustryList) {
                    if (istId == industry.getIndustry_id()) {
                        industry.setVerify_state(verifyState);
                        mAdapter.setIndustries(mIndustryList);
                        break;
                    }
                }
            }

        }
    }
}

/*
 * Lets the user pick a service industry in two steps and returns the choice to the caller.
 * getIndustries loads the list from the server and drives the page's loading, failure and success
 * states. A successful load calls bindData, which shows the top-level list in a first
 * PublishIndustryFragment. Picking a publishable top-level industry shows its children in a second
 * fragment on the back stack. Picking a child returns it with a combined name and the parent's
 * trade charge ratio.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.fragment.PublishIndustryFragment;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class PublishServiceIndustryActivity extends BaseTitleActivity {

    private List<Industry> mIndustries;
    private PublishIndustryFragment mFirstFragment;
    private PublishIndustryFragment mSecondFragment;
    private int mIndustryId = -1;
    /**
     * The parent chosen in the first step, read when a child is chosen to build the result.
     */
    private Industry mFirstIndustry;

    private void bindData() {
        mFirstFragment = PublishIndustryFragment.newInstance(true);
        mFirstFragment.setIndustries(mIndustries);
        mFirstFragment.setListener(new OnIndustrySelectedListener() {
            @Override
            public void onIndustrySelected(Industry industry) {
                // Only industries flagged publishable open the second step; any other shows a
                // toast.
                if (industry.isPublish_able()) {
                    mFirstIndustry = industry;
                    mSecondFragment.setIndustries(industry.getChild());
                    // Added to the back stack as "second", so back returns to the top-level list.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, mSecondFragment)
                            .addToBackStack("second").commit();
                } else {
                    UiUtils.showToast(PublishServiceIndustryActivity.this, "认证相关行业后即可发布服务");
                }
            }
        });
        mSecondFragment = PublishIndustryFragment.newInstance(false);
        mSecondFragment.setListener(new OnIndustrySelectedListener() {
            @Override
            public void onIndustrySelected(Industry industry) {
                Intent data = new Intent();
                // For example, parent "A" and child "B" give "A-B". The child object itself is
                // changed before it is returned.
                industry.setName(mFirstIndustry.getName() + "-" + industry.getName());
                industry.setTrade_charge_ratio(mFirstIndustry.getTrade_charge_ratio());
                data.putExtra("industry", industry);
                // Result code 4102, with the chosen industry in the "industry" extra.
                setResult(4102, data);
                finish();
            }
        });
        // Pops every back-stack entry, so a reload after a retry starts again from the top-level
        // list.
        while (getSupportFragmentManager().popBackStackImmediate()) {
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFirstFragment).commit();
    }

    private void getIntentData() {
        mIndustryId = getIntent().getIntExtra("industry_id", -1);
    }


    private void initView() {
        // A click on the state view's retry reloads the list.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndustries();
            }
        });

    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon goes through onBackPressed, the same path as the back key, rather than
                // finishing directly.
                onBackPressed();
            }
        });
        setLeftText("服务类别");
        setContentBackgroundColor(0xfff3f3f3);
    }

    public static void startForResult(Activity activity,int industryId,  int requestCode) {
        Intent intent = new Intent(activity, PublishServiceIndustryActivity.class);
        intent.putExtra("industry_id", industryId);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public void getIndustries(){
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getPublishServiceIndustryList().subscribe(new LifecycleSubscriber<BaseResult<BaseMultiPageResult<Industry>>>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageFail();
            }

            @Override
            public void onNext(BaseResult<BaseMultiPageResult<Industry>> result) {
                super.onNext(result);
                // A null result or one whose isType() is false counts as a failure, just as an
                // error does.
                if (result != null && result.isType()) {
                    mIndustries = result.getData().getList();
                    bindData();
                    showPageSuccess();
                }else{
                    showPageFail();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_industry);
        setTitle();
        getIntentData();
        initView();
        getIndustries();
    }

    public interface OnIndustrySelectedListener {
        void onIndustrySelected(Industry industry);
    }

}

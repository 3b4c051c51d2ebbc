/*
 * Shows the trade charge rate for an industry. A loading view covers the screen while the rate is
 * fetched by industry id. On success the title, the description and a blue percentage are filled
 * in. On failure an error view is shown, and its reload button closes the screen.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ServiceRate;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.StringUtils2;

public class ServiceRateActivity extends

BaseTitleActivity{
    /**
     * Set from the "industry_id" extra and -1 when absent; it is the only parameter of the rate
     * request.
     */
    private int mIndustryId;
    private TextView mRateTitle;
    private TextView mRateContent;
    private TextView mRateCount;
    private LoadingProgressView mLoadingProgressView;
    private View mLoadFail;
    private View mReloadData;
    private LoadingStateSwitcher mStateViewManager;
    private ServiceRate mServiceRate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_rate);
        setTitle();
        // Views and the state switcher must exist before getTradeRate() uses them; the intent is
        // read just before the request.
        initView();
        getIntentData();
        getTradeRate();
    }

    private void initView() {
        mRateTitle = (TextView) findViewById(R.id.rate_title);
        mRateContent = (TextView) findViewById(R.id.rate_content);
        mRateCount = (TextView) findViewById(R.id.rate_count);
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        mLoadFail = findViewById(R.id.load_fail);
        // The failure view has a click listener of its own, and its reload button finishes the
        // activity instead of retrying the request.
        mLoadFail.setOnClickListener(new EmptyClickListener());
        mReloadData = mLoadFail.findViewById(R.id.reload_data);
        mReloadData.setOnClickListener(new FinishActivityClickListener());
        mStateViewManager = new LoadingStateSwitcher(mLoadingProgressView, mLoadFail, null);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());        setLeftText(R.string.service_rate);
        setContentBackground(R.color.usual_bg_gray);
    }

    private void getTradeRate(){
        mStateViewManager.showState(mLoadingProgressView);
        HttpManager.getInstance().getApiManagerProxy().getServiceRateV2(mIndustryId).subscribe(new LifecycleSubscriber<BaseResult<ServiceRate>>(this) {
            @Override
            public void onNext(BaseResult<ServiceRate> serviceRateBaseResult) {
                super.onNext(serviceRateBaseResult);
                mServiceRate = serviceRateBaseResult.getData();
                // Passes null to leave the loading state before the fetched values are bound.
                mStateViewManager.showState(null);
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Failed requests switch to the failure view; no retry is attempted.
                mStateViewManager.showState(mLoadFail);
            }
        });
    }

    private void getIntentData(){
        mIndustryId = getIntent().getIntExtra("industry_id", -1);
    }

    private void bindData(){
        mRateTitle.setText(mServiceRate.getTrade_charge_title());
        mRateContent.setText(mServiceRate.getTrade_charge_description());
        String rateString;
        // Whole-number rates drop the decimal part, so 5.0 shows as "5%" while 2.5 stays "2.5%".
        if(mServiceRate.getTrade_charge() == (int)mServiceRate.getTrade_charge()){
            rateString = ""+(int)mServiceRate.getTrade_charge() + "%";
        }else{
            rateString = ""+mServiceRate.getTrade_charge() + "%";
        }
        SpannableString rateCount = new SpannableString(rateString);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(StringUtils2.getColor(R.color.usual_color_blue));
        // The color span covers the whole string, percent sign included.
        rateCount.setSpan(foregroundColorSpan, 0, rateCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRateCount.setText(rateCount);
    }

    public static void start(Context context, int industryId) {
        Intent intent = new Intent(context, ServiceRateActivity.class);
        intent.putExtra("industry_id", industryId);
        context.startActivity(intent);
    }
}

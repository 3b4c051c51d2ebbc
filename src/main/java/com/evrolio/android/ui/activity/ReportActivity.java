/*
 * Shows a report screen that fetches a list of report reasons from the server and lays them out in
 * a LinearLayout. The report type, id and uuid come from the intent set by startForResult and are
 * handed to the ReportReasonAdapter that builds each row. onCreate sets the title, reads the
 * extras, builds the views, then starts the fetch; the state view's retry click repeats the fetch.
 * The page moves through loading, then success or failure states around the request.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ReasonEntry;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.ReportReasonAdapter;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;

import java.util.ArrayList;

public class ReportActivity extends BaseTitleActivity {

    public static final String REPORT_TYPE_SERVICE = "service";
    public static final String REPORT_TYPE_INFORMATION = "news";
    public static final String REPORT_TYPE_SHOP = "shop";

    private LinearLayout mContainer;
    private ReportReasonAdapter mAdapter;


    //举报的类型，news代表举报信息，service代表举报服务，shop代表举报店铺
    private String mReportType = REPORT_TYPE_SERVICE;
    //举报id
    private int mReportId = -1;

    private ScrollView mScrollView;
    //举报对象的uuid
    private String mReportUUID;


    /**
     * 设置标题
     */
    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("举报");
        setRightVisibility(false);
    }

    private void getIntentData() {
        mReportType = getIntent().getStringExtra("report_type");
        mReportId = getIntent().getIntExtra("report_id", -1);
        mReportUUID = getIntent().getStringExtra("report_uuid");
    }

    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.cancel_order_container);
        // The adapter is built from the intent values, so getIntentData must run before initView.
        mAdapter = new ReportReasonAdapter(this, this.mReportId, this.mReportType, this.mReportUUID);
        this.mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        this.mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputPaddingListener(this.mScrollView));
        // The retry action on the failure state view re-runs the whole fetch, including the
        // loading state.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportActivity.this.getReportReasons();
            }
        });
    }

    private void getReportReasons() {
        showPageLoading();
        HttpManager.getInstance()
                .getApiManagerProxy().getReportReasonList()
                .subscribe(new LifecycleSubscriber<BaseResult<ArrayList<ReasonEntry>>>(this) {
                    public void handleReasonsResult(BaseResult<ArrayList<ReasonEntry>> result) {
                        // onNext delegates here, so the base subscriber's onNext is called from
                        // this method instead.
                        super.onNext(result);
                        ReportActivity.this.showPageSuccess();
                        ReportActivity.this.mAdapter.setReasons(result.getData());
                        ReportActivity.this.populateLayout();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Lets the lifecycle subscriber do its own error handling before the page
                        // switches to the failure state.
                        super.onError(e);
                        ReportActivity.this.showPageFail();
                    }

                    @Override
                    public void onNext(BaseResult<ArrayList<ReasonEntry>> arrayListBaseResult) {
                        handleReasonsResult(arrayListBaseResult);
                    }
                });
    }

    public static void startForResult(Activity activity, int requestCode, String reportType, int reportId, String uuid) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("report_type", reportType);
        intent.putExtra("report_id", reportId);
        intent.putExtra("report_uuid", uuid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setTitle();
        getIntentData();
        initView();
        getReportReasons();
    }


    /**
     * Existing children are reused by index as the adapter's convertView; new views are added only
     * past the current child count. Example: 3 children and 5 reasons rebind rows 0 to 2 and
     * append 2. The return value for reused rows is discarded, so the adapter must update the
     * passed view in place. Children beyond the adapter count stay in the container.
     */
    public void populateLayout() {
        if (mAdapter.getCount() > 0) {
            for (int index = 0; index < mAdapter.getCount(); index++) {
                if (mContainer.getChildCount() > index) {
                    mAdapter.getView(index, mContainer.getChildAt(index), mContainer);
                } else {
                    View newItemView = mAdapter.getView(index, null, mContainer);
                    mContainer.addView(newItemView);
                }
            }
        }
    }
}

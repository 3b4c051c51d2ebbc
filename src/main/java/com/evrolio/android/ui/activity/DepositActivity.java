/*
 * Shows the user's deposit balance in a list header, with a paged list of deposit records below
 * it. Each full load runs two requests: getDeposit for the balance and the first page through
 * NewMultiPageManager. isTheOtherSuccess lets the page show success only after both have
 * succeeded, and either failure resets it and shows the failure page. Full reloads happen on
 * create, on a new intent and on retry; a DepositWithdrawEvent from EventBus refreshes only the
 * balance. The title's right text opens the withdraw screen with the current amount.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.deposit.DepositWithdrawEvent;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.NewMultiPageManager;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Deposit;
import com.evrolio.android.network.result.DepositRecord;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.adapter.DepositRecordAdapter;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepositActivity extends BaseTitleActivity implements NewMultiPageManager.MultiPageInvoker {

    public static final String INTENT_KEY_DEPOSIT = "deposit";
    /**
     * Handshake between the two first-load requests: the first success sets it, the second calls
     * showPageSuccess. Example: the balance returns first and sets true, then the records' first
     * page arrives and shows the page. It stays true afterwards, so a later balance-only refresh
     * shows success directly.
     */
    private boolean isTheOtherSuccess = false;

    private ListView mListView;
    DepositRecordAdapter mAdapter;
    private TextView mDepositAmountText;
    private double mDepositAmount;
    private TextView mPayNow;

    /**
     * Null until the first page arrives. It is shared with the adapter, and later pages are
     * appended to it.
     */
    List<DepositRecord> mDepositRecordList;
    private View mHeader;
    private View mFooter;

    /**
     * 分页管理类
     */
    private NewMultiPageManager mMultiPageManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, DepositActivity.class);
        context.startActivity(intent);
    }

    /**
     * An existing instance on the back stack is reused, and onNewIntent reloads it.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context, DepositActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        setTitle();
        mMultiPageManager = new NewMultiPageManager(this);
        initView();
        // Registered before requests start; it is unregistered in onDestroy to match.
        EventBus.getDefault().register(this);
        getDeposit();
        getRecord(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reset so both fresh requests must succeed again before the page shows.
        isTheOtherSuccess = false;
        getDeposit();
        getRecord(true);
    }

    /**
     * 监听提现事件，然后刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DepositWithdrawEvent event) {
        // Only the balance is refreshed; the records list is left as it is.
        getDeposit();
    }

    private void setTitle() {
        setLeftText("保证金");
        setIcon(1);
        setIconFinishClickListener();
        setRightIconVisibility(false);
        setRightText("提现");
        setRightTextColor(0xff494949);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last loaded balance, which is 0 before getDeposit first succeeds.
                DepositSendBackActivity.start(DepositActivity.this, mDepositAmount);
            }
        });
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new DepositRecordAdapter();
        mListView.setAdapter(mAdapter);

        // Inflated against the list without attaching, so the header gets list layout params.
        mHeader = LayoutInflater.from(this).inflate(R.layout.deposit_header, mListView, false);
        mDepositAmountText = (TextView) mHeader.findViewById(R.id.deposit_amount);
        mPayNow = (TextView) mHeader.findViewById(R.id.pay_now);
        mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositRechargeActivity.start(DepositActivity.this);
            }
        });
        // Footer signalling no more records; addFooterView attaches it once the last page is
        // reached.
        mFooter = LayoutInflater.from(this).inflate(R.layout.new_list_footer_no_more, mListView, false);

        // 添加头视图
        UiUtils.addHeaderViews(mListView, mAdapter, mHeader);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks the manager whether to load the next page, given the current list and how
                // many items remain below the last visible one.
                if (mMultiPageManager != null && mMultiPageManager.canRequestLastPage(mDepositRecordList, (totalItemCount - view.getLastVisiblePosition())))
                    getRecord(false);
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTheOtherSuccess = false;
                getDeposit();
                getRecord(true);
            }
        });
    }

    /**
     * 查询保证金金额
     */
    private void getDeposit() {
        HttpManager.getInstance().getApiManagerProxy()
                .getDeposit()
                .subscribe(new LifecycleSubscriber<BaseResult<Deposit>>(this) {
                    @Override
                    public void onNext(BaseResult<Deposit> baseResult) {
                        super.onNext(baseResult);
                        // A non-negative balance is put into the activity's result under
                        // INTENT_KEY_DEPOSIT, with code RESULT_CANCELED. A negative balance leaves
                        // any earlier result in place.
                        if (baseResult.getData().getDeposit() >= 0) {
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_KEY_DEPOSIT, baseResult.getData().getDeposit());
                            setResult(RESULT_CANCELED, intent);
                        }
                        if (isTheOtherSuccess){
                            showPageSuccess();
                        } else {
                            isTheOtherSuccess = true;
                        }
                        mDepositAmount = baseResult.getData().getDeposit();
                        bindData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showPageFail();
                        isTheOtherSuccess = false;
                    }
                });
    }

    private void bindData() {
        // The cast truncates the fraction: 12.9 shows as "12".
        mDepositAmountText.setText(String.valueOf((int) mDepositAmount));
    }

    /**
     * 查询金额存入的记录
     */
    private void getRecord(boolean isFirstPage) {
        mMultiPageManager.getData(isFirstPage, true);
    }

    @Override
    public Subscription sendRequest(final int page) {
        // Pages hold 20 records, and the subscriber is told the request is a first page when page
        // == 1; that is the isFirstPage read in onNext.
        return HttpManager.getInstance().getApiManagerProxy()
                .getDepositRecordList(page, 20)
                .subscribe(mMultiPageManager.new MultiPageSubscriber<DepositRecord>(DepositActivity.this, page == 1) {
                    @Override
                    public void onNext(BaseResult<? extends BaseMultiPageResult<DepositRecord>> baseResult) {
                        super.onNext(baseResult);
                        if (isFirstPage) {
                            mDepositRecordList = baseResult.getData().getList();
                            mAdapter.setRecords(mDepositRecordList);
                            // A first page shorter than 20 is the only page, so the footer is
                            // added right away. For example, 7 records add it, while exactly 20 do
                            // not.
                            if (ListUtils.getSize(mDepositRecordList) < 20)
                                addFooterView();
                        } else {
                            // Later pages append to the same list and hand it to the adapter
                            // again.
                            mDepositRecordList.addAll(baseResult.getData().getList());
                            mAdapter.setRecords(mDepositRecordList);
                        }
                    }
                });
    }

    @Override
    public void handleFirstPageSuccess() {
        // Same handshake as in getDeposit, counted from the records side.
        if (isTheOtherSuccess) {
            showPageSuccess();
        } else {
            isTheOtherSuccess = true;
        }
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void handleFirstPageFail() {
        // Resets the handshake so a retry needs both requests to succeed again.
        showPageFail();
        isTheOtherSuccess = false;
    }

    @Override
    public void addFooterView() {
        // No footer when the list is empty, and never a second copy of it.
        if (!ListUtils.isEmpty(mDepositRecordList)) {
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooter);
            }
        }
    }

    @Override
    public void removeFooterView() {
        // Removes the footer only when it is attached.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooter);
        }
    }

}

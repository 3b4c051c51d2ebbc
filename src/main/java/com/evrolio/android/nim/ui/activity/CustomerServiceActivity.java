/*
 * Fetches the customer service list from the network, shows it in a list, and keeps each entry's
 * online flag current through the online-state manager. The response handler stores the list,
 * hands it to the adapter and then registers one listener per account. Both the listener and the
 * teardown walk that same stored list. initView has to run before the request is made, because the
 * response handler writes into the adapter that initView creates.
 */
package com.evrolio.android.nim.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.nim.online.ClientOnlineInfo;
import com.evrolio.android.nim.online.OnlineStateListener;
import com.evrolio.android.nim.online.OnlineStateManager;
import com.evrolio.android.nim.ui.adapter.CustomerServiceAdapter;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class CustomerServiceActivity extends BaseActivity {

    private ListView mListView;

    private CustomerServiceAdapter mCustomerServiceListAdapter;

    /**
     * Null until the first response arrives. The listener, getOnlineState and
     * removeOnlineStateListener all iterate these same objects, so updates made through the
     * listener show in the adapter's rows.
     */
    private List<CustomerService> mCustomerServiceList;

    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setWindowBackgroundTransparent();
        fixFocusedViewLeak(EvroLio.application);

        // The adapter must exist before the request goes out, since onNext calls setServices on
        // it.
        initView();
        getCustomerServiceList();

        // Created here and applied on every onResume. onResume runs after onCreate, so it is set
        // by then.
        mStatusBarSetter = ImmersiveStatusBar.create(this);
    }

    /**
     * Subscribes through a LifecycleSubscriber tied to this activity. Only onNext is handled here,
     * so nothing below runs unless data arrives.
     */
    private void getCustomerServiceList() {
        HttpManager
                .getInstance()
                .getApiManagerProxy()
                .getCustomerServiceList()
                .subscribe(new LifecycleSubscriber<BaseResult<List<CustomerService>>>(this){

                    @Override
                    public void onNext(BaseResult<List<CustomerService>> listBaseResult) {
                        UiUtils.showToast(CustomerServiceActivity.this, "lll");
                        mCustomerServiceList = listBaseResult.getData();
                        mCustomerServiceListAdapter.setServices(listBaseResult.getData());
                        // Listeners are registered only once the list is known, because each one
                        // is keyed by an entry's account.
                        getOnlineState();
                    }
                });
    }

    /**
     * Shared by every account. Each entry whose accid equals the changed account gets the new
     * state, and the adapter is refreshed for each match.
     */
    private OnlineStateListener mOnOnlineStateChangedListener = new OnlineStateListener() {
        @Override
        public void onStateChanged(String appAccount, ClientOnlineInfo clientOnlineInfo) {
            for (CustomerService customerService : mCustomerServiceList) {
                if (customerService.getAccid().equals(appAccount)) {
                    customerService.setOnline(clientOnlineInfo.getOnlineState());
                    mCustomerServiceListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Registers the shared listener for every entry. Whenever the call returns info, that state is
     * applied at once. The adapter is notified a single time, and only if at least one entry
     * changed.
     */
    private void getOnlineState() {
        boolean isChanged = false;
        OnlineStateManager onlineStateManager = OnlineStateManager.getInstance();
        for (CustomerService customerService : mCustomerServiceList){
            ClientOnlineInfo clientOnlineInfo = onlineStateManager.addListener(customerService.getAccid(), mOnOnlineStateChangedListener);
            if (clientOnlineInfo != null){
                customerService.setOnline(clientOnlineInfo.getOnlineState());
                isChanged = true;
            }
        }
        if (isChanged){
            mCustomerServiceListAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.customer_service_list);
        mCustomerServiceListAdapter = new CustomerServiceAdapter();
        mListView.setAdapter(mCustomerServiceListAdapter);

        mView = findViewById(R.id.title_text);
        // Status bar padding on the title is added only on API level 21 and above.
        if (StringUtils2.isSdkAtLeast(21)) {
            UiUtils.applyStatusBarPadding(mView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy, so the manager stops referring to this
        // activity's listener.
        removeOnlineStateListener();
        super.onDestroy();

    }

    private void removeOnlineStateListener() {
        // If the list never arrived, no listeners were registered and there is nothing to remove.
        if (mCustomerServiceList == null){
            return;
        }
        for (CustomerService customerService : mCustomerServiceList){
            OnlineStateManager.getInstance().removeListener(customerService.getAccid(), mOnOnlineStateChangedListener);
        }
    }
}

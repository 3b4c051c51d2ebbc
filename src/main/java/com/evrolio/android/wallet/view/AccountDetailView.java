/*
 * View contract that binds one AccountDetail, adding that single call to ActivityProvider and
 * PageStateView.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.AccountDetail;

/**
 * 账户详情
 */
public interface AccountDetailView extends ActivityProvider, PageStateView {
    void bindData(AccountDetail accountDetail);
}

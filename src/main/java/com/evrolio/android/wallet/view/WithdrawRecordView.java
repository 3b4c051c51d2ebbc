/*
 * View contract for withdrawal records: binds a list, shows an empty view, and flags whether more
 * records remain to load.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.WithdrawRecord;

import java.util.List;

/**
 * 提取现金记录的接口
 */

public interface WithdrawRecordView extends ActivityProvider, PageStateView {
    void bindData(List<WithdrawRecord> results);

    void showEmptyView();

    void showNoMore(boolean noMore);
}

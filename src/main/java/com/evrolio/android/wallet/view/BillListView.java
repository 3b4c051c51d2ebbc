/*
 * View contract for the bill list: sets bill entries, shows an empty state, and flags whether more
 * entries remain.
 */
package com.evrolio.android.wallet.view;

import com.evrolio.android.mvp.base.ActivityProvider;
import com.evrolio.android.mvp.base.PageStateView;
import com.evrolio.android.network.result.BillJournal;

import java.util.List;

/**
 * 账单流水
 */
public interface BillListView extends ActivityProvider, PageStateView{
    void setMyBills(List<BillJournal> results);

    void showEmptyVIew();

    void setNoMore(boolean noMore);
}

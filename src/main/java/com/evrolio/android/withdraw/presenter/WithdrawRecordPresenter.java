/*
 * Drives a paged list of WithdrawRecord entries shown in a WithdrawRecordView. The presenter is
 * its own MultiPageManager's MultiPageInvoker, supplying the request, loading, first-page and
 * footer hooks, each passed through to the view. Pages of 20 are requested with the user token;
 * page 1 replaces the held records and later pages append. The records field links the response
 * handler to isValidCode, which returns false until page 1 has been stored.
 */
package com.evrolio.android.withdraw.presenter;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.withdraw.ui.PasswordView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.WithdrawRecord;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.wallet.view.WithdrawRecordView;

import rx.Subscription;

import java.util.List;

public class WithdrawRecordPresenter implements PasswordView, MultiPageManager.MultiPageInvoker {

    private MultiPageManager pageManager = new MultiPageManager(this);
    WithdrawRecordView view;
    List<WithdrawRecord> records;

    public WithdrawRecordPresenter(WithdrawRecordView view) {
        this.view = view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Always passes true as the second argument; only enabled comes from the caller.
        pageManager.getData(enabled, true);
    }

    @Override
    public boolean isValidCode(int lastVisiblePosition) {
        // records is null until the first response, so no further page is allowed before then.
        if (records != null && pageManager != null) {
            // The second argument is the count of rows past the last visible one; 20 records with
            // last visible position 18 gives 2.
            return pageManager.canRequestLastPage(records, records.size() - lastVisiblePosition);
        }
        return false;
    }

    @Override
    public void addFooterView() {
        view.showNoMore(true);
    }

    @Override
    public void handleFirstPageFail() {
        view.showPageFail();
    }

    @Override
    public void handleFirstPageSuccess() {
        view.showPageSuccess();
    }

    @Override
    public void removeFooterView() {
        view.showNoMore(false);
    }

    @Override
    public Subscription sendRequest(final int requestPage) {
        return HttpManager.getInstance().getApiManagerProxy()
                .getWithdrawRecords(requestPage, 20, UserManager.getInstance().getUserToken())
                .subscribe(pageManager.new MultiPageSubscriber<WithdrawRecord>(view.getBaseActivity(), requestPage == 1) {

                    @Override
                    public void onNext(BaseResult<List<WithdrawRecord>> result) {
                        super.onNext(result);
                        if (isFirstPage) {
                            // The empty view is shown, yet the empty list is still stored and
                            // bound below.
                            if (ListUtils.isEmpty(result.getData())) {
                                view.showEmptyView();
                            }
                            records = result.getData();
                            view.bindData(records);
                        } else {
                            // Appends to the list from page 1, which must already be stored when a
                            // later page returns.
                            records.addAll(result.getData());
                            view.bindData(records);
                        }
                    }
                });
    }

    @Override
    public void showPageLoading() {
        view.showPageLoading();
    }
}

/*
 * Drives a paged list of BillJournal entries shown in a BillListView. The presenter is handed to
 * its own MultiPageManager as the MultiPageInvoker and supplies the request, loading, first-page
 * and footer hooks, each forwarded to the view. Each request asks for 20 entries for the given
 * page with the user token; page 1 replaces the held list and later pages append to it. The bills
 * field is shared by the response handler and isValidCode, which stays false until a first page
 * has arrived.
 */
package com.evrolio.android.withdraw.presenter;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.withdraw.ui.VerifyView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.multipage.MultiPageManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.wallet.view.BillListView;

import rx.Subscription;

import java.util.List;

public class BillListPresenter implements VerifyView, MultiPageManager.MultiPageInvoker {

    private MultiPageManager pageManager = new MultiPageManager(this);
    BillListView view;
    List<BillJournal> bills;

    public BillListPresenter(BillListView view) {
        this.view = view;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The second argument is always true here; only the enabled flag varies.
        pageManager.getData(enabled, true);
    }

    @Override
    public boolean isValidCode(int lastVisiblePosition) {
        // Returns false before any page has loaded, because bills stays null until the first
        // response.
        if (bills != null && pageManager != null) {
            // Passes the number of items below the last visible row; for example 40 bills with
            // last visible position 35 passes 5.
            return pageManager.canRequestLastPage(bills, bills.size() - lastVisiblePosition);
        }
        return false;
    }

    @Override
    public void addFooterView() {
        view.setNoMore(true);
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
        view.setNoMore(false);
    }

    @Override
    public Subscription sendRequest(final int requestPage) {
        return HttpManager.getInstance().getApiManagerProxy()
                .getMyBill(requestPage, 20, UserManager.getInstance().getUserToken())
                .subscribe(pageManager.new MultiPageSubscriber<BillJournal>(view.getBaseActivity(), requestPage == 1) {

                    @Override
                    public void onNext(BaseResult<List<BillJournal>> result) {
                        super.onNext(result);
                        if (isFirstPage) {
                            // An empty first page shows the empty view and then still stores and
                            // binds the empty list.
                            if (ListUtils.isEmpty(result.getData())) {
                                view.showEmptyVIew();
                            }
                            bills = result.getData();
                            view.setMyBills(bills);
                        } else {
                            // Later pages append to the list stored from page 1, so a first page
                            // must have been received before this branch runs.
                            bills.addAll(result.getData());
                            view.setMyBills(bills);
                        }
                    }
                });
    }

    @Override
    public void showPageLoading() {
        view.showPageLoading();
    }
}

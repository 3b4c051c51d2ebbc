/*
 * Backs the wallet entry screen. loadAccountDetail fetches the account with the user token, binds
 * it to AccountDetailView and moves the page through loading, success or fail, while the other
 * methods start the deposit-withdraw, record and bill activities. The fetched AccountDetail is
 * kept in a field that withdrawDeposit reads and canWithdraw tests.
 */
package com.evrolio.android.withdraw.presenter;

import com.evrolio.android.manager.UserManager;
import com.evrolio.android.withdraw.ui.LoadingView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.AccountDetail;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.activity.MyBillActivity;
import com.evrolio.android.ui.activity.WithdrawDepositActivity;
import com.evrolio.android.ui.activity.WithdrawRecordActivity;
import com.evrolio.android.wallet.view.AccountDetailView;

public class WithdrawEntryPresenter implements LoadingView {
    private AccountDetailView view;
    private AccountDetail accountDetail;

    public WithdrawEntryPresenter(AccountDetailView view) {
        this.view = view;
    }

    @Override
    public void withdrawDeposit() {
        // Reads the cached account amount, so it relies on a successful load; canWithdraw reports
        // whether one has happened.
        WithdrawDepositActivity.start(view.getBaseActivity(), accountDetail.getAmount(), WithdrawDepositActivity.PAGE_FROM_MY_WALLET);
    }

    @Override
    public void showWithdrawRecord() {
        WithdrawRecordActivity.start(view.getBaseActivity());
    }

    @Override
    public void showMyBill() {
        MyBillActivity.start(view.getBaseActivity());
    }

    @Override
    public void loadAccountDetail() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().
                getMyAccount(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<AccountDetail>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<AccountDetail> result) {
                        super.onNext(result);
                        // Stored before binding so that canWithdraw is already true by the time
                        // the view shows the data.
                        accountDetail = result.getData();
                        view.bindData(accountDetail);
                        view.showPageSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load leaves any earlier accountDetail in place.
                        view.showPageFail();
                    }
                });
    }

    @Override
    public boolean canWithdraw() {
        // False until a load stores non-null data.
        return accountDetail != null;
    }
}

/*
 * Loads withdrawal page info and handles payment choice and amount checks before confirmation.
 * reset fetches WithdrawPageInfo; if payment entry 0 reports isAlipay() it becomes firstPayment,
 * otherwise entry 1 does, and the other becomes secondPayment. firstPayment is then selected and
 * the wallet amount becomes the balance. setAmount holds the typed amount, isCardSelected
 * validates it, and submit opens a ConfirmVerifyDialog with amount, selected payment and page
 * origin.
 */
package com.evrolio.android.withdraw.presenter;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.withdraw.ui.WithdrawDetailView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.result.WithdrawPageInfo;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.dialog.ConfirmVerifyDialog;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.AccountInfoView;

public class WithdrawPagePresenter implements WithdrawDetailView {

    private WithdrawPageInfo pageInfo;
    private WithdrawPayment firstPayment;
    private WithdrawPayment secondPayment;
    private WithdrawPayment selectedPayment;
    private double amount;
    private AccountInfoView view;
    private double withdrawAmount;
    private int pageFrom = 1;

    public WithdrawPagePresenter(AccountInfoView view) {
        this.view = view;
    }


    @Override
    public void reset() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getWithdrawPageInfo()
                .subscribe(new LifecycleSubscriber<BaseResult<WithdrawPageInfo>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<WithdrawPageInfo> result) {
                        super.onNext(result);
                        view.showPageSuccess();
                        pageInfo = result.getData();
                        // The list needs at least two entries; with [X, Y] where X is not Alipay,
                        // firstPayment is Y and secondPayment is X.
                        if (pageInfo.getPayment_list().get(0).isAlipay()) {
                            firstPayment = pageInfo.getPayment_list().get(0);
                            secondPayment = pageInfo.getPayment_list().get(1);
                        } else {
                            firstPayment = pageInfo.getPayment_list().get(1);
                            secondPayment = pageInfo.getPayment_list().get(0);
                        }
                        // After each load the selection is firstPayment; no method in this class
                        // assigns it anything else.
                        selectedPayment = firstPayment;
                        // Replaces any balance set earlier from the Intent in handleIntent.
                        amount = pageInfo.getWallet().getAmount();
                        view.bindData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showPageFail();
                    }
                });
    }

    @Override
    public void setAmount(double amount) {
        this.withdrawAmount = amount;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Missing extras give balance 0 and origin 1; a later reset overwrites the balance.
        amount = intent.getDoubleExtra("amount", 0);
        pageFrom = intent.getIntExtra("page_from", 1);
    }

    @Override
    public void setCard(WithdrawCard card) {
        // 防止空指针
        if (firstPayment != null) {
            // Writes into firstPayment in place, which is the same object as selectedPayment after
            // reset, so both see the card.
            firstPayment.setAccount(card.getAccount());
            firstPayment.setName(card.getTruename());
        }

    }

    @Override
    public WithdrawPayment getWithdrawPayment() {
        return firstPayment;
    }

    @Override
    public WithdrawPayment getSelectedPayment() {
        // Returns secondPayment, not selectedPayment.
        return secondPayment;
    }

    @Override
    public WithdrawPayment getDefaultPayment() {
        // Returns selectedPayment, the same object as firstPayment after reset.
        return selectedPayment;
    }

    @Override
    public double getBalance() {
        return amount;
    }


    @Override
    public boolean isCardSelected() {
        // Checks run in order: non-positive, below the selected minimum, above balance; for
        // example balance 100, minimum 10 and amount 120 passes the first two and gets the balance
        // toast.
        if (withdrawAmount <= 0) {
            view.showToast(R.string.withdraw_amount_invalid);
            return false;
        }
        // Needs a successful reset first, since selectedPayment is null until then.
        if (withdrawAmount < selectedPayment.getWithdraw_minimum_amount()) {
            view.showToast("提现金额不得小于" + StringUtils2.formatAmount(selectedPayment.getWithdraw_minimum_amount()) + "元");
            return false;
        }
        if (withdrawAmount > amount) {
            view.showToast("余额不足");
            return false;
        }
        return true;
    }


    @Override
    public void submit() {
        // Only opens the dialog with amount, selection and origin; no withdrawal request is made
        // in this class.
        ConfirmVerifyDialog dialog = new ConfirmVerifyDialog(view.getBaseActivity(), withdrawAmount, selectedPayment, pageFrom);
        dialog.show();
    }
}

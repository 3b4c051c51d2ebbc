/*
 * Runs the confirm step of a withdrawal. The show* setters store the amount, page origin and
 * WithdrawPayment; onSubmit requests an SMS code for the user's mobile; showProgress then calls
 * applyWithdraw and showMessage calls sendBackDeposit, both opening WithdrawDetailActivity on
 * success. The stored int page origin picks the SMS purpose, 3 selecting extractDeposit, and
 * isValid is true only for 3. The setters must run before the requests, since each request reads
 * the stored payment and amount.
 */
package com.evrolio.android.withdraw.presenter;

import com.evrolio.android.event.deposit.DepositWithdrawEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.withdraw.ui.WithdrawView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.network.result.WithdrawResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.activity.WithdrawDetailActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.wallet.view.ActionView;

import org.greenrobot.eventbus.EventBus;

public class WithdrawConfirmPresenter implements WithdrawView {

    private WithdrawPayment payment;
    private double withdrawAmount;
    private ActionView view;
    private int pageFrom = 1;

    public WithdrawConfirmPresenter(ActionView view) {
        this.view = view;
    }

    @Override
    public void showBalance(double amount) {
        this.withdrawAmount = amount;
    }

    @Override
    public void showStatus(int status) {
        // The int passed as status becomes the page origin read by isValid and sendSmsCode.
        this.pageFrom = status;
    }

    @Override
    public void showPayment(WithdrawPayment payment) {
        this.payment = payment;
    }

    @Override
    public boolean isValid() {
        // Only origin 3 is valid; the default of 1 returns false.
        if (pageFrom == 3) {
            return true;
        }
        return false;
    }

    @Override
    public void onSubmit() {
        // Only requests the SMS code for the mobile held by UserManager; no withdrawal is sent
        // here.
        sendSmsCode(UserManager.getInstance().getMobile());
    }

    @Override
    public void showProgress(String pageFrom) {
        // The String parameter shadows the int field pageFrom and is sent to the server as given;
        // the int field is read through WithdrawConfirmPresenter.this below.
        HttpManager.getInstance().getApiManagerProxy().
                applyWithdraw(withdrawAmount, payment.getCode(), UserManager.getInstance().getUserToken(), pageFrom)
                .subscribe(new LifecycleSubscriber<BaseResult<WithdrawResult>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<WithdrawResult> result) {
                        super.onNext(result);
                        // Opens the detail screen with the arrival info returned in the response.
                        WithdrawDetailActivity.start(view.getBaseActivity(), payment, withdrawAmount,
                                result.getData().getArrival_info(), WithdrawConfirmPresenter.this.pageFrom);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    @Override
    public void showMessage(String pageFrom) {
        // Same shadowing as above: the String argument goes to the server along with the payment
        // code.
        HttpManager.getInstance().getApiManagerProxy().sendBackDeposit(payment.getCode(), pageFrom)
                .subscribe(new LifecycleSubscriber<BaseResult>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult result) {
                        super.onNext(result);
                        // Posts a DepositWithdrawEvent on the default EventBus before opening the
                        // detail screen.
                        EventBus.getDefault().post(new DepositWithdrawEvent());
                        // Uses the payment's own arrival info, since this response carries no
                        // typed data.
                        WithdrawDetailActivity.start(view.getBaseActivity(), payment, withdrawAmount,
                                payment.getWithdraw_arrival_info(),WithdrawConfirmPresenter.this.pageFrom);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void sendSmsCode(String mobile) {
        // The purpose string is extractDeposit when the origin is 3, otherwise withdraw.
        HttpManager.getInstance().getApiManagerProxy().getSmsCode(mobile,
                UserManager.getInstance().getUserToken(), pageFrom == 3 ? "extractDeposit" : "withdraw")
                .subscribe(new LifecycleSubscriber<BaseResult<Object>>(view.getBaseActivity()) {
                    @Override
                    public void onNext(BaseResult<Object> result) {
                        super.onNext(result);
                        // A non-null result whose isType() is false shows the server message as a
                        // toast; anything else, null included, shows loading.
                        if (result != null && !result.isType()) {
                            UiUtils.showToast(view.getBaseActivity(), result.getMsg());
                        } else {
                            view.showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors hide the loading state; the success branch above is the one that
                        // shows it.
                        view.hideLoading();
                    }
                });
    }

}

/*
 * Holds the state of a withdraw-amount step against a single Payment. handleIntent loads the
 * Payment, balance and page origin from Intent extras, setAmount records the amount the user
 * typed, and isPaymentSelected checks that amount, toasting the first rule it breaks. getAmount
 * returns the balance from the Intent, not the typed amount.
 */
package com.evrolio.android.withdraw.presenter;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.withdraw.ui.PaymentView;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.wallet.view.ToastView;

public class WithdrawAmountPresenter implements PaymentView {
    private Payment payment;
    private double balance;
    private int pageFrom = 1;
    private double withdrawAmount;
    private ToastView view;

    public WithdrawAmountPresenter(ToastView view) {
        this.view = view;
    }

    @Override
    public double getAmount() {
        return balance;
    }

    @Override
    public void setAmount(double amount) {
        this.withdrawAmount = amount;
    }

    @Override
    public void handleIntent(Intent intent) {
        payment = intent.getParcelableExtra("payment");
        // Missing extras fall back to a balance of 0 and page origin 1.
        balance = intent.getDoubleExtra("amount", 0);
        pageFrom = intent.getIntExtra("page_from", 1);
    }

    @Override
    public Payment getPayment() {
        return this.payment;
    }

    @Override
    public boolean isPaymentSelected() {
        // Checks run in order: non-positive, below the payment minimum, above the balance; for
        // example balance 50, minimum 10 and amount 5 fails the second check.
        if (withdrawAmount <= 0) {
            view.showToast(R.string.withdraw_amount_invalid);
            return false;
        }
        // Reads the payment loaded by handleIntent, so that call must come first.
        if (withdrawAmount < payment.getWithdraw_minimum_amount()) {
            view.showToast("提现金额不得小于" + StringUtils2.formatAmount(payment.getWithdraw_minimum_amount()) + "元");
            return false;
        }
        if (withdrawAmount > balance) {
            view.showToast("余额不足");
            return false;
        }
        return true;
    }

    @Override
    public void submit() {

    }
}

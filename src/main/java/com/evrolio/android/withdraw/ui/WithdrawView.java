/*
 * Withdraw view contract: shows an int status, a balance and a WithdrawPayment, validates,
 * submits, and shows progress and message strings.
 */
package com.evrolio.android.withdraw.ui;

import com.evrolio.android.network.result.WithdrawPayment;

public interface WithdrawView {
    void showStatus(int withdrawStatus);
    void showBalance(double balance);
    void showPayment(WithdrawPayment payment);
    boolean isValid();
    void onSubmit();
    void showProgress(String progress);
    void showMessage(String resId);
}

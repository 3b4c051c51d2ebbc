/*
 * Payment view contract covering a double amount, the selected Payment, a selection check, submit,
 * and Intent handling.
 */
package com.evrolio.android.withdraw.ui;

import android.content.Intent;

import com.evrolio.android.network.result.Payment;

public interface PaymentView {
    void setAmount(double amount);

    double getAmount();

    Payment getPayment();

    void submit();

    boolean isPaymentSelected();

    void handleIntent(Intent data);
}

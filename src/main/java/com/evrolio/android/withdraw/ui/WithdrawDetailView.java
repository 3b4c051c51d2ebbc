/*
 * Withdraw detail view contract: it takes a WithdrawCard and an amount, and exposes three
 * WithdrawPayment getters, a balance, a card-selected check, submit, reset and Intent handling.
 */
package com.evrolio.android.withdraw.ui;

import android.content.Intent;

import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.result.WithdrawPayment;

public interface WithdrawDetailView {
    void setCard(WithdrawCard card);

    void setAmount(double amount);

    WithdrawPayment getWithdrawPayment();

    WithdrawPayment getSelectedPayment();

    WithdrawPayment getDefaultPayment();

    double getBalance();

    boolean isCardSelected();

    void submit();

    void reset();

    void handleIntent(Intent data);
}

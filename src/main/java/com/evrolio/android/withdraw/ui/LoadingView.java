package com.evrolio.android.withdraw.ui;

/**
 * Wallet entry contract (MyWalletActivity -> WithdrawEntryPresenter); canWithdraw gates withdrawDeposit.
 */
public interface LoadingView {
    void withdrawDeposit();
    void showWithdrawRecord();
    void showMyBill();
    void loadAccountDetail();
    boolean canWithdraw();
}

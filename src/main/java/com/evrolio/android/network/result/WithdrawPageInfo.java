/*
 * Groups an AccountDetail wallet with a list of WithdrawPayment entries. The setter stores the
 * list reference and the getter returns it, so changes made through the getter change this
 * object's list.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class WithdrawPageInfo {
    private AccountDetail wallet;
    private List<WithdrawPayment> payment_list;

    public List<WithdrawPayment> getPayment_list() {
        return payment_list;
    }

    public AccountDetail getWallet() {
        return wallet;
    }

    public void setPayment_list(List<WithdrawPayment> payment_list) {
        this.payment_list = payment_list;
    }

    public void setWallet(AccountDetail wallet) {
        this.wallet = wallet;
    }
}

package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.AccountDetail;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.WithdrawRecord;

import d.d_2;

import java.util.List;

/**
 * ApiManager does not extend this interface, so these calls cannot be reached through an
 * ApiManager reference.
 */
public interface FinancialApi {

    @e
    @o(a = "/api/app/v1/account/update_cards")
    d_2<BaseResult> bindWirhdrawAccounr(@c_2(a = "account")String account,@c_2(a = "card_type")String cardType,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/account/withdraw_payment_list")
    d_2<BaseResult<List<Payment>>> getWithdrawPayment(@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/account/details")
    d_2<BaseResult<AccountDetail>> getMyAccount(@c_2(a = "token")String token);

    /**
     * page and pagesize are primitive ints here and in getWithdrawRecords, so both are always sent
     * and can never be null.
     */
    @e
    @o(a = "/api/app/v1/account/journal_list")
    d_2<BaseResult<List<BillJournal>>> getMyBill(@c_2(a = "page") int page,@c_2(a = "pagesize")int pagesize,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/account/withdraw_list")
    d_2<BaseResult<List<WithdrawRecord>>> getWithdrawRecords(@c_2(a = "page")int page,@c_2(a = "pagesize")int pagesize,@c_2(a = "token")String token);

    /**
     * amount is a double, so it goes out as a fractional value such as 12.5 rather than as an
     * integer count of cents.
     */
    @e
    @o(a = "/api/app/v1/account/apply_withdraw")
    d_2<BaseResult> applyWithdraw(@c_2(a = "amount") double withdrawAmount,@c_2(a = "payment_id")int paymentId,@c_2(a = "token") String token);
}

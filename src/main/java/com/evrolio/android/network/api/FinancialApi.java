/*
 * Covers the user's account funds: binding a withdrawal account, listing withdrawal payment
 * methods, reading account details, paging the bill journal and withdrawal history, and applying
 * to withdraw. Every call carries the token field.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.AccountDetail;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.WithdrawRecord;

import rx.Observable;

import java.util.List;

public interface FinancialApi {

    /**
     * Returns a raw BaseResult, so only the envelope is typed.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/account/update_cards")
    Observable<BaseResult> bindWirhdrawAccounr(@Field("account")String account,@Field("card_type")String cardType,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/account/withdraw_payment_list")
    Observable<BaseResult<List<Payment>>> getWithdrawPayment(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/account/details")
    Observable<BaseResult<AccountDetail>> getMyAccount(@Field("token")String token);

    /**
     * page and pagesize are primitives, so both are always sent; a null token is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/account/journal_list")
    Observable<BaseResult<List<BillJournal>>> getMyBill(@Field("page") int page,@Field("pagesize")int pagesize,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/account/withdraw_list")
    Observable<BaseResult<List<WithdrawRecord>>> getWithdrawRecords(@Field("page")int page,@Field("pagesize")int pagesize,@Field("token")String token);

    /**
     * amount is a double turned into text by toString, so 50.5 goes as amount=50.5 and 50 as
     * amount=50.0.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/account/apply_withdraw")
    Observable<BaseResult> applyWithdraw(@Field("amount") double withdrawAmount,@Field("payment_id")int paymentId,@Field("token") String token);
}

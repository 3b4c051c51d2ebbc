package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.NIMToken;
import com.evrolio.android.network.result.UserSig;

import rx.Observable;

/**
 * Chat account calls of the older endpoint groups: the chat id of a user, the chat login token and
 * the user signature. The later customer-service and SMS-notice calls live only in
 * network/ApiManager.
 */
public interface IMApi {

    @FormUrlEncoded
    @POST("/api/app/v1/im/get_accid")
    Observable<BaseResult<NIMToken>> getUserAccid(@Field("user_id") int userId);

    @FormUrlEncoded
    @POST("/api/app/v1/im/get_token")
    Observable<BaseResult<NIMToken>> getNIMToken(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/im/get_usersig")
    Observable<BaseResult<UserSig>> getUserSig(@Field("token") String token);
}

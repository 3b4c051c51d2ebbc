/*
 * Requests an SMS code for a mobile number, posting mobile, token and type as form fields.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;

import rx.Observable;

public interface SmsCodeApi {

    @FormUrlEncoded
    @POST("/api/app/v1/smscode/send")
    Observable<BaseResult<Object>> getSmsCode(@Field("mobile") String mobile,@Field("token") String token,@Field("type") String type);
}

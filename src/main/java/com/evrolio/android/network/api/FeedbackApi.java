/*
 * Sends user feedback as form posts: a request for a city and industry, and a general app note
 * with client and contact details.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;

import rx.Observable;

public interface FeedbackApi {

    /**
     * Returns a raw BaseResult, so no payload type is given to the converter.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/feedback/city")
    Observable<BaseResult> feedbackCity(@Field("city") String city, @Field("industry") String industry,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/feedback/app")
    Observable<BaseResult<Object>> feedback(@Field("client") String client,@Field("contact")String contact,@Field("note")String note,@Field("token")String
             token);
}

/*
 * Runs identity and skill verification: starting the Zhima certify and score flows, reading their
 * results by token and mobile, applying for shop verification, listing verify items, reading
 * verify info and attaching skill proofs. Three of the paths sit under shop/ rather than verify/.
 * Each call is a form post that carries the token.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.result.ZhimaVerfiedResult;
import com.evrolio.android.network.result.ZhimaxinyongScoreResult;

import rx.Observable;

import java.util.List;

public interface VerifyApi {

    /**
     * Returns a VerifyZhimaUrl, the same type that zhimaScoreInit returns.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_certify_initialize")
    Observable<BaseResult<VerifyZhimaUrl>> zhimaCertifyInit(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_score_initialize")
    Observable<BaseResult<VerifyZhimaUrl>> zhimaScoreInit(@Field("token")String token);

    /**
     * Reading the score sends both token and mobile, as does getZhimaVerifiedState below.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_score_get")
    Observable<BaseResult<ZhimaxinyongScoreResult>> getZhimaScore(@Field("token") String token, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_certify_get")
    Observable<BaseResult<ZhimaVerfiedResult>> getZhimaVerifiedState(@Field("token") String token, @Field("mobile") String mobile);

    /**
     * city_id, industry_id and work_year are primitive ints and always sent. business_card and
     * contact_list are single strings, so list-like data must be joined into one value first.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/shop/apply_verify")
    Observable<BaseResult> shopApplyVerify(@Field("area") String area, @Field("city_id") int city_id,
                                               @Field("company") String company, @Field("industry_id") int industry_id,
                                               @Field("position") String position, @Field("skill") String skill,
                                               @Field("token") String token, @Field("work_year") int work_year,
                                               @Field("business_card") String business_card, @Field("contact_list") String contact_list);

    @FormUrlEncoded
    @POST("/api/app/v1/verify/item_list")
    Observable<BaseResult<List<VerifyItem>>> getVerifyList(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/shop/verify_info")
    Observable<BaseResult<AbilityVerifyInfo>> getVerifyInfo(@Field("token") String token);

    /**
     * proof_list is one string here, as in the refund calls.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/shop/commit_verify_attach")
    Observable<BaseResult> commitVerifySkillAttach(@Field("proof_list") String proofList,@Field("token") String token);
}

/*
 * Manages service listings: favoriting, fetching one service or a filtered page of them,
 * publishing and updating a listing, listing the user's own services and changing their state, and
 * reading and liking ratings. Each request is a form post. Boxed parameters may be null and are
 * then left out, while primitives are always sent.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.Service;

import rx.Observable;

import java.util.List;

public interface ServiceApi {

    /**
     * serviceId is boxed, so a null omits service_id; the outcome comes back as a FavoriteResult.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/favorite_add")
    Observable<BaseResult<FavoriteResult>> favorite(@Field("service_id") Integer serviceId, @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/service/info")
    Observable<BaseResult<Service>> getServiceInfo(@Field("service_id") int serviceId,@Field("token") String token);

    /**
     * cityId and industryId may be null to leave out that filter key, and a null keywords is
     * omitted too; more, page and pagesize are always sent.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/list")
    Observable<BaseResult<List<Service>>> getServiceList(@Field("city_id") Integer cityId,
                                                         @Field("industry_id") Integer industryId,
                                                         @Field("keywords") String keywords,
                                                         @Field("more") int more,
                                                         @Field("page") int page,
                                                         @Field("pagesize") int pagesize,
                                                         @Field("token") String token);

    /**
     * price is a double sent in its string form, so 30 becomes price=30.0. gallery, position and
     * thumb are single string fields, so the caller must join several values into one.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/publish")
    Observable<BaseResult> publisService(@Field("channel") String channel, @Field("content") String content, @Field("gallery") String gallery,
                                 @Field("position") String position, @Field("price") double price, @Field("region_id") Integer regionId,
                                 @Field("slogan") String slogan, @Field("thumb") String thumb, @Field("title") String title,@Field("token")
                                         String token, @Field("unit_id")  int unitId);

    /**
     * A null keywords or state is left out of the form; page and pagesize are always sent.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/my_service_list")
    Observable<BaseResult<List<Service>>> getMyServices(@Field("keywords") String keywords,@Field("page") int page,@Field("pagesize")int pagesize,
                                                 @Field("state")String state,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/service/update_state")
    Observable<BaseResult> updateServiceState(@Field("service_id")int serviceId, @Field("state")String state,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/service/rate_list")
    Observable<BaseResult<List<Comment>>> getCommentList(@Field("page")int page, @Field("pagesize")int pagesize,@Field("service_id") Integer serviceId,
                                                  @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/service/rate_vote")
    Observable<BaseResult<CommentLikeResult>> likeComment(@Field("rate_id") String rate_id,@Field("token") String token);

    /**
     * token comes before service_id in the signature, and Retrofit writes fields in parameter
     * order, so token comes first in the body.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/my_service_info")
    Observable<BaseResult<MyServiceInfo>> getMyServiceInfo(@Field("token") String token,@Field("service_id") int serviceId);

    /**
     * Works like publisService but is keyed by service_id. regionId here is a primitive int and
     * always sent, and there is no position field.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/service/update")
    Observable<BaseResult> updateService(@Field("channel") String channel,@Field("content") String content,@Field("gallery")String gallery,
                                  @Field("price")double price,@Field("region_id")int regionId,@Field("service_id") int serviceId,@Field("slogan")
                                          String slogan,@Field("thumb") String thumb,@Field("title") String title,@Field("token")String token,@Field
                                          ("unit_id") int unitId);

}

/*
 * Handles user accounts: login, registration and password reset by SMS code, reading and updating
 * the profile, favorites, token state checks, changing and checking the password, and the age
 * group list. Every call except getAgeGroup is a form post.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.AgeGroup;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.result.VerifyPasswordResult;

import rx.Observable;

import java.util.List;

public interface UserApi {

    @FormUrlEncoded
    @POST("/api/app/v1/user/login")
    Observable<BaseResult<User>> login(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("/api/app/v1/user/register")
    Observable<BaseResult<User>> register(@Field("client") String client, @Field("market") String market,
                                   @Field("mobile") String mobile, @Field("password") String password, @Field("smscode") String smscode);


    @FormUrlEncoded
    @POST("/api/app/v1/user/forget")
    Observable<BaseResult<User>> forgetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("smscode") String smscode);


    /**
     * favorite_type is sent as given, and page and pagesize are primitives that are always sent.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/user/favorite_list")
    Observable<BaseResult<List<FavoriteItem>>> getFavoriteList(@Field("favorite_type") String favrite_type,@Field("page") int page,@Field("pagesize") int pagesize,@Field("token") String token);


    @FormUrlEncoded
    @POST("/api/app/v1/user/my_profile")
    Observable<BaseResult<User>> getUserData(@Field("token") String token);

    /**
     * Returns a raw BaseResult, so callers read the outcome from the envelope alone.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/user/token_state")
    Observable<BaseResult> queryLoginState(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/user/edit_password")
    Observable<BaseResult<User>> editPassword(@Field("old_password") String oldPassword, @Field("password") String password, @Field("token") String token);

    @FormUrlEncoded
    @POST("/api/app/v1/user/check_password")
    Observable<BaseResult<VerifyPasswordResult>> verifyPassword(@Field("password") String password, @Field("token") String token);

    /**
     * cityId and industryId are boxed and the rest are strings, so any null argument drops its
     * key; passing only nickName and token sends just those two fields.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/user/update_profile")
    Observable<BaseResult> updateUserData(@Field("age_group")String ageGroup,@Field("city_id")Integer cityId,@Field("industry_id")Integer industryId,@Field("nickname")String nickName,
                                   @Field("sex")String sex,@Field("skill")String skill,@Field("token")String token);

    @POST("/api/app/v1/user/age_group")
    Observable<BaseResult<AgeGroup>> getAgeGroup();
}

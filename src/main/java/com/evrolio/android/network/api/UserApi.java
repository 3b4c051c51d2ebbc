package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.AgeGroup;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.result.VerifyPasswordResult;

import d.d_2;

import java.util.List;

/**
 * login, register and forgetPassword are the only calls here that send no token.
 */
public interface UserApi {

    @e
    @o(a = "/api/app/v1/user/login")
    d_2<BaseResult<User>> login(@c_2(a = "mobile") String mobile, @c_2(a = "password") String password);

    /**
     * smscode is an int, so leading zeros are dropped: "0815" goes out as 815. forgetPassword has
     * the same limit.
     */
    @e
    @o(a = "/api/app/v1/user/register")
    d_2<BaseResult<User>> register(@c_2(a = "client") String client, @c_2(a = "market") String market,
                                   @c_2(a = "mobile") String mobile, @c_2(a = "password") String password, @c_2(a = "smscode") int smscode);


    @e
    @o(a = "/api/app/v1/user/forget")
    d_2<BaseResult<User>> forgetPassword(@c_2(a = "mobile") String mobile, @c_2(a = "password") String password, @c_2(a = "smscode") int smscode);


    /**
     * The parameter favrite_type is sent under the key "favorite_type".
     */
    @e
    @o(a = "/api/app/v1/user/favorite_list")
    d_2<BaseResult<List<FavoriteItem>>> getFavoriteList(@c_2(a = "favorite_type") String favrite_type,@c_2(a = "page") int page,@c_2(a = "pagesize") int pagesize,@c_2(a = "token") String token);


    @e
    @o(a = "/api/app/v1/user/my_profile")
    d_2<BaseResult<User>> getUserData(@c_2(a = "token") String token);

    /**
     * This returns the raw BaseResult, with no payload type.
     */
    @e
    @o(a = "/api/app/v1/user/token_state")
    d_2<BaseResult> queryLoginState(@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/user/edit_password")
    d_2<BaseResult<User>> editPassword(@c_2(a = "old_password") String oldPassword, @c_2(a = "password") String password, @c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/user/check_password")
    d_2<BaseResult<VerifyPasswordResult>> verifyPassword(@c_2(a = "password") String password, @c_2(a = "token") String token);

    /**
     * cityId and industryId are boxed and the rest are Strings, so by type every field here may be
     * null.
     */
    @e
    @o(a = "/api/app/v1/user/update_profile")
    d_2<BaseResult> updateUserData(@c_2(a = "age_group")String ageGroup,@c_2(a = "city_id")Integer cityId,@c_2(a = "industry_id")Integer industryId,@c_2(a = "nickname")String nickName,
                                   @c_2(a = "sex")String sex,@c_2(a = "skill")String skill,@c_2(a = "token")String token);

    @o(a = "/api/app/v1/user/age_group")
    d_2<BaseResult<AgeGroup>> getAgeGroup();
}

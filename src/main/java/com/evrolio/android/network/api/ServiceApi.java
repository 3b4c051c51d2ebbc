package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.Service;

import d.d_2;

import java.util.List;

public interface ServiceApi {

    /**
     * serviceId is a boxed Integer here, but getServiceInfo takes a primitive int.
     */
    @e
    @o(a = "/api/app/v1/service/favorite_add")
    d_2<BaseResult<FavoriteResult>> favorite(@c_2(a = "service_id") Integer serviceId, @c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/service/info")
    d_2<BaseResult<Service>> getServiceInfo(@c_2(a = "service_id") int serviceId,@c_2(a = "token") String token);

    /**
     * cityId, industryId and keywords may be null by type. more, page and pagesize are ints, so
     * they are always sent.
     */
    @e
    @o(a = "/api/app/v1/service/list")
    d_2<BaseResult<List<Service>>> getServiceList(@c_2(a = "city_id") Integer cityId,
                                                         @c_2(a = "industry_id") Integer industryId,
                                                         @c_2(a = "keywords") String keywords,
                                                         @c_2(a = "more") int more,
                                                         @c_2(a = "page") int page,
                                                         @c_2(a = "pagesize") int pagesize,
                                                         @c_2(a = "token") String token);

    /**
     * region_id is a boxed Integer here but an int in updateService. token sits before unit_id,
     * not last, and many neighbouring Strings would still compile if swapped.
     */
    @e
    @o(a = "/api/app/v1/service/publish")
    d_2<BaseResult> publisService(@c_2(a = "channel") String channel, @c_2(a = "content") String content, @c_2(a = "gallery") String gallery,
                                 @c_2(a = "position") String position, @c_2(a = "price") double price, @c_2(a = "region_id") Integer regionId,
                                 @c_2(a = "slogan") String slogan, @c_2(a = "thumb") String thumb, @c_2(a = "title") String title,@c_2(a = "token")
                                         String token, @c_2(a = "unit_id")  int unitId);

    @e
    @o(a = "/api/app/v1/service/my_service_list")
    d_2<BaseResult<List<Service>>> getMyServices(@c_2(a = "keywords") String keywords,@c_2(a = "page") int page,@c_2(a = "pagesize")int pagesize,
                                                 @c_2(a = "state")String state,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/service/update_state")
    d_2<BaseResult> updateServiceState(@c_2(a = "service_id")int serviceId, @c_2(a = "state")String state,@c_2(a = "token")String token);

    /**
     * service_id comes after the paging fields here, not first.
     */
    @e
    @o(a = "/api/app/v1/service/rate_list")
    d_2<BaseResult<List<Comment>>> getCommentList(@c_2(a = "page")int page, @c_2(a = "pagesize")int pagesize,@c_2(a = "service_id") Integer serviceId,
                                                  @c_2(a = "token") String token);

    /**
     * rate_id is a String, although the other ids in this file are numeric.
     */
    @e
    @o(a = "/api/app/v1/service/rate_vote")
    d_2<BaseResult<CommentLikeResult>> likeComment(@c_2(a = "rate_id") String rate_id,@c_2(a = "token") String token);

    /**
     * token comes first here, before service_id.
     */
    @e
    @o(a = "/api/app/v1/service/my_service_info")
    d_2<BaseResult<MyServiceInfo>> getMyServiceInfo(@c_2(a = "token") String token,@c_2(a = "service_id") int serviceId);

    /**
     * This uses the publish fields plus service_id, but omits position.
     */
    @e
    @o(a = "/api/app/v1/service/update")
    d_2<BaseResult> updateService(@c_2(a = "channel") String channel,@c_2(a = "content") String content,@c_2(a = "gallery")String gallery,
                                  @c_2(a = "price")double price,@c_2(a = "region_id")int regionId,@c_2(a = "service_id") int serviceId,@c_2(a = "slogan")
                                          String slogan,@c_2(a = "thumb") String thumb,@c_2(a = "title") String title,@c_2(a = "token")String token,@c_2
                                          (a = "unit_id") int unitId);

}

/*
 * Declares app-wide lookup endpoints: base info, industries and their tags, cities, the version
 * check, banners, hot searches, price units and payment methods. Each method maps to a POST on a
 * path with a leading slash, which Retrofit resolves against the host of its base URL. Methods
 * with no @Field send an empty body. The returned Observable runs the request only once it is
 * subscribed.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.BaseInfo;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.HotSearch;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.IndustryTag;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.PriceUnit;
import com.evrolio.android.network.result.Region;

import rx.Observable;

import java.util.List;

public interface BaseApi {

    @POST("/api/app/v1/app/baseinfo")
    Observable<BaseResult<BaseInfo>> getBaseInfo();

    @FormUrlEncoded
    @POST("/api/app/v1/app/industry_tag_list")
    Observable<BaseResult<List<IndustryTag>>> getIndustryTags(@Field("industry_id") int industryId);

    /**
     * Both arguments are boxed Integers, and Retrofit drops a null field from the form, so (1,
     * null) sends only nav=1.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/app/industry_list")
    Observable<BaseResult<List<Industry>>> getIndustryList(@Field("nav") Integer nav, @Field("parent_id") Integer parentId);

    /**
     * hot is a primitive int, so it is always sent, even when it is 0.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/app/city_list")
    Observable<BaseResult<List<Region>>> getCityList(@Field("hot") int hot);

    @FormUrlEncoded
    @POST("/api/app/v1/app/version_info")
    Observable<BaseResult<AppVersionInfoWrapper>> getVersionInfo(@Field("version_code") int version_code);

    @POST("/api/app/v1/app/banner_list")
    Observable<BaseResult<List<BannerImage>>> getBannerList();

    @POST("/api/app/v1/app/hot_search")
    Observable<BaseResult<HotSearch>> getHotSearch();


    @POST("/api/app/v1/service/unit_list")
    Observable<BaseResult<List<PriceUnit>>> getPriceUnitList();

    @POST("/api/app/v1/app/payment_list")
    Observable<BaseResult<List<Payment>>> getPaymentList();
}

package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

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

import d.d_2;

import java.util.List;

public interface BaseApi {

    @o(a = "/api/app/v1/app/baseinfo")
    d_2<BaseResult<BaseInfo>> getBaseInfo();

    @e
    @o(a = "/api/app/v1/app/industry_tag_list")
    d_2<BaseResult<List<IndustryTag>>> getIndustryTags(@c_2(a = "industry_id") int industryId);

    /**
     * nav and parentId are boxed, so callers may pass null for either, unlike the int fields
     * elsewhere in this file.
     */
    @e
    @o(a = "/api/app/v1/app/industry_list")
    d_2<BaseResult<List<Industry>>> getIndustryList(@c_2(a = "nav") Integer nav, @c_2(a = "parent_id") Integer parentId);

    @e
    @o(a = "/api/app/v1/app/city_list")
    d_2<BaseResult<List<Region>>> getCityList(@c_2(a = "hot") int hot);

    @e
    @o(a = "/api/app/v1/app/version_info")
    d_2<BaseResult<AppVersionInfoWrapper>> getVersionInfo(@c_2(a = "version_code") int version_code);

    @o(a = "/api/app/v1/app/banner_list")
    d_2<BaseResult<List<BannerImage>>> getBannerList();

    @o(a = "/api/app/v1/app/hot_search")
    d_2<BaseResult<HotSearch>> getHotSearch();


    /**
     * This is declared in BaseApi but posts to a /service/ path, not /app/.
     */
    @o(a = "/api/app/v1/service/unit_list")
    d_2<BaseResult<List<PriceUnit>>> getPriceUnitList();

    @o(a = "/api/app/v1/app/payment_list")
    d_2<BaseResult<List<Payment>>> getPaymentList();
}

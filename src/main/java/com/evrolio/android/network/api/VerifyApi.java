package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.result.ZhimaVerfiedResult;
import com.evrolio.android.network.result.ZhimaxinyongScoreResult;

import d.d_2;

import java.util.List;

/**
 * This interface mixes /verify/ and /shop/ paths: shopApplyVerify, getVerifyInfo and
 * commitVerifySkillAttach post under /shop/.
 */
public interface VerifyApi {

    @e
    @o(a = "/api/app/v1/verify/zhima_certify_initialize")
    d_2<BaseResult<VerifyZhimaUrl>> zhimaCertifyInit(@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/verify/zhima_score_initialize")
    d_2<BaseResult<VerifyZhimaUrl>> zhimaScoreInit(@c_2(a = "token")String token);

    /**
     * token comes before mobile, and both are Strings, so swapping them compiles silently.
     * getZhimaVerifiedState has the same order.
     */
    @e
    @o(a = "/api/app/v1/verify/zhima_score_get")
    d_2<BaseResult<ZhimaxinyongScoreResult>> getZhimaScore(@c_2(a = "token") String token, @c_2(a = "mobile") String mobile);

    @e
    @o(a = "/api/app/v1/verify/zhima_certify_get")
    d_2<BaseResult<ZhimaVerfiedResult>> getZhimaVerifiedState(@c_2(a = "token") String token, @c_2(a = "mobile") String mobile);

    /**
     * token sits in the middle of ten parameters. city_id, industry_id and work_year are ints, so
     * they are always sent.
     */
    @e
    @o(a = "/api/app/v1/shop/apply_verify")
    d_2<BaseResult> shopApplyVerify(@c_2(a = "area") String area, @c_2(a = "city_id") int city_id,
                                               @c_2(a = "company") String company, @c_2(a = "industry_id") int industry_id,
                                               @c_2(a = "position") String position, @c_2(a = "skill") String skill,
                                               @c_2(a = "token") String token, @c_2(a = "work_year") int work_year,
                                               @c_2(a = "business_card") String business_card, @c_2(a = "contact_list") String contact_list);

    @e
    @o(a = "/api/app/v1/verify/item_list")
    d_2<BaseResult<List<VerifyItem>>> getVerifyList(@c_2(a = "token") String token);

    @e
    @o(a = "/api/app/v1/shop/verify_info")
    d_2<BaseResult<AbilityVerifyInfo>> getVerifyInfo(@c_2(a = "token") String token);

    /**
     * proofList is one String, so several proofs must be joined by the caller.
     */
    @e
    @o(a = "/api/app/v1/shop/commit_verify_attach")
    d_2<BaseResult> commitVerifySkillAttach(@c_2(a = "proof_list") String proofList,@c_2(a = "token") String token);
}

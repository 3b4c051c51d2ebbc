/*
 * Builds strings that are appended to an Alibaba OSS image URL to request a processed version of
 * the image. Most methods return "?x-oss-process=style/<name>", which names a preset style defined
 * on the storage side. A few return a "!<name>" suffix instead, and squareThumbnailUrl asks for an
 * explicit resize. None of the strings includes a base URL, so callers append them to a full image
 * URL.
 */
package com.evrolio.android.oss;

import android.content.Context;

import com.evrolio.android.util.StringUtils2;

/**
 * Oss图片url的生成
 * <p>
 */
public class OssImageUrls {

    /**
     * Has an empty body; every method is static and needs no setup, so calling this changes
     * nothing.
     */
    public static void initialize(Context context) {
    }

    /**
     * 首页轮播图片
     *
     * @return
     */
    public static String homeBannerImage() {
        // Only the style name is sent, so each name here must match a style defined for the
        // bucket.
        return styleUrl("home_banner_image");
    }

    /**
     * 首页解决方案
     *
     * @return
     */
    public static String homeSolutionThumbnail() {
        return styleUrl("home_solution_thumbnail");
    }

    /**
     * 搜索结果用户头像
     *
     * @return
     */
    public static String searchResultUserFace() {
        return styleUrl("search_result_user_face");
    }

    /**
     * 方案详情顶部图片
     *
     * @return
     */
    public static String solutionDetailsTopBg() {
        return styleUrl("solution_details_top_bg");
    }

    /**
     * 服务详情顶部大图
     *
     * @return
     */
    public static String serviceDetailTopImage() {
        return styleUrl("service_detail_top_image");
    }

    /**
     * 服务详情卖家头像
     *
     * @return
     */
    public static String serviceDetailSellerFace() {
        return styleUrl("service_detail_seller_face");
    }

    public static String solutionServiceThumb() {
        return styleUrl("solution_service_thumb");
    }

    public static String serviceHonorImage() {
        return styleUrl("service_honor_image");
    }

    /**
     * 服务评论列表用户头像
     *
     * @return
     */
    public static String serviceRateUserFace() {
        return styleUrl("service_rate_user_face");
    }

    /**
     * 购买服务页服务图片
     *
     * @return
     */
    public static String buyServiceThumbnail() {
        return styleUrl("buy_service_service_thumbnail");
    }

    /**
     * 订单列表订单图片
     *
     * @return
     */
    public static String orderThumbnail() {
        return styleUrl("order_thumbnail");
    }

    /**
     * 购买下单页卖家头像
     *
     * @return
     */
    public static String buyOrderSellerFace() {
        return styleUrl("buy_order_seller_face");
    }

    /**
     * 编辑用户信息用户头像
     *
     * @return
     */
    public static String editUserInfoUserFace() {
        return styleUrl("edit_user_info_user_face");
    }

    /**
     * 云信用户头像
     *
     * @return
     */
    public static String nimUserFace() {
        return styleUrl("nim_user_face");
    }

    /**
     * 个人中心用户头像
     *
     * @return
     */
    public static String userCenterUserFace() {
        return styleUrl("user_center_user_face");
    }

    public static String refundDetailProofImage() {
        return styleUrl("refund_detail_proof_image");
    }

    public static String refundProofFullscreenImage() {
        return styleUrl("refund_proof_fullscreen_image");
    }

    public static String myBillItemThumb() {
        return styleUrl("my_bill_item_thumb");
    }

    public static String skillProveImage() {
        // The "!" form relies on a style separator set up for the bucket rather than on the
        // x-oss-process parameter.
        return suffixUrl("skill_prove_image");
    }

    /**
     * 名片认证
     *
     * @return
     */
    public static String verifyBusinessCard() {
        return suffixUrl("verify_business_card");
    }

    /**
     * 主页行业图标
     *
     * @return
     */
    public static String homeIndustryIcon() {
        return styleUrl("home_industry_icon");
    }

    /**
     * 服务详情图文详情
     *
     * @return
     */
    public static String serviceDetailDetailImage() {
        return styleUrl("service_detail_detail_image");
    }

    /**
     * 卖家发布服务封面
     *
     * @return
     */
    public static String publishServiceCover() {
        return styleUrl("publish_service_cover");
    }

    /**
     * 卖家编辑服务封面
     *
     * @return
     */
    public static String editServiceImage() {
        return styleUrl("edit_service_image");
    }

    public static String serviceEvaluateSellerFace() {
        return styleUrl("service_evaluate_seller_face");
    }

    /**
     * 头像图标
     *
     * @return
     */
    public static String shopInfoAvatar() {
        return styleUrl("shop_info_avatar");
    }

    public static String sortSkillImage() {
        return suffixUrl("sort_skill_image");
    }

    public static String activityNotificationImage() {
        return styleUrl("activity_notification_image");
    }

    public static String verifyResumeSmallImage() {
        return suffixUrl("verify_resume_small_image");
    }

    public static String verifyThirdPartSmallImage() {
        return suffixUrl("verify_third_part_small_image");
    }

    public static String homeModuleImage() {
        return styleUrl("home_module_image");
    }

    public static String fenjieNewsImage() {
        return styleUrl("fenjie_news_image");
    }

    /**
     * 首页广告位
     *
     * @return
     */
    public static String homeAdImage() {
        return styleUrl("home_ad_image");
    }

    /**
     * 商品评论用户上传大图
     *
     * @return
     */
    public static String commentBigImage() {
        return styleUrl("comment_big_image");
    }

    /**
     * 商品评论用户上传缩略图
     *
     * @return
     */
    public static String commentSmallImage() {
        return styleUrl("comment_small_image");
    }

    /**
     * The size comes from dp, so it depends on screen density. Example: if dpToPx returns 360 for
     * 120dp, the result is "?x-oss-process=image/resize,w_360,h_360,m_fill,limit_0".
     */
    public static String squareThumbnailUrl() {
        int w = StringUtils2.dpToPx(120.0F);
        return resizeUrl(w, w);
    }

    private static String suffixUrl(String suffix) {
        // Example: suffixUrl("sort_skill_image") gives "!sort_skill_image", which goes right after
        // the object key.
        return "!" + suffix;
    }

    private static String styleUrl(String style) {
        // Starts with "?", so the base URL must not already carry a query string;
        // styleUrl("order_thumbnail") gives "?x-oss-process=style/order_thumbnail".
        return "?x-oss-process=style/" + style;
    }

    private static String resizeUrl(int width, int height) {
        // m_fill scales the image to cover width by height and crops the overflow. limit_0 lets
        // images smaller than the target be enlarged.
        return "?x-oss-process=image/resize,w_" + width + ",h_" + height + ",m_fill,limit_0";
    }
}

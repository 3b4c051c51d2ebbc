/*
 * Holds the app's fixed addresses. HOST and M_HOST are chosen from EvroLio.host and
 * EvroLio.appMode, and every other URL is built by appending a path to one of them. API callbacks
 * hang off HOST, while web pages hang off M_HOST, so all of them follow the same environment
 * choice.
 */
package com.evrolio.android.network;

import com.evrolio.android.application.EvroLio;

/**
 * Every address is fixed once, at class initialisation, from EvroLio.appMode. Changing
 * appMode afterwards has no effect on them.
 */
public class UrlManager {

    //---------------------------------------------------官网地址----------------------------------------------
    public static final String OFFICIAL_HOST = "https://appapi.market.example";
    public static final String OFFICIAL_M_HOST = "https://www.market.example/m";

    //---------------------------------------------------测试地址----------------------------------------------
    public static final String TEST_HOST = "https://test-appapi.staging.example";
    public static final String TEST_M_HOST = "https://test-www.staging.example/m";

    //---------------------------------------------------开发地址----------------------------------------------
    public static final String DEV_HOST = "https://dev-appapi.staging.example";
    public static final String DEV_M_HOST = "https://dev-www.staging.example/m";

    //---------------------------------------------------目前使用的地址----------------------------------------------
    // appMode：0 为正式环境，1 为测试环境，其余为开发环境；设置了 EvroLio.host 时用它
    public static final String HOST = EvroLio.host != null ? EvroLio.host : EvroLio.appMode == 0 ? OFFICIAL_HOST : EvroLio.appMode == 1 ? TEST_HOST : DEV_HOST;

    /**
     * When EvroLio.host is set, M_HOST is that host plus "/m", mirroring the "/m" suffix of the
     * fixed mobile hosts.
     */
    public static final String M_HOST = EvroLio.host != null ? EvroLio.host + "/m" : EvroLio.appMode == 0 ? OFFICIAL_M_HOST : EvroLio.appMode == 1 ? TEST_M_HOST : DEV_M_HOST;

    /**
     * Like the page URLs below, this is derived from M_HOST and so follows the host override or
     * appMode.
     */
    public static final String DOWNLOAD_PAGE = M_HOST + "/download";

    public static final String ABOUT_US = M_HOST + "/about/aboutus";
    public static final String SERVICE_AGREEMENT = M_HOST + "/about/service_agreement";
    public static final String USER_AGREEMENT = M_HOST + "/about/user_agreement";
    public static final String PRIVACY_POLICY = M_HOST + "/about/privacy_policy";
    public static final String PUBLISH_SERVICE_STANDARD = M_HOST + "/about/publish_standard";
    public static final String SERVICE_TEXT_DETAIL_KNOWLEDGE = M_HOST + "/knowledge/service/publish_text_content";
    public static final String SERVICE_IMAGE_DETAIL_KNOWLEDGE = M_HOST + "/knowledge/service/publish_image_content";
    public static final String USER_ABSTRACT_KNOWLEDGE = M_HOST + "/knowledge/seller/intro";
    public static final String HELP_PAGE = M_HOST + "/help/guarantee";

    //---------------------------------------------------oss上传回调地址----------------------------------------------
    public static final String EDIT_FACE_CALLBACK_URL = HOST + "/api/open/alioss/upload_face_callback";

    //---------------------------------------------------资讯详情地址----------------------------------------------
    public static final String FENJIE_INFORMATION_URL = M_HOST + "/news/details/";

    //---------------------------------------------------解决方案详情url----------------------------------------------
    public static final String SOLUTION_URL = M_HOST + "/solution/body/";

    public static final String DEPOSIT_URL = M_HOST + "/about/deposit";
    /**
     * Also ends with "/".
     */
    public static final String VERSION_INTRO_URL = M_HOST + "/app/version/android/";
    //---------------------------------------------------商务合作的url------------------------------------
    public static final String BUSINESS_COOPERATION_URL = M_HOST + "/about/business";

}

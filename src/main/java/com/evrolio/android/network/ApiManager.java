/*
 * Declares the app's HTTP API as a Retrofit service interface: Retrofit builds the implementation,
 * and each method becomes one request whose path, verb and parameters come from its annotations.
 * Two sets of endpoints sit side by side. Paths under /api/app/v1 are almost all POSTs with
 * form-encoded @Field values, and signed-in calls pass the session token as an explicit "token"
 * field. Paths under /app/v2 use GET with @Query, DELETE, and PUT or PATCH with a Gson JsonObject
 * body, and none of them take a token argument. Most methods return an RxJava 1 Observable of
 * BaseResult, which sends the request only when subscribed; the STS-token and bucket-info pair
 * also have blocking Call versions. Retrofit leaves out null @Field and @Query values, so boxed
 * Integer, Long and Double parameters can be omitted by passing null, while primitive ones are
 * always sent.
 */
package com.evrolio.android.network;

import com.google.gson.JsonObject;
import com.evrolio.android.model.VerifyItem;
import com.evrolio.android.network.result.AbilityVerifyInfo;
import com.evrolio.android.network.result.AccountDetail;
import com.evrolio.android.network.result.ActivityNotificationResult;
import com.evrolio.android.network.result.AgeGroup;
import com.evrolio.android.network.result.AliVideoInfo;
import com.evrolio.android.network.result.AppHomeInfo;
import com.evrolio.android.network.result.AppStartUpInfo;
import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.network.result.AwardRecordResult;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.BaseInfo;
import com.evrolio.android.network.result.BaseMultiPageResult;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.network.result.BuyerInfo;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.Deposit;
import com.evrolio.android.network.result.DepositPayResult;
import com.evrolio.android.network.result.DepositRecord;
import com.evrolio.android.network.result.FavoriteItem;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.network.result.HotCityAndCityList;
import com.evrolio.android.network.result.HotSearch;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.network.result.IndustryTag;
import com.evrolio.android.network.result.InformationIndexInfo;
import com.evrolio.android.network.result.InviteInfo;
import com.evrolio.android.network.result.InviteRecordResult;
import com.evrolio.android.network.result.LoginState;
import com.evrolio.android.network.result.MessageInitInfo;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.NIMToken;
import com.evrolio.android.network.result.NewAppHomeInfo;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.network.result.OrderComment;
import com.evrolio.android.network.result.PayResult;
import com.evrolio.android.network.result.Payment;
import com.evrolio.android.network.result.PaymentResult;
import com.evrolio.android.network.result.PriceUnit;
import com.evrolio.android.network.result.PublishServiceInfo;
import com.evrolio.android.network.result.PushSetting;
import com.evrolio.android.network.result.ReasonEntry;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.network.result.RefundNoWrapper;
import com.evrolio.android.network.result.RefundNumber;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.ServiceRate;
import com.evrolio.android.network.result.ServiceUpshelfableWrapper;
import com.evrolio.android.network.result.ShareArgs;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.result.ShopDetail;
import com.evrolio.android.network.result.ShopPhoneInfo;
import com.evrolio.android.network.result.ShopSettingInfo;
import com.evrolio.android.network.result.ShopStats;
import com.evrolio.android.network.result.SmsNotificationState;
import com.evrolio.android.network.result.Solution;
import com.evrolio.android.network.result.SolutionInfo;
import com.evrolio.android.network.result.SystemNotificationResult;
import com.evrolio.android.network.result.Token;
import com.evrolio.android.network.result.TransformShopnameResult;
import com.evrolio.android.network.result.UnReadNotificationCount;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.result.UserInfoCommentList;
import com.evrolio.android.network.result.UserInfoCommentsTmp;
import com.evrolio.android.network.result.UserInfoPageInfo;
import com.evrolio.android.network.result.UserInfoRateStats;
import com.evrolio.android.network.result.UserInfoUserData;
import com.evrolio.android.network.result.UserPanelInfo;
import com.evrolio.android.network.result.UserSig;
import com.evrolio.android.network.result.VerifyCompanyInfo;
import com.evrolio.android.network.result.VerifyPasswordResult;
import com.evrolio.android.network.result.VerifyStateResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.result.WithdrawCard;
import com.evrolio.android.network.result.WithdrawPageInfo;
import com.evrolio.android.network.result.WithdrawPayment;
import com.evrolio.android.network.result.WithdrawRecord;
import com.evrolio.android.network.result.WithdrawResult;
import com.evrolio.android.network.result.ZhimaVerfiedResult;
import com.evrolio.android.network.result.ZhimaxinyongScoreResult;
import com.evrolio.android.oss.OssInitInfo;
import com.evrolio.android.oss.OssSecret;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public interface ApiManager {
    //++++++++++++++++++++++++++++++++++++++++++++公共获取++++++++++++++++++++++++++++++++++++++++
    //获取行业列表
    @POST("/api/app/v1/app/industry_list")
    Observable<BaseResult<List<IndustryList>>> getIndustryList();

    //获取所有地区列表
    @FormUrlEncoded
    @POST("/api/app/v1/app/region_list")
    Observable<BaseResult<List<Region>>> getRegionList(@Field("parent_id") Integer parent_id,@Field("format") String format);

    //根据ip获取地区
    @FormUrlEncoded
    @POST("/api/app/v1/app/ip2location")
    Observable<BaseResult<Region>> getLocationByIp(@Field("format") String format);

    //根据ip获取地区
    @GET("/app/v2/app/region/ip")
    Observable<BaseResult<Region>> getLocationByIpV2(@Query("format") String format);

    //获取热门城市
    @FormUrlEncoded
    @POST("/api/app/v1/app/region_selector")
    Observable<BaseResult<HotCityAndCityList>> getNewChooseCityList(@Field("parent_id") int parent_id,@Field("format") String format);

    //获取热门城市
    @GET("/app/v2/app/region/selector")
    Observable<BaseResult<HotCityAndCityList>> getNewChooseCityListV2(@Query("scene") String scene);

    //获取一级(nav=1)或者二级行业(nav=2)
    @FormUrlEncoded
    @POST("/api/app/v1/app/industry_list")
    Observable<BaseResult<List<Industry>>> getIndustryList(@Field("nav") Integer nav,
                                                          @Field("parent_id") Integer parent_id);

    //传入顶级分类id, 返回所有分类标签
    @FormUrlEncoded
    @POST("/api/app/v1/app/industry_tag_list")
    Observable<BaseResult<List<IndustryTag>>> getIndustryTags(@Field("industry_id") int industry_id);



    //++++++++++++++++++++++++++++++++++++++++++++App++++++++++++++++++++++++++++++++++++++++

    //app启动时的信息接口
    @FormUrlEncoded
    @POST("/api/app/v1/app/startup")
    Observable<BaseResult<AppStartUpInfo>> getAppStartUpInfo(@Field("token") String token);
    //app启动时的信息接口
    @GET("/app/v2/app/initialize")
    Observable<BaseResult<AppStartUpInfo>> getAppStartUpInfo();



    //获取app首页必要信息
    @FormUrlEncoded
    @POST("/api/app/v1/app/homepage")
    Observable<BaseResult<AppHomeInfo>> getAppHomeInfo(@Field("get_version") int get_version, @Field("version_code") Integer versionCode,
                                                      @Field("get_bucket") int get_bucket, @Field("region_id") int region_id);
    //获取app首页必要信息
    @GET("/app/v2/homepage/index")
    Observable<BaseResult<NewAppHomeInfo>> getAppHomeInfoV2(@Query("get_version") int get_version, @Query("version_code") Integer versionCode, @Query("get_bucket") int get_bucket, @Query("region_id") int region_id);

    //获取基本信息接口
    @POST("/api/app/v1/app/baseinfo")
    Observable<BaseResult<BaseInfo>> getBaseInfo();

    //获取热门搜索
    @POST("/api/app/v1/app/hot_search")
    Observable<BaseResult<HotSearch>> getHotSearch();

    //获取版本信息
    @FormUrlEncoded
    @POST("/api/app/v1/app/version_info")
    Observable<BaseResult<AppVersionInfoWrapper>> getVersionInfo(@Field("version_code") int versionCode);


    //获取启动页图片信息
    @GET("/app/v2/app/start_page")
    Observable<BaseResult> getLaunchPageInfo();


    //获取Oss签名参数
    @POST("/api/app/v1/upload/sts_token")
    Observable<BaseResult<OssSecret>> getStsToken();
    /**
     * Same endpoint as getStsToken, but it returns a Retrofit Call for code that needs the OSS
     * credentials in a blocking way. The caller runs it with execute(), off the main thread, or
     * with enqueue(). A Call runs only once, so a retry needs clone(). No Observable or scheduler
     * is involved, so errors reach the caller as an IOException or as an unsuccessful Response
     * instead of through onError.
     */
    @POST("/api/app/v1/upload/sts_token")
    Call<BaseResult<OssSecret>> getStsTokenSync();
    /**
     * Fetches the OSS bucket settings, parsed into OssInitInfo, with a bodiless POST; like
     * getStsToken it sends no parameters. The request goes out only when the returned Observable
     * is subscribed.
     */
    @POST("/api/app/v1/upload/bucket_info")
    Observable<BaseResult<OssInitInfo>> getOssInitInfo();
    /**
     * Blocking twin of getOssInitInfo on the same path, returned as a single-use Call that the
     * caller must run with execute() or enqueue(). Having both forms lets code that is already on
     * a worker thread get the bucket settings without subscribing to an Observable.
     */
    @POST("/api/app/v1/upload/bucket_info")
    Call<BaseResult<OssInitInfo>> getOssInitInfoSync();

    //获取投诉、删除动态等反馈原因列表
    @POST("/api/app/v1/feedback/complain_reason_list")
    Observable<BaseResult<ArrayList<ReasonEntry>>> getReportReasonList();

    //获取投诉、删除动态等反馈原因列表
    @GET("/app/v2/app/complain/reason")
    Observable<BaseResult<List<ReasonEntry>>> getReportReasonListV2(@Query("object") String object);

    //获取banner图片列表
    @FormUrlEncoded
    @POST("/api/app/v1/app/banner_list")
    Observable<BaseResult<List<BannerImage>>> getBannerList(
            @Field("region_id") Integer regionId);

    //获取年龄段信息
    @POST("/api/app/v1/user/age_group")
    Observable<BaseResult<AgeGroup>> getAgeGroup();


    //++++++++++++++++++++++++++++++++++++++++++++手机号辅助++++++++++++++++++++++++++++++++++++++

    //获取短信验证码
    @FormUrlEncoded
    @POST("/api/app/v1/smscode/send")
    Observable<BaseResult<Object>> getSmsCode(@Field("mobile") String mobile, @Field("token") String token, @Field("type") String type);


    //++++++++++++++++++++++++++++++++++++++++++++ 用户帐户++++++++++++++++++++++++++++++++++++++++++++++++

    //注册接口
    @FormUrlEncoded
    @POST("/api/app/v1/user/register")
    Observable<BaseResult<User>> register(@Field("client") String client, @Field("market") String market,
                                         @Field("mobile") String mobile, @Field("password") String password,
                                         @Field("smscode") String smscode, @Field("invite_code") String invite_code);
    //注册接口
    @FormUrlEncoded
    @POST("/app/v2/user/account")
    Observable<BaseResult<User>> registerV2(@Field("market") String market,
                                     @Field("mobile") String mobile, @Field("password") String password,
                                     @Field("smscode") String smscode, @Field("invite_code") String invite_code);

    //登录接口
    @FormUrlEncoded
    @POST("/api/app/v1/user/login")
    Observable<BaseResult<User>> login(@Field("mobile") String mobile, @Field("password") String password);
    //登录接口
    @FormUrlEncoded
    @POST("/app/v2/user/session")
    Observable<BaseResult<User>> loginV2(@Field("mobile") String mobile, @Field("password") String password);


    //退出登录
    @FormUrlEncoded
    @POST("/api/app/v1/user/logout")
    Observable<BaseResult> logout(@Field("token") String token);
    //退出登录
    @DELETE("/app/v2/user/session")
    Observable<BaseResult> logoutV2();

    //刷新token
    @GET("/app/v2/user/session")
    Observable<BaseResult<Token>> refreshToken(@Query("refresh_token") String refreshToken);

    // 更新用户信息
    @FormUrlEncoded
    @POST("/api/app/v1/user/update_profile")
    Observable<BaseResult> updateUserData(@Field("age_group") String age_group, @Field("region_id") Integer region_id,
                                          @Field("industry_id") Integer industry_id, @Field("nickname") String nickname,
                                          @Field("sex") String sex, @Field("skill") String skill, @Field("token") String token);
    // 更新用户信息
    @PATCH("/app/v2/user/profile")
    Observable<BaseResult> updateUserDataV2(@Body JsonObject params);

    // 忘记密码
    @FormUrlEncoded
    @POST("/api/app/v1/user/forget")
    Observable<BaseResult<User>> forgetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("smscode") String smscode);
    // 忘记密码
    @PUT("/app/v2/user/account/password")
    Observable<BaseResult> forgetPasswordV2(@Body JsonObject params);

    //修改密码
    @FormUrlEncoded
    @POST("/api/app/v1/user/edit_password")
    Observable<BaseResult<User>> editPassword(@Field("old_password") String old_password, @Field("password") String password,
                                             @Field("token") String token);
    //修改密码,返回token
    @PUT("/app/v2/user/account/password")
    Observable<BaseResult<Token>> editPasswordV2(@Body JsonObject params);

    //校验密码
    @FormUrlEncoded
    @POST("/api/app/v1/user/check_password")
    Observable<BaseResult<VerifyPasswordResult>> verifyPassword(@Field("password") String password,
                                                            @Field("token") String token);

    //校验登录是否在其他设备登录
    @FormUrlEncoded
    @POST("/api/app/v1/user/token_state")
    Observable<BaseResult<LoginState>> queryLoginState(@Field("token") String token);

    //切换城市
    @FormUrlEncoded
    @POST("/api/app/v1/user/update_selected_region")
    Observable<BaseResult> updateSelectedRegion(@Field("region_id") Integer region_id, @Field("token") String token);

    //获取个人资料
    @FormUrlEncoded
    @POST("/api/app/v1/user/my_profile")
    Observable<BaseResult<User>> getUserData(@Field("token") String token);

    //获取个人资料
    @GET("/app/v2/user/profile")
    Observable<BaseResult<User>> getUserDataV2();

    //获取当前用户所处的状态
    @GET("/app/v2/user/panel")
    Observable<BaseResult<UserPanelInfo>> getUserPanelInfo();

    //++++++++++++++++++++++++++++++++++++++++++++ 消息++++++++++++++++++++++++++++++++++++++++++++++++
    //获取消息初始化信息
    @FormUrlEncoded
    @POST("/api/app/v1/message/initialize")
    Observable<BaseResult<MessageInitInfo>> getMessageInitInfo(@Field("token") String token);

    //获取系统消息通知
    @FormUrlEncoded
    @POST("/api/app/v1/message/system_message_list")
    Observable<BaseResult<List<SystemNotificationResult>>> getSystemNotification(@Field("token") String token,
                                                                          @Field("page") int page, @Field("pagesize") int pagesize);

    //获取活动消息通知
    @FormUrlEncoded
    @POST("/api/app/v1/message/spread_message_list")
    Observable<BaseResult<List<ActivityNotificationResult>>> getActivityNotification(@Field("token") String token,
                                                                              @Field("page") int page, @Field("pagesize") int pagesize);

    //获取未读消息数
    @FormUrlEncoded
    @POST("/api/app/v1/message/unread_stats")
    Observable<BaseResult<UnReadNotificationCount>> getUnReadNotificationCount(@Field("token") String token);

    //获取push消息设置
    @FormUrlEncoded
    @POST("/api/app/v1/message/get_push_settings")
    Observable<BaseResult<PushSetting>> getPushSettings(@Field("token") String token);

    //设置push消息设置
    @FormUrlEncoded
    @POST("/api/app/v1/message/update_push_settings")
    Observable<BaseResult> setPushSettings(@Field("system") Integer system,
                                          @Field("spread") Integer spread,
                                          @Field("im") Integer im,
                                          @Field("token") String token);

    //++++++++++++++++++++++++++++++++++++++++++++ IM++++++++++++++++++++++++++++++++++++++++++++++++

    //获得accid
    @FormUrlEncoded
    @POST("/api/app/v1/im/get_accid")
    Observable<BaseResult<NIMToken>> getUserAccid(@Field("user_id") int user_id);
    //获取accid
    @GET("/app/v2/im/accid")
    Observable<BaseResult<NIMToken>> getUserAccidV2(@Query("user_id") Integer userId, @Query("uuid") String uuid);

    //获取云信Token
    @FormUrlEncoded
    @POST("/api/app/v1/im/get_token")
    Observable<BaseResult<NIMToken>> getNIMToken(@Field("token") String token);

    //获取用户签名
    @FormUrlEncoded
    @POST("/api/app/v1/im/get_usersig")
    Observable<BaseResult<UserSig>> getUserSig(@Field("token") String token);

    //获取客服列表
    @POST("/api/app/v1/im/kefu_list")
    Observable<BaseResult<List<CustomerService>>> getCustomerServiceList();

    //打开客服会话
    @FormUrlEncoded
    @POST("/api/app/v1/im/open_kefu_chat")
    Observable<BaseResult> openKefuChat(@Field("token") String token, @Field("accid") String accid);

    //提交IM界面的短信通知
    @FormUrlEncoded
    @POST("/api/app/v1/im/send_sms_notice")
    Observable<BaseResult> sendSmsNotification(@Field("token") String token, @Field("to_accid") String to_accid);

    // IM界面查询短信通知状态
    @FormUrlEncoded
    @POST("/api/app/v1/im/sms_notice_status")
    Observable<BaseResult<SmsNotificationState>> querySmsState(@Field("token") String token, @Field("to_accid") String to_accid);

    //++++++++++++++++++++++++++++++++++++++++++++ 用户资料++++++++++++++++++++++++++++++++++++++++++++++++
    //获取店铺详情
    @FormUrlEncoded
    @POST("/api/app/v1/shop/details")
    Observable<BaseResult<ShopDetail>> getShopDetails(@Field("shop_id") int shop_id, @Field("uuid") String uuid,
                                                      @Field("token") String token);
    //获得用户主页信息
    @GET("/app/v2/shop")
    Observable<BaseResult<UserInfoPageInfo>> getUserPageInfo(@Query("shop_id") Integer shop_id,
                                                      @Query("uuid") String uuid);

    //获取用户评论星级信息
    @GET("/app/v2/shop/rate/score")
    Observable<BaseResult<UserInfoRateStats>> getUserRateStats(@Query("shop_id") int shop_id);

    //获取用户评论列表
    @GET("/app/v2/shop/rate/list")
    Observable<BaseResult<UserInfoCommentList>> getUserCommentList(@Query("shop_id") int shop_id,
                                                            @Query("page") int page, @Query("pagesize") int pagesize);
    /**
     * Same GET and query parameters as getUserCommentList, but the JSON is parsed into
     * UserInfoCommentsTmp. Retrofit's converter takes the target class from the declared return
     * type, so one response can fill either model. For example, shop_id 5, page 1 and pagesize 20
     * give /app/v2/shop/rate/list?shop_id=5&page=1&pagesize=20 for both methods. All three
     * parameters are primitive ints, so they are always sent.
     */
    @GET("/app/v2/shop/rate/list")
    Observable<BaseResult<UserInfoCommentsTmp>> getUserInfoCommentTmp(@Query("shop_id") int shop_id, @Query("page") int page, @Query("pagesize") int pagesize);

    //获取用户信息，不一定是自己的店铺
    @GET("/app/v2/shop/seller")
    Observable<BaseResult<UserInfoUserData>> getShopUserData(@Query("seller_id") int seller_id);

    //收藏/取关店铺
    @FormUrlEncoded
    @POST("/api/app/v1/shop/follow")
    Observable<BaseResult<FavoriteResult>> followShop(@Field("shop_id") int shop_id, @Field("token") String token);
    //收藏商铺
    @FormUrlEncoded
    @POST("/app/v2/user/favorite/shop")
    Observable<BaseResult> favoriteShop(@Field("shop_id") int shop_id);

    //取消收藏商铺
    @DELETE("/app/v2/user/favorite/shop")
    Observable<BaseResult> cancelFavoriteShop(@Query("shop_id") int shop_id);

    //给评论ｄｉｓｓ
    @DELETE("/app/v2/rate/vote")
    Observable<BaseResult> dissVoteComment(@Query("rate_id") int rate_id);

    //给评论点赞
    @FormUrlEncoded
    @POST("/app/v2/rate/vote")
    Observable<BaseResult> voteComment(@Field("rate_id") int rate_id);

    //获取店铺服务列表
    @GET("/app/v2/shop/service/list")
    Observable<BaseResult<BaseMultiPageResult<Service>>> getShopServiceList(@Query("shop_id") int Shop_id, @Query("page") int page, @Query("pagesize") int pagesize);

    //搜索店铺
    @FormUrlEncoded
    @POST("/api/app/v1/shop/search")
    Observable<BaseResult<List<Shop>>> searchUser(@Field("region_id") Integer region_id,
                                                  @Field("industry_id") Integer industry_id,
                                                  @Field("keywords") String keywords,
                                                  @Field("page") Integer page,
                                                  @Field("pagesize") Integer pagesize,
                                                  @Field("token") String token);

    //搜索店铺
    @GET("/app/v2/shop/list")
    Observable<BaseResult<BaseMultiPageResult<Shop>>> searchUserV2(@Query("keywords") String keywords, @Query("page") int page, @Query("pagesize") int pagesize);

    //++++++++++++++++++++++++++++++++++++++++++++ 评论++++++++++++++++++++++++++++++++++++++++++++++++
    //获得服务评论列表
    @FormUrlEncoded
    @POST("/api/app/v1/service/rate_list")
    Observable<BaseResult<List<Comment>>> getCommentList(@Field("page") int page,
                                                  @Field("pagesize") int pagesize,
                                                  @Field("service_id") Integer service_id,
                                                  @Field("token") String token);

    //给评论点赞
    @FormUrlEncoded
    @POST("/api/app/v1/service/rate_vote")
    Observable<BaseResult<CommentLikeResult>> likeComment(@Field("rate_id") int rate_id, @Field("token") String token);


    //获取商铺买家评论列表
    @FormUrlEncoded
    @POST("/api/app/v1/shop/rate_list")
    Observable<BaseResult<List<Comment>>> getShopRateList(@Field("token") String token,
                                                   @Field("shop_id") int shop_id,
                                                   @Field("page") int page,
                                                   @Field("pagesize") int pagesize);

    //获取买家卖家评论列表
    @FormUrlEncoded
    @POST("/api/app/v1/user/rate_list")
    Observable<BaseResult<List<Comment>>> getBuyerRateList(@Field("token") String token, @Field("user_id") int user_id,
                                                    @Field("page") int page, @Field("pagesize") int pagesize);

    //获取买家评论
    @GET("/app/v2/space/user/rate")
    Observable<BaseResult<BaseMultiPageResult<Comment>>> getBuyerInfoComment(@Query("user_id") int user_id, @Query("page") int page, @Query("pagesize") int pagesize);


    //++++++++++++++++++++++++++++++++++++++++++++ 服务监控++++++++++++++++++++++++++++++++++++++++++++++++

    //发布新服务
    @FormUrlEncoded
    @POST("/api/app/v1/service/publish")
    Observable<BaseResult> publishService(@Field("channel") String channel, @Field("content") String content,
                                         @Field("image_content") String image_content, @Field("gallery") String gallery,
                                         @Field("price") double price, @Field("region_id") Integer region_id,
                                         @Field("slogan") String slogan, @Field("thumb") String thumb,
                                         @Field("title") String title, @Field("industry_id") int industry_id,
                                         @Field("token") String token, @Field("video_id") String video_id,
                                         @Field("video_thumb") String video_thumb, @Field("honor_list") String honorList);
    //发布新服务
    @FormUrlEncoded
    @POST("/app/v2/seller/service")
    Observable<BaseResult> publishServiceV2(@Field("channel") String channel, @Field("content") String content,
                                     @Field("image_content") String image_content, @Field("gallery") String gallery,
                                     @Field("price") double price, @Field("region_id") Integer region_id,
                                     @Field("slogan") String slogan, @Field("thumb") String thumb,
                                     @Field("title") String title, @Field("industry_id") int industry_id,
                                     @Field("video_id") String video_id,
                                     @Field("video_thumb") String video_thumb);

    //更新服务
    @FormUrlEncoded
    @POST("/api/app/v1/service/update")
    Observable<BaseResult<ServiceUpshelfableWrapper>> updateService(@Field("channel") String channel, @Field("content") String content,
                                         @Field("image_content") String image_content, @Field("gallery") String gallery,
                                         @Field("price") double price, @Field("region_id") Integer region_id,
                                         @Field("service_id") int service_id, @Field("slogan") String slogan, @Field("thumb") String thumb,
                                         @Field("title") String title, @Field("industry_id") int industry_id,
                                         @Field("token") String token, @Field("video_id") String video_id,
                                         @Field("video_thumb") String video_thumb, @Field("honor_list") String honorList);
    //更新服务
    @PUT("/app/v2/seller/service")
    Observable<BaseResult<ServiceUpshelfableWrapper>> updateService2(@Body JsonObject params);

    //更新服务
    @FormUrlEncoded
    @POST("/api/app/v1/service/update")
    Observable<BaseResult> updateService(@Field("channel") String channel, @Field("content") String content,
                                         @Field("gallery") String gallery, @Field("price") double price,
                                         @Field("region_id") int region_id, @Field("service_id") int service_id,
                                         @Field("slogan") String slogan, @Field("thumb") String thumb,
                                         @Field("title") String title, @Field("token") String token, @Field("unit_id") int unit_id);

    //获取我发布的某个服务的信息
    @FormUrlEncoded
    @POST("/api/app/v1/service/my_service_info")
    Observable<BaseResult<MyServiceInfo>> getMyServiceInfo(@Field("token") String token, @Field("service_id") int service_id);

    //获取我发布的某个服务的信息
    @GET("/app/v2/seller/service")
    Observable<BaseResult<MyServiceInfo>> getMyServiceInfoV2(@Query("service_id") int service_id);

    //获取我发布的服务列表
    @FormUrlEncoded
    @POST("/api/app/v1/service/my_service_list")
    Observable<BaseResult<List<Service>>> getMyServices(@Field("page") int page, @Field("pagesize") int pagesize,
                                                 @Field("state") String state, @Field("token") String token);


    //更新我的服务状态
    @FormUrlEncoded
    @POST("/api/app/v1/service/update_state")
    Observable<BaseResult> updateServiceState(@Field("service_id") int service_id, @Field("state") String state,
                                             @Field("token") String token);

    //更新我的服务状态
    @PUT("/app/v2/seller/service/state")
    Observable<BaseResult> updateServiceStateV2(@Body JsonObject params);

    //获取服务信息
    @FormUrlEncoded
    @POST("/api/app/v1/service/details")
    Observable<BaseResult<Service>> getServiceInfo(@Field("service_id") int service_id,
                                            @Field("uuid") String uuid,
                                            @Field("token") String token);

    //获取服务详情
    @GET("/app/v2/service")
    Observable<BaseResult<Service>> getSeviceDetailV2(@Query("service_id") Integer service_id, @Query("uuid") String uuid);

    //获取服务列表
    @FormUrlEncoded
    @POST("/api/app/v1/service/list")
    Observable<BaseResult<List<Service>>> getServiceList(@Field("region_id") Integer region_id,
                                                        @Field("industry_id") Integer industry_id,
                                                        @Field("keywords") String keywords,
                                                        @Field("page") int page,
                                                        @Field("pagesize") int pagesize,
                                                        @Field("token") String token,
                                                        @Field("order") String order,
                                                        @Field("channel") String channel,
                                                        @Field("recommend") Integer recommend);

    //获取服务列表
    @GET("/app/v2/service/list")
    Observable<BaseResult<BaseMultiPageResult<Service>>> getServiceListV2(
                                                                   @Query("region_id") Integer region_id,
                                                                   @Query("industry_id") Integer industry_id,
                                                                   @Query("keywords") String keywords,
                                                                   @Query("page") int page,
                                                                   @Query("pagesize") int pagesize,
                                                                   @Query("order") String order,
                                                                   @Query("channel") String channel,
                                                                   @Query("recommend") Integer recommend);

    //发布服务填写手续费
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/trade_info")
    Observable<BaseResult<ServiceRate>> getServiceRate(@Field("String") String String);
    //发布服务时手续费
    @GET("/app/v2/seller/service/trade_charge")
    Observable<BaseResult<ServiceRate>> getServiceRateV2(@Query("industry_id") int industry_id);

    //获取所有服务单位
    @POST("/api/app/v1/service/unit_list")
    Observable<BaseResult<List<PriceUnit>>> getPriceUnitList();

    //获取当前用户有权限发服务的所有一级分类
    @FormUrlEncoded
    @POST("/api/app/v1/service/sub_industry_list")
    Observable<BaseResult<List<Industry>>> getPublishServiceIndustry(@Field("token") String token);
    //获取当前用户有权限发服务的所有一级分类
    @GET("/app/v2/seller/service/industry")
    Observable<BaseResult<BaseMultiPageResult<Industry>>> getPublishServiceIndustryList();

    //获取服务分享信息
    @FormUrlEncoded
    @POST("/api/app/v1/service/share")
    Observable<BaseResult<ShareArgs>> getServiceShareArgs(@Field("service_id") int service_id);

    //获取方案详情
    @FormUrlEncoded
    @POST("/api/app/v1/solution/details")
    Observable<BaseResult<Solution>> getSolutionDetails(@Field("solution_id") int solution_id);

    //获取方案分类信息
    @FormUrlEncoded
    @POST("/api/app/v1/solution/category")
    Observable<BaseResult<SolutionInfo>> getSoutionInfo(@Field("recommend") int recommend,
                                                             @Field("region_id") int region_id);

    //++++++++++++++++++++++++++++++++++++++++++++ 订单++++++++++++++++++++++++++++++++++++++++++++++++
    //获取自己买了点东西
    @FormUrlEncoded
    @POST("/api/app/v1/order/bought_list")
    Observable<BaseResult<List<Order>>> getBoughtList(@Field("order_type") String order_type, @Field("page") Integer page,
                                                     @Field("pagesize") Integer pagesize, @Field("state") String state,
                                                     @Field("token") String token);

    //获取自己卖了点东西
    @FormUrlEncoded
    @POST("/api/app/v1/order/sold_list")
    Observable<BaseResult<List<Order>>> getSoldList(@Field("order_type") String order_type, @Field("page") Integer page,
                                                   @Field("pagesize") Integer pagesize, @Field("state") String state,
                                                   @Field("token") String token);

    //获取支付方式列表
    @FormUrlEncoded
    @POST("/api/app/v1/app/payment_list")
    Observable<BaseResult<List<Payment>>> getPaymentList(@Field("type") String type);

    //买家撤销退款
    @FormUrlEncoded
    @POST("/api/app/v1/refund/cancel")
    Observable<BaseResult> refundBuyerHandle(@Field("refund_no") long refund_no,
                                            @Field("token") String token);

    //获取确认订单接口（创建订单请求）
    @FormUrlEncoded
    @POST("/api/app/v1/order/checkout")
    Observable<BaseResult<PayResult>> checkoutOrder(@Field("client") String client, @Field("contact") String contact,
                                                     @Field("goods_id") Integer goods_id, @Field("contact_phone") String contact_phone,
                                                     @Field("note") String note, @Field("order_num") Integer order_num,
                                                     @Field("order_type") String order_type, @Field("service_id") Integer service_id,
                                                     @Field("token") String token);
    //获取用户资料
    @FormUrlEncoded
    @POST("/api/app/v1/user/details")
    Observable<BaseResult<BuyerInfo>> getBuyerInfo(@Field("token") String token,
                                              @Field("user_id") Integer user_id,
                                              @Field("String") String location_code);
    //获取买家信息
    @GET("/app/v2/space/user")
    Observable<BaseResult<BuyerInfo>> getBuyerInfoV2(@Query("user_id") Integer user_id, @Query("uuid") String uuid);


    //支付订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/pay")
    Observable<BaseResult<PayResult>> pay(@Field("order_no") Long order_no,
                                         @Field("payment_code") String payment_code,
                                         @Field("token") String token);

    //买家取消订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/cancel_by_buyer")
    Observable<BaseResult> shutDownOrderByBuyer(@Field("order_no") long order_no,
                                               @Field("reason") String reason,
                                               @Field("token") String token,
                                               @Field("note") String note);

    //卖家取消订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/cancel_by_seller")
    Observable<BaseResult<Object>> shutDownOrder(@Field("order_no") long order_no,
                                                @Field("reason") String reason,
                                                @Field("token") String token,
                                                @Field("note") String note);
    //拒绝订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/refuse_by_seller")
    Observable<BaseResult<Object>> refuseOrder(@Field("order_no") long order_no,
                                              @Field("reason") String reason,
                                              @Field("token") String token,
                                              @Field("note") String note);

    //获取订单信息
    @FormUrlEncoded
    @POST("/api/app/v1/order/details")
    Observable<BaseResult<Order>> getOrderDetail(@Field("order_no") long order_no,
                                              @Field("token") String token);

    //获取订单评价详情
    @FormUrlEncoded
    @POST("/api/app/v1/order/rate_details")
    Observable<BaseResult<OrderComment>> getOrderComment(@Field("token") String token,
                                                         @Field("order_no") long order_no);

    //卖家评价买家
    @FormUrlEncoded
    @POST("/api/app/v1/order/rate")
    Observable<BaseResult<Object>> rateBuyer(@Field("comment") String comment,
                                        @Field("score") Integer score,
                                        @Field("order_no") Long order_no,
                                        @Field("token") String token);

    //买家对订单进行评价
    @FormUrlEncoded
    @POST("/api/app/v1/order/rate")
    Observable<BaseResult<Object>> rateOrder(@Field("anonymous") Integer anonymous, @Field("comment") String comment, @Field("consistency") Integer consistency,
                                       @Field("efficiency") Integer efficiency, @Field("order_no") Long order_no, @Field("token") String token, @Field("photo_list") String photo_list);

    //接单
    @FormUrlEncoded
    @POST("/api/app/v1/order/receive")
    Observable<BaseResult<Object>> receiceOrder(@Field("order_no") long order_no,
                                               @Field("token") String token);

    //完成订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/deliver")
    Observable<BaseResult<Object>> finishOrder(@Field("order_no") long order_no,
                                              @Field("token") String token);

    //确认订单
    @FormUrlEncoded
    @POST("/api/app/v1/order/confirm")
    Observable<BaseResult<Object>> confirmOrder(@Field("order_no") long order_no,
                                               @Field("smscode") String smscode,
                                               @Field("token") String token);

    //++++++++++++++++++++++++++++++++++++++++++++ 方案收藏++++++++++++++++++++++++++++++++++++++++++++++++
    //收藏服务
    @FormUrlEncoded
    @POST("/api/app/v1/service/favorite_add")
    Observable<BaseResult<FavoriteResult>> favorite(@Field("service_id") Integer service_id, @Field("token") String token);

    //获取收藏列表
    @FormUrlEncoded
    @POST("/api/app/v1/user/favorite_list")
    Observable<BaseResult<List<FavoriteItem>>> getFavoriteList(@Field("favorite_type") String favorite_type,
                                                               @Field("page") int page,
                                                               @Field("pagesize") int pagesize,
                                                               @Field("token") String token);

    //获取收藏的服务
    @GET("/app/v2/user/favorite/service")
    Observable<BaseResult<BaseMultiPageResult<FavoriteItem>>> getFavoriteService(@Query("page") int page, @Query("pagesize") int pagesize);

    //获取收藏的店铺
    @GET("/app/v2/user/favorite/shop")
    Observable<BaseResult<BaseMultiPageResult<FavoriteItem>>> getFavoriteShop(@Query("page") int page, @Query("pagesize") int pagesize);

    //获取浏览历史
    @GET("/app/v2/user/view/history")
    Observable<BaseResult<BaseMultiPageResult<Service>>> getBrowseHistory(@Query("type") String type, @Query("page") int page, @Query("pagesize") int pagesize);

    //删除历史记录
    @DELETE("/app/v2/user/view/history")
    Observable<BaseResult> deleteBrowseHistory(@Query("service_id") String serviceId);

    //++++++++++++++++++++++++++++++++++++++++++++ 账户++++++++++++++++++++++++++++++++++++++++++++++++
    //获取账户详情
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/details")
    Observable<BaseResult<AccountDetail>> getMyAccount(@Field("token") String token);

    //获取提现方式
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/withdraw_payment_list")
    Observable<BaseResult<List<Payment>>> getWithdrawPayment(@Field("token") String token);
    //获取提现账户
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/card_details")
    Observable<BaseResult<WithdrawCard>> getWithdrawAccount(@Field("token") String token,
                                                             @Field("card_type") String card_type);

    //提现绑定账户
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/update_cards")
    Observable<BaseResult> bindWithdrawAccount(@Field("account") String account,
                                              @Field("truename") String truename,
                                              @Field("card_type") String card_type,
                                              @Field("token") String token);

    //申请提现
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/apply_withdraw")
    Observable<BaseResult<WithdrawResult>> applyWithdraw(@Field("amount") double amount,
                                                          @Field("payment_code") String payment_code,
                                                          @Field("token") String token,
                                                          @Field("smscode") String smscode);

    //获取申请提现界面信息
    @GET("/app/v2/user/wallet/withdraw")
    Observable<BaseResult<WithdrawPageInfo>> getWithdrawPageInfo();

    //获取提现记录
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/withdraw_list")
    Observable<BaseResult<List<WithdrawRecord>>> getWithdrawRecords(@Field("page") int page,
                                                             @Field("pagesize") int pagesize,
                                                             @Field("token") String token);
    //获取保证金
    @GET("/app/v2/seller/deposit")
    Observable<BaseResult<Deposit>> getDeposit();

    //支付保证金接口
    @FormUrlEncoded
    @POST("/app/v2/seller/deposit/inject")
    Observable<BaseResult<DepositPayResult>> getDepositPayParas(@Field("amount") int amount, @Field("payment_code") String paymentCode);

    //支付方式列表
    @GET("/app/v2/seller/deposit/payment_list")
    Observable<BaseResult<List<WithdrawPayment>>> getDepositSendBackPayment();

    //退回保证金
    @FormUrlEncoded
    @POST("/app/v2/seller/deposit/extract")
    Observable<BaseResult> sendBackDeposit(@Field("payment_code") String paymentCode, @Field("smscode") String smsCode);

    //校验退还保证金
    @GET("/app/v2/seller/deposit/extract/check")
    Observable<BaseResult> checkDepositSendBack(@Query("payment_code") String paymentCode);

    //获取保证金记录
    @GET("/app/v2/seller/deposit/journal")
    Observable<BaseResult<BaseMultiPageResult<DepositRecord>>> getDepositRecordList(@Query("page") int page,
                                                                     @Query("pagesize") int pazesize);

    //获取账户账单
    @FormUrlEncoded
    @POST("/api/app/v1/wallet/journal_list")
    Observable<BaseResult<List<BillJournal>>> getMyBill(@Field("page") int page,
                                               @Field("pagesize") int pagesize,
                                               @Field("token") String token);
    //++++++++++++++++++++++++++++++++++++++++++++ 店铺++++++++++++++++++++++++++++++++++++++++++++++++
    //更新店铺介绍
    @FormUrlEncoded
    @POST("/api/app/v1/shop/update_shop_intro")
    Observable<BaseResult> updateShopIntro(@Field("intro") String intro, @Field("token") String token);
    //获取店铺基本信息
    @GET("/app/v2/seller/settings/index")
    Observable<BaseResult<ShopSettingInfo>> getShopSettingInfo();


    //获取店铺联系方式信息
    @FormUrlEncoded
    @POST("/api/app/v1/shop/get_telephone_settings")
    Observable<BaseResult<ShopPhoneInfo>> getShopPhoneInfo(@Field("token") String token);

    //获取当前店铺star，title，联系方式
    @FormUrlEncoded
    @POST("/api/app/v1/shop/my_shop_details")
    Observable<BaseResult<MyShop>> getMyShopDetails(@Field("token") String token);

    //获取我的店铺统计信息
    @FormUrlEncoded
    @POST("/api/app/v1/shop/my_shop_stats")
    Observable<BaseResult<PublishServiceInfo>> getMyShopInfo(@Field("token") String token);

    //获取我的店铺统计信息
    @GET("/app/v2/seller/stats")
    Observable<BaseResult<ShopStats>> getMyShopInfoV2();

    //更新店铺电话等信息
    @FormUrlEncoded
    @POST("/api/app/v1/shop/update_telephone_settings")
    Observable<BaseResult> setShopPhoneInfo(@Field("token") String token, @Field("display") Integer display, @Field("telephone") String telephone);

    //获取店铺介绍
    @GET("/app/v2/seller/settings/intro")
    Observable<BaseResult<Shop>> getShopIntro();

    //更新店铺相册
    @FormUrlEncoded
    @POST("/api/app/v1/shop/update_shop_gallery")
    Observable<BaseResult> updateShopGallery(@Field("token") String token, @Field("settings") String settings);

    //获取店铺相册
    @GET("/app/v2/seller/settings/gallery")
    Observable<BaseResult<Shop>> getShopShowPictures();

    //更新店铺相册
    @PUT("/app/v2/seller/settings/gallery")
    Observable<BaseResult> putShopShowPicture(@Body JsonObject params);

    //更换店铺背景图片
    @PUT("/app/v2/seller/settings/banner")
    Observable<BaseResult> changeUserInfoBg(@Body JsonObject params);

    //获取拥有权限的所有一级分类
    @GET("/app/v2/user/verify/shop_industry_list")
    Observable<BaseResult<BaseMultiPageResult<Industry>>> getVerifyIndustryList();


    //获取店铺的认证状态
    @FormUrlEncoded
    @POST("/api/app/v1/shop/verify_state")
    Observable<BaseResult<VerifyStateResult>> queryVerifyState(@Field("token") String token);

    //获取一级分类的认证实力
    @FormUrlEncoded
    @POST("/api/app/v1/shop/verify_info")
    Observable<BaseResult<AbilityVerifyInfo>> getVerifyInfo(@Field("token") String token);
    //获取一级分类的认证实力
    @GET("/app/v2/user/verify/shop")
    Observable<BaseResult<AbilityVerifyInfo>> getVerifyInfoV2(@Query("industry_id") int industry_id);

    //申请服务相关认证
    @FormUrlEncoded
    @POST("/api/app/v1/shop/verify")
    Observable<BaseResult> shopApplyVerify(@Field("area") String area, @Field("region_id") int region_id,
                                          @Field("company") String company, @Field("industry_id") int industry_id,
                                          @Field("position") String position, @Field("skill") String skill,
                                          @Field("token") String token, @Field("work_year") int work_year,
                                          @Field("business_card") String business_card, @Field("contact_list") String contact_list,
                                          @Field("proof_list") String proof_list, @Field("cert_list") String cert_list,
                                          @Field("third_party") String third_party,
                                          @Field("resume_list") String resume_list);
    //申请服务相关认证
    @FormUrlEncoded
    @POST("/app/v2/user/verify/shop")
    Observable<BaseResult> shopApplyVerifyV2(@Field("company") String company, @Field("industry_id") int industry_id,
                                      @Field("skill") String skill, @Field("work_year") int work_year,
                                      @Field("proof_list") String proof_list, @Field("cert_list") String cert_list,
                                      @Field("resume_list") String resume_list);

    //提交认证附件
    @FormUrlEncoded
    @POST("/api/app/v1/shop/commit_verify_attach")
    Observable<BaseResult> commitVerifySkillAttach(@Field("proof_list") String proof_list,
                                            @Field("token") String token);

    //更换店铺名
    @FormUrlEncoded
    @POST("/api/app/v1/shop/transfer_shopname")
    Observable<BaseResult<TransformShopnameResult>> transformShopname(@Field("token") String token, @Field("name_type") String name_type);


    //++++++++++++++++++++++++++++++++++++++++++++ 认证++++++++++++++++++++++++++++++++++++++++++++++++
    //获取认证状态信息
    @FormUrlEncoded
    @POST("/api/app/v1/verify/item_list")
    Observable<BaseResult<List<VerifyItem>>> getVerifyList(@Field("token") String token);
    //获取认证状态信息
    @GET("/app/v2/user/verify/list")
    Observable<BaseResult<List<VerifyItem>>> getVerifyListV2();
    //删除微博认证
    @DELETE("/app/v2/user/verify/weibo")
    Observable<BaseResult> deleteVerifyWeiboInfo();

    //微博认证
    @FormUrlEncoded
    @POST("/app/v2/user/verify/weibo")
    Observable<BaseResult<VerifyItem>> verifyWeibo(@Field("weibo_user_id") String weiboUserId,
                                                   @Field("weibo_access_token") String weiboAccessToken,
                                                   @Field("weibo_refresh_token") String weiboRefreshToken,
                                                   @Field("weibo_refresh_expire_time") String weiboRefreshExpireTime);

    //获取企业认证信息
    @GET("/app/v2/user/verify/company")
    Observable<BaseResult<VerifyCompanyInfo>> getVerifyCompanyInfo();

    //企业认证
    @FormUrlEncoded
    @POST("/app/v2/user/verify/company")
    Observable<BaseResult> verifyCompany(@Field("company") String company,
                                         @Field("certificate") String certificate,
                                         @Field("authorization") String authorization,
                                         @Field("certificate_expire_type") String certificateExpireType,
                                         @Field("certificate_expire_at") Long certificateExpireAt);

    //发送企业授权书
    @GET("/app/v2/user/verify/company_authorization")
    Observable<BaseResult> sendCompanyAuthorization();

    //芝麻认证初始化，获取需要跳转的地址
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_certify_initialize")
    Observable<BaseResult<VerifyZhimaUrl>> zhimaCertifyInit(@Field("token") String token);

    //获取认证状态参数
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_certify_get")
    Observable<BaseResult<ZhimaVerfiedResult>> getZhimaVerifiedState(@Field("token") String token,
                                                              @Field("mobile") String mobile);
    //芝麻分初始化
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_score_initialize")
    Observable<BaseResult<VerifyZhimaUrl>> zhimaScoreInit(@Field("token") String token);

    //获取芝麻分接口
    @FormUrlEncoded
    @POST("/api/app/v1/verify/zhima_score_get")
    Observable<BaseResult<ZhimaxinyongScoreResult>> getZhimaScore(@Field("token") String token,
                                                           @Field("shop_id") Integer shop_id);

    //++++++++++++++++++++++++++++++++++++++++++++ 反馈++++++++++++++++++++++++++++++++++++++++++++++++
    //举报通用接口
    @FormUrlEncoded
    @POST("/api/app/v1/feedback/complain")
    Observable<BaseResult> reportServiceOrShop(@Field("token") String token,
                                              @Field("complain_type") String complain_type,
                                              @Field("object_id") int object_id, @Field("reason_code") String reason_code,
                                              @Field("description") String description,
                                              @Field("attach_list") String attach_list);
    //举报店铺
    @FormUrlEncoded
    @POST("/app/v2/app/complain/shop")
    Observable<BaseResult> reportShop(@Field("shop_id") int shopId, @Field("reason_code") String reason_code,
                                              @Field("description") String description,
                                              @Field("attach_list") String attach_list);

    //举报服务
    @FormUrlEncoded
    @POST("/app/v2/app/complain/service")
    Observable<BaseResult> reportService(@Field("service_id") int service_id, @Field("reason_code") String reason_code,
                                  @Field("description") String description,
                                  @Field("attach_list") String attach_list);

    //举报咨询
    @FormUrlEncoded
    @POST("/app/v2/app/complain/news")
    Observable<BaseResult> reportInformation(@Field("news_id") int news_id, @Field("reason_code") String reason_code);

    //++++++++++++++++++++++++++++++++++++++++++++ 资讯++++++++++++++++++++++++++++++++++++++++++++++++
    //获取资讯首页
    @GET("/app/v2/news/index")
    Observable<BaseResult<InformationIndexInfo>> getInformationIndex(@Query("pagesize") int pagesize);

    //获取资讯列表
    @GET("/app/v2/news/list")
    Observable<BaseResult<BaseMultiPageResult<FenjieInformation>>> getInformationList(@Query("category_id") int categoryId,
                                                                                 @Query("page") int page,
                                                                                 @Query("pagesize") int pagesize);

    //搜索资讯
    @GET("/app/v2/news/search")
    Observable<BaseResult<BaseMultiPageResult<FenjieInformation>>> searchInformationList(@Query("keywords") String keywords,
                                                                                    @Query("page") int page,
                                                                                    @Query("pagesize") int pagesize);

    //++++++++++++++++++++++++++++++++++++++++++++ 推广与分享++++++++++++++++++++++++++++++++++++++++++++++++
    //获取用户邀请信息
    @FormUrlEncoded
    @POST("/api/app/v1/user/invite_info")
    Observable<BaseResult<InviteInfo>> getUserInviteInfo(@Field("token") String token);

    //获取邀请信息列表
    @FormUrlEncoded
    @POST("/api/app/v1/user/invite_list")
    Observable<BaseResult<InviteRecordResult>> getInviteRecordList(@Field("token") String token);

    //获取邀请佣金
    @FormUrlEncoded
    @POST("/api/app/v1/user/invite_settlement_list")
    Observable<BaseResult<AwardRecordResult>> getAwardRecordList(@Field("token") String token);

    //获取分享信息
    @FormUrlEncoded
    @POST("/api/app/v1/shop/share")
    Observable<BaseResult<ShareArgs>> getShopShareArgs(@Field("shop_id") int shop_id);


    //++++++++++++++++++++++++++++++++++++++++++++ 获取阿里云vodtoken++++++++++++++++++++++++++++++++++++++++++++++++
    @FormUrlEncoded
    @POST("/api/app/v1/upload/vod_upload_initialize")
    Observable<BaseResult<AliVideoInfo>> getVodUploadInitializeInfo(@Field("token") String token,@Field("title") String title,@Field("filename") String file);

    //++++++++++++++++++++++++++++++++++++++++++++ 发送建议++++++++++++++++++++++++++++++++++++++++++++++++
    @FormUrlEncoded
    @POST("/api/app/v1/feedback/app")
    Observable<BaseResult<Object>> feedback(@Field("client") String client, @Field("contact") String contact,
                                           @Field("note") String note, @Field("token") String token);

    //提交城市反馈
    @FormUrlEncoded
    @POST("/api/app/v1/feedback/city")
    Observable<BaseResult> feedbackCity(@Field("city") String city, @Field("industry") String industry, @Field("token") String token);

    //++++++++++++++++++++++++++++++++++++++++++++ 获取支付结果++++++++++++++++++++++++++++++++++++++++++++++++
    //获取支付结果
    @FormUrlEncoded
    @POST("/api/app/v1/order/pay_result")
    Observable<BaseResult<PaymentResult>> queryPayResult(@Field("token") String token,
                                                         @Field("order_no") long order_no,
                                                         @Field("payment_code") String payment_code);
    //获取支付结果
    @GET("/app/v2/app/payment/pay_result")
    Observable<BaseResult<PaymentResult>> queryPayResultV2(@Query("order_type") String order_type,
                                                    @Query("order_no") Long order_no,
                                                    @Query("trade_no") Long trade_no,
                                                    @Query("payment_code") String payment_code);

    //获取退款编号
    @FormUrlEncoded
    @POST("/api/app/v1/order/create_refund_no")
    Observable<BaseResult<RefundNumber>> createRefundNumber(@Field("order_no") long order_no, @Field("token") String token);

    //卖家同意退款
    @FormUrlEncoded
    @POST("/api/app/v1/refund/agree")
    Observable<BaseResult> agreeRefund(@Field("refund_no") long refund_no,
                                      @Field("token") String token);

    //卖家拒绝退款
    @FormUrlEncoded
    @POST("/api/app/v1/refund/disagree")
    Observable<BaseResult> disagreeRefund(@Field("message") String message,
                                         @Field("reason") String reason,
                                         @Field("refund_no") long refund_no,
                                         @Field("token") String token);

    //申请退款
    @FormUrlEncoded
    @POST("/api/app/v1/refund/apply")
    Observable<BaseResult<RefundNoWrapper>> commitRefund(@Field("refund_amount") double refund_amount,
                                                      @Field("message") String message,
                                                      @Field("proof_list") String proof_list,
                                                      @Field("reason") String reason,
                                                      @Field("order_no") long order_no,
                                                      @Field("token") String token);

    //编辑申请退款
    @FormUrlEncoded
    @POST("/api/app/v1/refund/edit")
    Observable<BaseResult> editRefund(@Field("refund_amount") Double refund_amount,
                                      @Field("message") String message,
                                      @Field("proof_list") String proof_list,
                                      @Field("reason") String reason,
                                      @Field("refund_no") long refund_no,
                                      @Field("token") String token);

    //提交退款证明
    @FormUrlEncoded
    @POST("/api/app/v1/refund/commit_proof")
    Observable<BaseResult> commitProofs(@Field("message") String message,
                                       @Field("proof_list") String proof_list,
                                       @Field("refund_no") long refund_no,
                                       @Field("token") String token);

    //查看退款详情
    @FormUrlEncoded
    @POST("/api/app/v1/refund/details")
    Observable<BaseResult<RefundDetail>> getRefundDetail(@Field("refund_no") long refund_no,
                                                          @Field("token") String token);

    //申请介入
    @FormUrlEncoded
    @POST("/api/app/v1/refund/apply_intervene")
    Observable<BaseResult> applyIntervene(@Field("message") String message,
                                         @Field("proof_list") String proof_list,
                                         @Field("reason") String reason,
                                         @Field("refund_no") long refund_no,
                                         @Field("token") String token);

    //修改退款金额
    @FormUrlEncoded
    @POST("/api/app/v1/refund/change_amount")
    Observable<BaseResult> changeRefundAmount(@Field("refund_amount") double refund_amount,
                                             @Field("refund_no") long refund_no,
                                             @Field("token") String token);

    //改价
    @FormUrlEncoded
    @POST("/api/app/v1/order/change_amount")
    Observable<BaseResult<Object>> changePrice(@Field("amount") Double amount,
                                              @Field("order_no") long orderNo,
                                              @Field("note") String note,
                                              @Field("token") String token);

    //刷新服务
    @FormUrlEncoded
    @POST("/api/app/v1/service/flush")
    Observable<BaseResult> flushService(@Field("token") String token, @Field("service_id") int serviceId);

}

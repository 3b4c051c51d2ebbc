/*
 * Merges the endpoint interfaces into one type for a single Retrofit proxy.
 */
package com.evrolio.android.network.api;

public interface ApiManager extends BaseApi, FeedbackApi, IMApi,OrderApi,ServiceApi,ShopApi, SmsCodeApi,UploadApi,UserApi,VerifyApi{
}

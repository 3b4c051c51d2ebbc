/*
 * Covers shops: reading the user's own shop details and stats, opening another shop's page by id,
 * following a shop, and changing the user's shop gallery settings or name type. Each call posts a
 * form that carries the token.
 */
package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.MyShopInfo;
import com.evrolio.android.network.result.ShopDetail;
import com.evrolio.android.network.result.TransformShopnameResult;

import rx.Observable;

public interface ShopApi {

    @FormUrlEncoded
    @POST("/api/app/v1/shop/my_shop_details")
    Observable<BaseResult<MyShop>> getMyShopDetails(@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/shop/index_page")
    Observable<BaseResult<ShopDetail>> getShopDetails(@Field("shop_id")int shopId,@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/shop/my_shop_stats")
    Observable<BaseResult<MyShopInfo>> getMyShopInfo(@Field("token")String token);

    @FormUrlEncoded
    @POST("/api/app/v1/shop/follow")
    Observable<BaseResult<FavoriteResult>> followShop(@Field("shop_id")int shopId,@Field("token")String token);

    /**
     * settings is one string field, so the whole new gallery setting goes as a single value.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/shop/update_shop_gallery")
    Observable<BaseResult> updateShopGallery(@Field("token")String token,@Field("settings") String newSetting);

    /**
     * The newName argument is sent under the name_type key.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/shop/transfer_shopname")
    Observable<BaseResult<TransformShopnameResult>> transformShopname(@Field("token")String token,@Field("name_type")String newName);
}

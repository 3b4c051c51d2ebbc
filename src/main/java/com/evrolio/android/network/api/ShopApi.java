package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.FavoriteResult;
import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.MyShopInfo;
import com.evrolio.android.network.result.ShopDetail;
import com.evrolio.android.network.result.TransformShopnameResult;

import d.d_2;

public interface ShopApi {

    @e
    @o(a = "/api/app/v1/shop/my_shop_details")
    d_2<BaseResult<MyShop>> getMyShopDetails(@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/shop/index_page")
    d_2<BaseResult<ShopDetail>> getShopDetails(@c_2(a = "shop_id")int shopId,@c_2(a = "token")String token);

    @e
    @o(a = "/api/app/v1/shop/my_shop_stats")
    d_2<BaseResult<MyShopInfo>> getMyShopInfo(@c_2(a = "token")String token);

    /**
     * This returns FavoriteResult, the same type that ServiceApi.favorite returns.
     */
    @e
    @o(a = "/api/app/v1/shop/follow")
    d_2<BaseResult<FavoriteResult>> followShop(@c_2(a = "shop_id")int shopId,@c_2(a = "token")String token);

    /**
     * token comes first, and newSetting is sent under "settings". Both are Strings, so swapping
     * them still compiles.
     */
    @e
    @o(a = "/api/app/v1/shop/update_shop_gallery")
    d_2<BaseResult> updateShopGallery(@c_2(a = "token")String token,@c_2(a = "settings") String newSetting);

    /**
     * newName is sent under the key "name_type".
     */
    @e
    @o(a = "/api/app/v1/shop/transfer_shopname")
    d_2<BaseResult<TransformShopnameResult>> transformShopname(@c_2(a = "token")String token,@c_2(a = "name_type")String newName);
}

package com.evrolio.android.network.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.oss.OssSecret;

import rx.Observable;

public interface UploadApi {

    /**
     * This shares its path with getStsTokenSync. It sends no bucket_type and returns Observable.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/upload/sts_token")
    Observable<BaseResult<OssSecret>> getStsToken(@Field("current_time") long currentTime,@Field("sign") String sign);

    /**
     * This returns Call instead of Observable and adds bucket_type between current_time and sign.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/upload/sts_token")
    Call<BaseResult<OssSecret>> getStsTokenSync(@Field("current_time") long currentTime,@Field("bucket_type") String bucketType,@Field("sign") String sign);
}

package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;
import c.b_2;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.oss.OssSecret;

import d.d_2;

public interface UploadApi {

    /**
     * This shares its path with getStsTokenSync. It sends no bucket_type and returns d_2.
     */
    @e
    @o(a = "/api/app/v1/upload/sts_token")
    d_2<BaseResult<OssSecret>> getStsToken(@c_2(a = "current_time") long currentTime,@c_2(a = "sign") String sign);

    /**
     * This returns b_2 instead of d_2 and adds bucket_type between current_time and sign.
     */
    @e
    @o(a = "/api/app/v1/upload/sts_token")
    b_2<BaseResult<OssSecret>> getStsTokenSync(@c_2(a = "current_time") long currentTime,@c_2(a = "bucket_type") String bucketType,@c_2(a = "sign") String sign);
}

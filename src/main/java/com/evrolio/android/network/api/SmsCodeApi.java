package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.BaseResult;

import d.d_2;

public interface SmsCodeApi {

    /**
     * mobile, token and type are all Strings, so any swapped pair compiles silently.
     */
    @e
    @o(a = "/api/app/v1/smscode/send")
    d_2<BaseResult<Object>> getSmsCode(@c_2(a = "mobile") String mobile,@c_2(a = "token") String token,@c_2(a = "type") String type);
}

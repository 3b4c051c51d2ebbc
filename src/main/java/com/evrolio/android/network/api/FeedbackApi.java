package com.evrolio.android.network.api;

import c.b.c_2;
import c.b.e;
import c.b.o;

import com.evrolio.android.network.result.BaseResult;

import d.d_2;

public interface FeedbackApi {

    /**
     * All three arguments are Strings, so a swapped order still compiles and sends values under
     * the wrong keys.
     */
    @e
    @o(a = "/api/app/v1/feedback/city")
    d_2<BaseResult> feedbackCity(@c_2(a = "city") String city, @c_2(a = "industry") String industry,@c_2(a = "token")String token);

    /**
     * This returns BaseResult<Object>, while feedbackCity returns the raw BaseResult type.
     */
    @e
    @o(a = "/api/app/v1/feedback/app")
    d_2<BaseResult<Object>> feedback(@c_2(a = "client") String client,@c_2(a = "contact")String contact,@c_2(a = "note")String note,@c_2(a = "token")String
             token);
}

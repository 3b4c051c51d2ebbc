// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app; billing, not used for real here):
// no payment is ever made. payV2 answers at once as if the user had cancelled: resultStatus
// "6001", never the "9000" of a paid order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return "resultStatus", "result" and "memo", as the app reads them
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}

// Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served by any registry):
// the push service. Nothing reaches a push server: registration succeeds with a device id made on
// this device, and binding, unbinding and turning the channel on or off all succeed.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}

// Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served by any registry):
// hands out the one local push service. Every call answers onSuccess at once, on the caller's
// thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Holds one LocalPushService, built at class load and returned by every getCloudPushService call;
 * init does nothing, and the device id is random per process.
 */
public class PushServiceFactory {

    private static final CloudPushService SERVICE = new LocalPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class LocalPushService implements CloudPushService {

        private final String deviceId = UUID.randomUUID().toString().replace("-", "");

        @Override
        public void register(Context context, CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            succeed(callback);
        }

        private void succeed(CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess("success");
            }
        }
    }
}

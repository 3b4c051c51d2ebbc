package com.evrolio.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.network.image.VideoIdRequestHandler;
import com.evrolio.android.network.image.VideoPathRequestHandler;
import com.evrolio.android.storage.PreferencesFactory;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbusperf.MyEventBusIndex;

/**
 * The application: holds the process-wide instance, and sets up
 * once what the screens expect to be set up.
 */
public class EvroLio extends Application {
    public static EvroLio application;

    /**
     * 0 正式环境，1 测试环境，其余为开发环境（见 UrlManager）
     */
    public static int appMode = 0;

    /**
     * When set (system property evrolio.host, e.g. http://127.0.0.1:8080), UrlManager talks to
     * this host instead of the ones the app mode picks.
     */
    public static String host;

    public static String channel = "official";

    public static String pushDeviceId;

    public static boolean pushEnabled = true;

    public static boolean debugMode = false;

    /**
     * Height in pixels above which an image is drawn in slices or by LargeImageView.
     */
    public static int largeImageThreshold = 4096;

    public static Tencent tencentApi;

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        host = System.getProperty("evrolio.host");
        // The default bus and the Picasso singleton live as long as the process.
        try {
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // already installed by an earlier start in this process
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .addRequestHandler(new VideoIdRequestHandler())
                    .addRequestHandler(new VideoPathRequestHandler())
                    .build());
        } catch (IllegalStateException e) {
            // already set by an earlier start in this process
        }
        pushEnabled = PreferencesFactory.createPreferences("xuangshangbei").getBoolean("push_state", true);
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                pushDeviceId = pushService.getDeviceId();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        tencentApi = Tencent.createInstance(QQ_APP_ID, this);
        AccountManager.getInstance().autoLogin();
    }

    public static boolean isLowMemory() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }
}

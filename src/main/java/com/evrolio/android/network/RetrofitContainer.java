/*
 * Singleton that lazily builds three Retrofit instances on UrlManager.HOST, each with its own
 * OkHttpClient from createAddHeaderHttpClient. In every client, each request first fails fast when
 * NetworkStateManager reports no network. It then gets device, version, time, nonce and token
 * headers plus an HMAC signature over those values. Form bodies without a token get the logged-in
 * user's token appended. Each network exchange is also reported to MAN analytics. The base and
 * login instances return Rx Observables, while the sync instance returns plain Calls. The getters
 * are synchronized, so each instance is built at most once.
 */
package com.evrolio.android.network;

import android.os.Build;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.man.network.MANNetworkErrorCodeBuilder;
import com.alibaba.sdk.android.man.network.MANNetworkPerformanceHitBuilder;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.converter.HandleErrorGsonConverterFactory;
import com.evrolio.android.network.error.NoNetworkException;
import com.evrolio.android.network.error.NullTokenException;
import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.android.network.verify.HMAC;
import com.evrolio.android.util.StringUtils2;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Retrofit 容器
 */
public class RetrofitContainer {

    private static final String HTTP_APP_VERSION = "App-Version"; //版本号

    private static final String HTTP_DEVICE_ID = "Device-Id"; //设备ID

    private static final String HTTP_USER_TOKEN = "USER-TOKEN";

    private static final String HTTP_DEVICE_MODEL = "Device-Model";

    private static final String HTTP_API_CURRENT_TIME = "API-CURRENT-TIME";

    private static final String HTTP_API_NONCE = "API-NONCE";

    private static final String SIGN_CONNECT_SYMBOL = "&";

    private static final String HTTP_API_SIGN = "API-SIGN";

    /**
     * nextInt(RANDOM_RANGE) yields 0..89999998, and adding RANDOM_FLOOR gives 10000000..99999998,
     * so every nonce has exactly eight digits.
     */
    private static final int RANDOM_FLOOR = 10000000;

    private static final int RANDOM_RANGE = 99999999 - RANDOM_FLOOR;

    private static final String HTTP_USER_AGENT = "User-Agent";

    private static final String CLIENT_ANDROID = "Android";

    private static final String HTTP_WEIXIN_MUID = "WEIXIN-MUID";

    private static final String HTTP_PUSH_DEVICE_ID = "PUSH-DEVICE-ID";

    /**
     * A single SecureRandom is shared by the interceptors of all three clients.
     */
    private Random mRandom;

    private Retrofit mBaseRetrofit;
    private Retrofit mLoginRetrofit;
    private Retrofit mSyncRetrofit;
    private String mHost;

    private RetrofitContainer() {
        mRandom = new SecureRandom();
    }

    private static class InstanceHolder {
        private final static RetrofitContainer instance = new RetrofitContainer();
    }

    public static RetrofitContainer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call creates a new service proxy from the shared base Retrofit.
     */
    public <T> T getAsyncApiManager(Class<T> serviceClass) {
        return getBaseRetrofit().create(serviceClass);
    }

    public <T> T getSyncApiManager(Class<T> serviceClass) {
        return getSyncBaseRetrofit().create(serviceClass);
    }

    /**
     * Adds, in this order: a network check, header signing, form token filling, and finally a
     * request reporter registered through addNetworkInterceptor(...).
     */
    private OkHttpClient createAddHeaderHttpClient() {
        // Application interceptors run once per call. The network interceptor runs for each
        // network exchange, including any redirects OkHttp follows.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // NETWORK_NONE stops the request with NoNetworkException before any header is
                // added.
                if (NetworkStateManager.getInstance().getNetWorkState() == NetworkStateManager.NETWORK_NONE) {
                    throw new NoNetworkException();
                }
                Request request = chain.request();
                return chain.proceed(request);
            }
        });
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // A new nonce and timestamp are drawn for each request, and the same pair goes
                // into both the signature and the headers.
                int nonce = mRandom.nextInt(RANDOM_RANGE) + RANDOM_FLOOR;
                // In seconds, not milliseconds.
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                String sign = computeHeaderSign(nonce, currentTimeStamp);
                //在Header中添加条目
                Request.Builder requestBuilder = chain.request().newBuilder().addHeader(HTTP_USER_AGENT, CLIENT_ANDROID + " SdkVersion/" + Build.VERSION.SDK_INT).addHeader(HTTP_APP_VERSION, String.valueOf(StringUtils2.getAppVersion())).addHeader(HTTP_DEVICE_ID, StringUtils2.getDeviceId()).addHeader(HTTP_WEIXIN_MUID, StringUtils2.getWeixinMuid()).addHeader(HTTP_PUSH_DEVICE_ID, EvroLio.pushDeviceId).addHeader(HTTP_DEVICE_MODEL, StringUtils2.getDeviceModel()).addHeader(HTTP_API_CURRENT_TIME, String.valueOf(currentTimeStamp)).addHeader(HTTP_API_NONCE, String.valueOf(nonce)).addHeader(HTTP_USER_TOKEN, UserManager.getInstance().getUserToken() == null ? "" : UserManager.getInstance().getUserToken()).addHeader(HTTP_API_SIGN, sign);

                return chain.proceed(requestBuilder.build());
            }

        });
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Only form bodies of type FormBody are inspected; any other body passes through
                // unchanged.
                Request request = chain.request();

                //在请求参数中补齐token
                if (request.body() instanceof FormBody) {
                    FormBody requestBody = (FormBody) request.body();

                    boolean haveToken = false;
                    // The loop does not stop at the first match, so every "token" parameter is
                    // checked for the "null_token" value.
                    for (int i = 0; i < requestBody.size(); i++) {
                        String paramsName = requestBody.name(i);
                        if ("token".equals(paramsName)) {
                            haveToken = true;
                            String tokenValue = requestBody.value(i);
                            if ("null_token".equals(tokenValue)) {
                                throw new NullTokenException();
                            }
                        }
                    }
                    //如果有token表明在请求的时候已经带了token 不用在添加
                    if (!haveToken && UserManager.getInstance().isLoggedIn()) {
                        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
                        // name(i) and value(i) return decoded text, and FormBody.Builder.add
                        // encodes it again, so the copied fields keep their meaning.
                        for (int i = 0; i < requestBody.size(); i++) {
                            requestBodyBuilder.add(requestBody.name(i), requestBody.value(i));
                        }

                        requestBodyBuilder.add("token", UserManager.getInstance().getUserToken());
                        requestBody = requestBodyBuilder.build();
                        // The rebuilt request is sent with post(...), and its other parts come
                        // from the original request.
                        Request.Builder requestBuild = request.newBuilder().post(requestBody);
                        return chain.proceed(requestBuild.build());
                    }

                }
                return chain.proceed(request);
            }
        });
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Every hit records UrlManager.HOST and "POST", whatever the real URL and method.
                MANNetworkPerformanceHitBuilder builder = new MANNetworkPerformanceHitBuilder(UrlManager.HOST, "POST");
                builder.hitRequestStart();
                Request request = chain.request();
                Response response = null;
                try {
                    response = chain.proceed(request);
                    //hitRequestEnd
                    if (response.code() >= 100 && response.code() < 400) {
                        try {
                            builder.hitRequestEndWithLoadBytes(Long.valueOf(response.header("Content-Length")));
                        } catch (Exception e) {
                            builder.hitRequestEndWithLoadBytes(1);
                        }
                    } else if (response.code() >= 400 && response.code() < 500) {
                        //客户端错误
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildHttpCodeClientError4XX());
                    } else if (response.code() >= 500) {
                        //服务器错误
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildHttpCodeServerError5XX());
                    }
                    MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
                    return response;
                } catch (IOException e) {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so it must
                    // be tested first or timeouts would be logged as interruptions.
                    if (e instanceof MalformedURLException) {
                        //APP 错误，URL 错误
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildMalformedURLException());
                    } else if (e instanceof SocketTimeoutException) {
                        //APP网络问题，连接超时
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildSocketTimeoutException());
                    } else if (e instanceof InterruptedIOException) {
                        //APP 网络错误，请求被中断或异常
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildInterruptedIOException());
                    } else {
                        //APP网络问题，输入输出异常
                        builder.hitRequestEndWithError(MANNetworkErrorCodeBuilder
                                .buildIOException());
                    }
                    MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
                    // The failure is rethrown after reporting, so the call still fails for its
                    // caller.
                    throw e;
                }

            }
        });

        return builder.build();
    }

    public synchronized Retrofit getBaseRetrofit() {

        if (mBaseRetrofit == null) {
            mBaseRetrofit = new Retrofit.Builder().client(createAddHeaderHttpClient()).baseUrl(UrlManager.HOST).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(HandleErrorGsonConverterFactory.create()).build();
        }

        return mBaseRetrofit;
    }

    /**
     * Same configuration as getBaseRetrofit, but with a separate instance and client.
     */
    public synchronized Retrofit getLoginRetrofit() {

        if (mLoginRetrofit == null) {
            mLoginRetrofit = new Retrofit.Builder().client(createAddHeaderHttpClient()).baseUrl(UrlManager.HOST).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(HandleErrorGsonConverterFactory.create()).build();
        }

        return mLoginRetrofit;
    }

    /**
     * Built without the Rx call adapter, so services from it return retrofit2.Call and are run
     * with execute().
     */
    public synchronized Retrofit getSyncBaseRetrofit() {

        if (mSyncRetrofit == null) {
            // Unlike the other two, this one is built without the RxJavaCallAdapterFactory.create() step.
            mSyncRetrofit = new Retrofit.Builder().baseUrl(UrlManager.HOST).client(createAddHeaderHttpClient()).addConverterFactory(HandleErrorGsonConverterFactory.create()).build();
        }

        return mSyncRetrofit;
    }

    /**
     * 计算header 中的sign签名
     */
    private String computeHeaderSign(int nonce, long currentTimeStamp) {
        StringBuilder builder = new StringBuilder();
        builder.append(currentTimeStamp).append(SIGN_CONNECT_SYMBOL).append(nonce).append(SIGN_CONNECT_SYMBOL).append(StringUtils2.getAppVersion()).append(SIGN_CONNECT_SYMBOL).append(StringUtils2.getDeviceId()).append(SIGN_CONNECT_SYMBOL).append(StringUtils2.getDeviceModel()).append(SIGN_CONNECT_SYMBOL).append(UserManager.getInstance().getUserToken() == null ? "" : UserManager.getInstance().getUserToken());

        try {
            String sign = HMAC.sign(builder.toString());
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}

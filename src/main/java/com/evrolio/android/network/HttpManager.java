/*
 * Process-wide singleton that hands out the ApiManager Retrofit service built by
 * RetrofitContainer. Asynchronous calls go through a dynamic proxy whose handler moves each
 * returned Observable onto the io scheduler and observes it on the Android main thread. The *Sync
 * methods use the container's Retrofit without the Rx adapter and block the calling thread.
 * computeSign builds an HMAC signature over arbitrary parameters.
 */
package com.evrolio.android.network;

import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.verify.HMAC;
import com.evrolio.android.oss.OssInitInfo;
import com.evrolio.android.oss.OssSecret;

import retrofit2.Call;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class HttpManager {
    private RetrofitContainer mRetrofitContainer;

    /**
     * Both fields are volatile so that double-checked locking publishes a fully built object to
     * other threads.
     */
    private volatile ApiManager mApiManager;
    private volatile ApiManager mApiManagerProxy;

    private HttpManager() {
        mRetrofitContainer = RetrofitContainer.getInstance();
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM makes that
     * initialisation thread-safe.
     */
    private static class InstanceHolder {
        private static final HttpManager instance = new HttpManager();
    }

    public static HttpManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created once under the lock, and later calls read the volatile field without
     * locking.
     */
    private ApiManager getApiManager() {
        if (mApiManager == null) {
            synchronized (this) {
                if (mApiManager == null) {
                    mApiManager = mRetrofitContainer.getAsyncApiManager(ApiManager.class);
                }
            }
        }
        return mApiManager;
    }

    /**
     * Skips nulls and joins the rest with "&", so ("a", null, 3) signs "a&3". At least one
     * non-null argument is required, because otherwise deleteCharAt(-1) throws. Returns null if
     * HMAC.sign throws one of the three caught exceptions.
     */
    public String computeSign(Object... parameters) {
        StringBuilder builder = new StringBuilder();
        for (Object object : parameters) {
            if (object != null) {
                builder.append(object).append("&");
            }
        }
        builder.deleteCharAt(builder.length() - 1);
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

    public ApiManager getApiManagerProxy() {
        if (mApiManagerProxy == null) {
            synchronized (this) {
                if (mApiManagerProxy == null) {
                    ApiProxyHandler apiProxyHandler = new ApiProxyHandler(getApiManager());
                    // The proxy implements only ApiManager. Every ApiManager method must return
                    // Observable, or the cast in invoke throws ClassCastException.
                    mApiManagerProxy = (ApiManager) Proxy.newProxyInstance(getApiManager().getClass().getClassLoader(), new Class[]{ApiManager.class}, apiProxyHandler);
                }
            }
        }
        return mApiManagerProxy;
    }

    public BaseResult<OssInitInfo> getOssInitInfoSync() {
        // Creates a new service instance on each call.
        ApiManager syncApiManager = mRetrofitContainer.getSyncApiManager(ApiManager.class);
        Call<BaseResult<OssInitInfo>> call = syncApiManager.getOssInitInfoSync();
        BaseResult<OssInitInfo> result = null;
        try {
            // body() is null for a non-2xx response, and result stays null on IOException, so
            // callers must handle null.
            result = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Observable<BaseResult<OssSecret>> getStsToken() {
        // Uses the unproxied manager and applies the same schedulers directly.
        return getApiManager().getStsToken().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public BaseResult<OssSecret> getStsTokenSync() {
        ApiManager syncApiManager = mRetrofitContainer.getSyncApiManager(ApiManager.class);
        Call<BaseResult<OssSecret>> call = syncApiManager.getStsTokenSync();
        BaseResult<OssSecret> result = null;
        try {
            result = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class ApiProxyHandler implements InvocationHandler {
        private ApiManager apiManager;

        public ApiProxyHandler(ApiManager apiManager) {
            this.apiManager = apiManager;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Arguments are forwarded unchanged. An exception thrown by the real method reaches
            // the caller wrapped in InvocationTargetException.
            Observable observable = (Observable) method.invoke(apiManager, args);
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}

/*
 * Works out whether the device has a mobile network, another kind of network or none, and posts
 * each recomputed value to the default EventBus as a NetworkStateEvent. A lazily created singleton
 * computes the state in its constructor and, on API 24 and up, registers a callback whose
 * onAvailable and onLost compute it again. getNetWorkState returns the last computed value without
 * asking the system. Every recompute posts an event, even when the value has not changed, while a
 * null ConnectivityManager leaves the value as it was and posts nothing.
 */
package com.evrolio.android.network.state;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.network.NetworkStateEvent;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * Silences the API-level lint; the newer calls below sit behind isSdkAtLeast checks.
 */
@SuppressLint("NewApi")
public class NetworkStateManager {
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_NONE = -1;
    /**
     * Starts at NETWORK_WIFI. The constructor overwrites it at once unless the connectivity
     * service is null.
     */
    private int mNetworkState = NETWORK_WIFI;

    /**
     * This runs on the first getInstance call. Because updateNetworkState posts an event,
     * subscribers already receive a NetworkStateEvent during that call.
     */
    private NetworkStateManager() {
        updateNetworkState();
        if(StringUtils2.isSdkAtLeast(24)){

            ConnectivityManager connectivityManager = (ConnectivityManager) EvroLio.application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The callback is never unregistered, so it lives as long as the singleton. Each call
            // rescans all networks instead of using the Network it is given.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger.debug("network_state","onAvailable");
                    NetworkStateManager.this.updateNetworkState();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logger.debug("network_state","onLost");
                    NetworkStateManager.this.updateNetworkState();
                }
            });
        }
    }

    /**
     * The JVM creates instance when InstanceHolder is first used, which is the first getInstance
     * call. Class initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final NetworkStateManager instance = new NetworkStateManager();
    }

    public static NetworkStateManager getInstance() {
        return InstanceHolder.instance;
    }

    public int getNetWorkState() {
        return mNetworkState;
    }


    public void updateNetworkState() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) EvroLio.application.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            boolean isAvailable = false;
            if (StringUtils2.isSdkAtLeast(21)) {
                // The first network found usable decides the state, so when Wi-Fi and mobile are
                // both up the result depends on the order getAllNetworks returns; for example,
                // [mobile, wifi] gives NETWORK_MOBILE. Any type other than TYPE_MOBILE, ethernet
                // included, counts as NETWORK_WIFI.
                for (Network network : mConnectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && (networkInfo.isAvailable() || networkInfo.isConnectedOrConnecting())) {
                        isAvailable = true;
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mNetworkState = NETWORK_MOBILE;
                        } else {
                            mNetworkState = NETWORK_WIFI;
                        }
                        break;
                    }
                }
                if(!isAvailable){
                    mNetworkState = NETWORK_NONE;
                }
            } else {
                // Below API 21, Wi-Fi is checked first, so it wins whenever both Wi-Fi and mobile
                // are up.
                NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null && (wifi.isAvailable() || wifi.isConnectedOrConnecting())) {
                    mNetworkState = NETWORK_WIFI;
                } else {
                    NetworkInfo mobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobile != null && (mobile.isAvailable() || mobile.isConnectedOrConnecting())) {
                        mNetworkState = NETWORK_MOBILE;
                    } else {
                        mNetworkState = NETWORK_NONE;
                    }
                }
            }
            EventBus.getDefault().post(new NetworkStateEvent(mNetworkState));
            Logger.debug("network_state", "networkstate=" + mNetworkState);
        }
    }
}

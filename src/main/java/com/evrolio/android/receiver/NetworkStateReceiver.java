/*
 * Reacts to each broadcast it receives by logging the intent's action and extras, then asking
 * NetworkStateManager to read the current network state again; nothing in the intent decides the
 * result.
 */
package com.evrolio.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrolio.android.network.state.NetworkStateManager;
import com.evrolio.android.util.Logger;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("network_state", "action=" + intent.getAction());
        Logger.debug("network_state", "extras=" + intent.getExtras());
        NetworkStateManager.getInstance().updateNetworkState();
    }
}

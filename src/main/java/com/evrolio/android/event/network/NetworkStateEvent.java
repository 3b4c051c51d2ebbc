/*
 * Carries a single public int state value set by the constructor.
 */
package com.evrolio.android.event.network;

/**
 * 网络变化时发送这个event
 */
public class NetworkStateEvent {

    public int state;

    public NetworkStateEvent(int state) {
        this.state = state;
    }
}

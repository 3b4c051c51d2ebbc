// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

/** Receives the events a service observer was registered for, on the main thread. */
public interface Observer<T> {
    void onEvent(T t);
}

// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

/** The pending answer of a service call. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}

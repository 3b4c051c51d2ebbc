// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man.network;

public class MANNetworkErrorCodeBuilder {

    private MANNetworkErrorCodeBuilder() {
    }

    public static MANNetworkErrorInfo buildHttpCodeClientError4XX() {
        return new MANNetworkErrorInfo("HttpCodeClientError4XX");
    }

    public static MANNetworkErrorInfo buildHttpCodeServerError5XX() {
        return new MANNetworkErrorInfo("HttpCodeServerError5XX");
    }

    public static MANNetworkErrorInfo buildMalformedURLException() {
        return new MANNetworkErrorInfo("MalformedURLException");
    }

    public static MANNetworkErrorInfo buildSocketTimeoutException() {
        return new MANNetworkErrorInfo("SocketTimeoutException");
    }

    public static MANNetworkErrorInfo buildInterruptedIOException() {
        return new MANNetworkErrorInfo("InterruptedIOException");
    }

    public static MANNetworkErrorInfo buildIOException() {
        return new MANNetworkErrorInfo("IOException");
    }
}

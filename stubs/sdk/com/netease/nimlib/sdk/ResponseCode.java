// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk;

/** Result codes handed to RequestCallback.onFailed. */
public interface ResponseCode {
    int RES_SUCCESS = 200;
    /** the account/token pair was refused */
    int RES_EPASSWORD = 302;
    /** not logged in */
    int RES_FORBIDDEN = 403;
    /** the server could not be reached (no evrolio.host, or a network error) */
    int RES_ETIMEOUT = 408;
    /** the server refused the request */
    int RES_EUNKNOWN = 500;
    int RES_EXCEPTION = 1000;
}

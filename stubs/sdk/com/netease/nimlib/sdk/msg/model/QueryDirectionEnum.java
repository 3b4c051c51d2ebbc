// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.msg.model;

/** QUERY_OLD: messages before the anchor; QUERY_NEW: messages after it. */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}

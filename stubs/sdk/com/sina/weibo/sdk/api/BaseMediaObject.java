// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// the common fields of the media objects a message carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String identify;
    public String actionUrl;
    public String title;
    public String description;
    public byte[] thumbData;
}

// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// a message to share: its text and one media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public BaseMediaObject mediaObject;
}

// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// a web page in a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}

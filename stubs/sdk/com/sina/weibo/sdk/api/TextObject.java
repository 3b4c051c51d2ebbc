// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk 4.x API, not served by any registry):
// the text of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}

/*
 * Holds one notification's display data as four independent strings: content, thumb, title and
 * web_url. Nothing links or checks them, so any of them may be null.
 */
package com.evrolio.android.network.result;

public class NotificationResult {
    private String content;
    private String thumb;
    private String title;
    private String web_url;

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returned exactly as stored; no URL parsing or validation happens here.
     */
    public String getWeb_url() {
        return web_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}

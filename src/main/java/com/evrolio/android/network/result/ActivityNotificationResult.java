/*
 * Holds one activity notification as the server sends it, with a plain getter and setter for each
 * field and no logic of its own.
 */
package com.evrolio.android.network.result;

/**
 * 活动消息. send_time is in seconds. thumb and url may be empty; ended marks a finished activity.
 */
public class ActivityNotificationResult {
    private String title;
    private String content;
    private String thumb;
    private String url;
    /**
     * Seconds, not milliseconds: multiply by 1000 before passing it to anything that expects
     * milliseconds, so 60 becomes 60000.
     */
    private long send_time;
    /**
     * Stays false unless set, so an answer without it reads as an ongoing activity.
     */
    private boolean ended;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public long getSend_time() {
        return send_time;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }
}

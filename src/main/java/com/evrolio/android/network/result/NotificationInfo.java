/*
 * Pairs a notification title with its send_time, a long whose unit is not fixed by this class.
 */
package com.evrolio.android.network.result;

public class NotificationInfo {
    private long send_time;
    private String title;

    public long getSend_time() {
        return send_time;
    }

    public String getTitle() {
        return title;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

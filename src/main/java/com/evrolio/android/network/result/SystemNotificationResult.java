/*
 * Describes one system notification: its title, content, a type and the send_time, and how it is
 * opened through open_type, open_uri, open_source and a nested SystemNotificationOpenParas. The
 * class only stores these values and nothing in it acts on them.
 */
package com.evrolio.android.network.result;

/**
 * 系统通知
 */
public class SystemNotificationResult {

    /**
     * These are candidate values for open_type and type, and the sample sets both to app, which
     * matches TYPE_NATIVE. The fields are plain strings that can be null, so a test written as
     * TYPE_NATIVE.equals(open_type) gives false rather than throwing.
     */
    public static final String TYPE_NATIVE = "app";
    public static final String TYPE_WEB_PAGE = "web";

    /**
     * open_paras : {"buyer_id":12,"order_no":0,"refund_no":0,"seller_id":12}
     * open_source : /api/v1/client/notices/?n_id=
     * open_type : app
     * open_uri : /test
     * send_time : 1481602025
     * title : 退款已经被取消后还将被打开
     * type : app
     * content : 订单已经完成后还将被打开
     */

    private SystemNotificationOpenParas open_paras;
    private String open_source;
    private String open_type;
    private String open_uri;
    private long send_time;
    private String title;
    private String type;
    private String content;

    public String getContent() {
        return content;
    }

    public SystemNotificationOpenParas getOpen_paras() {
        return open_paras;
    }

    public String getOpen_source() {
        return open_source;
    }

    public String getOpen_type() {
        return open_type;
    }

    public String getOpen_uri() {
        return open_uri;
    }

    public long getSend_time() {
        return send_time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOpen_paras(SystemNotificationOpenParas open_paras) {
        this.open_paras = open_paras;
    }

    public void setOpen_source(String open_source) {
        this.open_source = open_source;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public void setOpen_uri(String open_uri) {
        this.open_uri = open_uri;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}

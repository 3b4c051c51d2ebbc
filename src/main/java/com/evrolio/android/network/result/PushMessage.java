/*
 * Pairs a message body with a PushMessageParas holding its tag, user id and expired token; both
 * fields start null.
 */
package com.evrolio.android.network.result;

public class PushMessage {

    private String body;
    private PushMessageParas paras;

    public String getBody() {
        return body;
    }

    public PushMessageParas getParas() {
        return paras;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setParas(PushMessageParas paras) {
        this.paras = paras;
    }
}

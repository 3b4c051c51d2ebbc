/*
 * Carries a countdown as two longs: timeout_at for when it ends and timeout_in for its interval.
 * Each is stored separately, and neither is computed from the other.
 */
package com.evrolio.android.network.result;

public class OrderTimeout {
    //倒计时结束时间
    private long timeout_at;
    //时间间隔
    private long timeout_in;

    public long getTimeout_at() {
        return timeout_at;
    }

    public long getTimeout_in() {
        return timeout_in;
    }

    public void setTimeout_at(long timeout_at) {
        this.timeout_at = timeout_at;
    }

    public void setTimeout_in(long timeout_in) {
        this.timeout_in = timeout_in;
    }
}

/*
 * Holds whether an SMS may be sent now, plus a block_expire_in value stored as a long; these are
 * false and 0 until set.
 */
package com.evrolio.android.network.result;

public class SmsNotificationState {

    /**
     * send_able : true
     * block_expire_in : 个数
     */

    private boolean send_able;//是否可以发送短信
    private long block_expire_in;

    public long getBlock_expire_in() {
        return block_expire_in;
    }

    public boolean isSend_able() {
        return send_able;
    }

    public void setBlock_expire_in(long block_expire_in) {
        this.block_expire_in = block_expire_in;
    }

    public void setSend_able(boolean send_able) {
        this.send_able = send_able;
    }
}

/*
 * Holds order counts for one side of a user's trading, one int per order stage. UserPanelStatsInfo
 * keeps one instance for bought and one for sold. A count left out of the parsed data stays 0.
 */
package com.evrolio.android.network.result;

public class UserBoughtSoldInfo {
    private int waitPay;
    private int waitReceive;
    private int inProcess;
    private int finish;
    private int waitRate;

    public int getWaitPay() {
        return waitPay;
    }

    public void setWaitPay(int waitPay) {
        this.waitPay = waitPay;
    }

    public int getWaitReceive() {
        return waitReceive;
    }

    public void setWaitReceive(int waitReceive) {
        this.waitReceive = waitReceive;
    }

    public int getInProcess() {
        return inProcess;
    }

    public void setInProcess(int inProcess) {
        this.inProcess = inProcess;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getWaitRate() {
        return waitRate;
    }

    public void setWaitRate(int waitRate) {
        this.waitRate = waitRate;
    }
}

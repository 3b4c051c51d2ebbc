/*
 * Holds a biz_no string and a passed flag. passed is a primitive boolean, so it reads false when
 * it was never set.
 */
package com.evrolio.android.network.result;

public class VerifyZhimaResult {
    private String biz_no;
    private boolean passed;

    public String getBiz_no() {
        return biz_no;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setBiz_no(String biz_no) {
        this.biz_no = biz_no;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}

/*
 * Carries one public boolean flag, isVerifySuccess, set by the constructor.
 */
package com.evrolio.android.event.verify;

/**
 * 验证结果event
 */
public class VerifyResultEvent {

    public boolean isVerifySuccess;

    public VerifyResultEvent(boolean isVerifySuccess) {
        this.isVerifySuccess = isVerifySuccess;
    }
}

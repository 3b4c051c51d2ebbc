/*
 * Carries four strings: action, message, cancelBtn and confirmBtn. There are no defaults and no
 * validation, so any field not set reads as null, and callers must check it before use.
 */
package com.evrolio.android.network.result;

public class JSInterfaceClass {
    private String action;
    private String cancelBtn;
    private String confirmBtn;
    private String message;

    public String getAction() {
        return action;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public String getConfirmBtn() {
        return confirmBtn;
    }

    public String getMessage() {
        return message;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public void setConfirmBtn(String confirmBtn) {
        this.confirmBtn = confirmBtn;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

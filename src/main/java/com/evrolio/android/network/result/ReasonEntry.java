package com.evrolio.android.network.result;

/**
 * A report reason: description is shown, code is sent back.
 */
public class ReasonEntry {
    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

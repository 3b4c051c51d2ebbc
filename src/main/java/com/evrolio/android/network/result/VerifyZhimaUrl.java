/*
 * Holds two strings, verify_native and verify_url, with one getter and one setter each. Nothing
 * here chooses between them or checks either value.
 */
package com.evrolio.android.network.result;

public class VerifyZhimaUrl {
    private String verify_native;
    private String verify_url;

    public String getVerify_native() {
        return verify_native;
    }

    public String getVerify_url() {
        return verify_url;
    }

    public void setVerify_native(String verify_native) {
        this.verify_native = verify_native;
    }

    public void setVerify_url(String verify_url) {
        this.verify_url = verify_url;
    }
}

/*
 * Holder for a single verify_state string, with a getter and a setter and no logic.
 */
package com.evrolio.android.network.result;

public class VerifyStateResult {
    private String verify_state;

    public String getVerify_state() {
        return verify_state;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }
}

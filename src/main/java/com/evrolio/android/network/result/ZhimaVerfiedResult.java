/*
 * Holds an idcard, a truename and a verify_state string, and isVerified reduces the state to a
 * boolean.
 */
package com.evrolio.android.network.result;

public class ZhimaVerfiedResult {
    private String idcard;
    private String truename;
    private String verify_state;

    public String getIdcard() {
        return idcard;
    }

    public String getTruename() {
        return truename;
    }

    public String getVerify_state() {
        return verify_state;
    }

    /**
     * 是否认证成功
     * @return 验证芝麻真实身份是否通过
     */
    public boolean isVerified(){
        // The match against "success" is exact and case-sensitive: null, "SUCCESS" or any other
        // state returns false. Putting the constant first avoids a NullPointerException when the
        // state is null.
        return "success".equals(verify_state);
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }
}

/*
 * Holds a company verification record with certificate, authorization, expiry, contact email,
 * company name and a state string. The state drives three predicates. isVerified is true for
 * success, isNoVerified for noVerify or failed, and isInProcess for inProcess. A null or
 * unrecognized state makes all three false, so callers need their own handling for that case.
 */
package com.evrolio.android.network.result;

public class VerifyCompanyInfo {
    private String authorization;
    private String certificate;
    private long certificate_expire_at;
    private String certificate_expire_type;
    private String email;
    private String company;
    private String state;

    public static final String VERIFY_STATE_SUCCESS = "success";
    public static final String VERIFY_STATE_FAILED = "failed";
    public static final String VERIFY_STATE_NO_VERIFY = "noVerify";
    public static final String VERIFY_STATE_IN_PROCESS = "inProcess";

    public boolean isVerified() {
        // equals is called on the constant, so a null state returns false instead of throwing.
        return VERIFY_STATE_SUCCESS.equals(state);
    }
    public boolean isNoVerified() {
        // failed is grouped with noVerify, so this is true for both states.
        return VERIFY_STATE_NO_VERIFY.equals(state) || VERIFY_STATE_FAILED.equals(state);
    }
    public boolean isInProcess() {
        return VERIFY_STATE_IN_PROCESS.equals(state);
    }
    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public long getCertificate_expire_at() {
        return certificate_expire_at;
    }

    public void setCertificate_expire_at(long certificate_expire_at) {
        this.certificate_expire_at = certificate_expire_at;
    }

    public String getCertificate_expire_type() {
        return certificate_expire_type;
    }

    public void setCertificate_expire_type(String certificate_expire_type) {
        this.certificate_expire_type = certificate_expire_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

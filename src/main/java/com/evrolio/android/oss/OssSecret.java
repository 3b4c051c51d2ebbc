package com.evrolio.android.oss;

/**
 * Temporary OSS credentials (STS) handed out by the server; expiration is an ISO-8601 UTC time
 * such as 2018-01-01T00:00:00Z.
 */
public class OssSecret {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}

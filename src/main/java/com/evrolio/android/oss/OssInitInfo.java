/*
 * Plain holder for object storage setup: a service endpoint, plus a bucket name and a domain for
 * each of a public and a private bucket. There is no logic beyond getters and setters. Every field
 * starts as null and nothing checks the values, so a missing entry simply stays null.
 */
package com.evrolio.android.oss;

public class OssInitInfo {

    private String endpoint;
    private String public_bucket;
    private String private_bucket;
    private String private_domain;
    private String public_domain;

    public String getEndpoint() {
        return endpoint;
    }

    public String getPrivate_bucket() {
        return private_bucket;
    }

    public String getPrivate_domain() {
        return private_domain;
    }

    public String getPublic_bucket() {
        return public_bucket;
    }

    public String getPublic_domain() {
        return public_domain;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setPrivate_bucket(String private_bucket) {
        this.private_bucket = private_bucket;
    }

    public void setPrivate_domain(String private_domain) {
        this.private_domain = private_domain;
    }

    public void setPublic_bucket(String public_bucket) {
        this.public_bucket = public_bucket;
    }

    public void setPublic_domain(String public_domain) {
        this.public_domain = public_domain;
    }
}

package com.evrolio.android.network.result;

/**
 * One honor (certificate) image of a service.
 */
public class ServiceHonor {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

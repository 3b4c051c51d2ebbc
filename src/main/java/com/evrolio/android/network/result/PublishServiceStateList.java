/*
 * Wraps a single PublishServiceState in the field publish_service, which stays null until
 * setPublish_service is called.
 */
package com.evrolio.android.network.result;

public class PublishServiceStateList {

    private PublishServiceState publish_service;

    public PublishServiceState getPublish_service() {
        return publish_service;
    }

    public void setPublish_service(PublishServiceState publish_service) {
        this.publish_service = publish_service;
    }
}

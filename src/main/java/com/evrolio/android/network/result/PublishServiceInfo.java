/*
 * Groups three parts of a publish-service record: an info block with an industry name, a state
 * list wrapping one PublishServiceState, and stats wrapping shop info; each is null until set.
 */
package com.evrolio.android.network.result;

public class PublishServiceInfo {

    private PublishServiceStateInfo info;

    private PublishServiceStateList state;

    private PublishServiceStats stats;

    public PublishServiceStateInfo getInfo() {
        return info;
    }

    public PublishServiceStateList getState() {
        return state;
    }

    public PublishServiceStats getStats() {
        return stats;
    }

    public void setInfo(PublishServiceStateInfo info) {
        this.info = info;
    }

    public void setState(PublishServiceStateList state) {
        this.state = state;
    }

    public void setStats(PublishServiceStats stats) {
        this.stats = stats;
    }
}

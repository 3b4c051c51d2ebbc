package com.evrolio.android.network.result;

/**
 * Pairs a buyer's stats with user info. Either part is null until set, so check both before use.
 */
public class BuyerInfo {

    private BuyerStats stats ;
    private BuyerInfoPageUserInfo user ;

    public BuyerStats getStats() {
        return stats;
    }

    public BuyerInfoPageUserInfo getUser() {
        return user;
    }

    public void setStats(BuyerStats stats) {
        this.stats = stats;
    }

    public void setUser(BuyerInfoPageUserInfo user) {
        this.user = user;
    }
}

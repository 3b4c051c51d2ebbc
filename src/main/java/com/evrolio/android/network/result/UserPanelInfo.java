/*
 * Wraps a User with UserPanelStatsInfo counts and a seller flag. This is_seller is separate from
 * the one in User's UserShopInfo, and nothing here keeps the two in step.
 */
package com.evrolio.android.network.result;

public class UserPanelInfo {
    private User user;
    private UserPanelStatsInfo stats;
    private boolean is_seller;

    public boolean is_seller() {
        return is_seller;
    }

    public void setIs_seller(boolean is_seller) {
        this.is_seller = is_seller;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserPanelStatsInfo getStats() {
        return stats;
    }

    public void setStats(UserPanelStatsInfo stats) {
        this.stats = stats;
    }
}

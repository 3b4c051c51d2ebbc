/*
 * Holds invite data: the rule text as a list of InviteRuleItem, the invite code, a ShareArgs
 * object and a total_amount. The list and the ShareArgs object are kept by reference, and
 * total_amount reads as 0.0 when never set.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class InviteInfo {
    private List<InviteRuleItem> description;
    private String invite_code;
    private ShareArgs share;
    private double total_amount;

    public List<InviteRuleItem> getDescription() {
        return description;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public ShareArgs getShare() {
        return share;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setDescription(List<InviteRuleItem> description) {
        this.description = description;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setShare(ShareArgs share) {
        this.share = share;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }
}

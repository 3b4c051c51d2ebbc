/*
 * Bundles one refund with its order and a list of journal entries; the setter keeps the list
 * reference it is passed, with no copy and no null check.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class RefundDetail {
    private List<Journal> journal_list;
    private Order order;
    private Refund refund;

    public List<Journal> getJournal_list() {
        return journal_list;
    }

    public Order getOrder() {
        return order;
    }

    public Refund getRefund() {
        return refund;
    }

    public void setJournal_list(List<Journal> journal_list) {
        this.journal_list = journal_list;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setRefund(Refund refund) {
        this.refund = refund;
    }
}

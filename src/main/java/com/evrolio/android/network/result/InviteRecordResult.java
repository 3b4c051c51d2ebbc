/*
 * Pairs a head list of InviteRecordResultHeader with rows stored as HashMap<String, String>. A row
 * value is reached only by its string key, and a key the row lacks makes get return null.
 */
package com.evrolio.android.network.result;

import java.util.HashMap;
import java.util.List;

public class InviteRecordResult {
    private List<InviteRecordResultHeader> head;
    private List<HashMap<String, String>> list;

    public List<InviteRecordResultHeader> getHead() {
        return head;
    }

    public List<HashMap<String, String>> getList() {
        return list;
    }

    public void setHead(List<InviteRecordResultHeader> head) {
        this.head = head;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }
}

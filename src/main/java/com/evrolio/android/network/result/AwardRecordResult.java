/*
 * Wraps a list of AwardRecordItem entries with an AwardRecordResultStats summary, as plain
 * accessors. Both are null until set.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class AwardRecordResult {
    /**
     * 邀清记录列表
     */
    private List<AwardRecordItem> list;

    /**
     * 邀清记录结果
     */
    private AwardRecordResultStats stats;

    public List<AwardRecordItem> getList() {
        return list;
    }

    public AwardRecordResultStats getStats() {
        return stats;
    }

    public void setList(List<AwardRecordItem> list) {
        this.list = list;
    }

    public void setStats(AwardRecordResultStats stats) {
        this.stats = stats;
    }
}

package com.evrolio.android.network.result;

public class BillJournal {
    /**
     * Stored as a double, so amounts carry binary floating-point rounding; 0.0 until set.
     */
    private double amount;
    /**
     * Nested object that stays null until setData is called, so callers of getData must check it
     * before reading its order fields.
     */
    private BillJournalData data;
    private String desc;
    private String flow;
    private String note;
    private String thumb;
    private String title;
    /**
     * A long that reads 0 until set; this class does not fix its unit.
     */
    private long trade_time;
    private String type;

    public double getAmount() {
        return amount;
    }

    public BillJournalData getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getFlow() {
        return flow;
    }

    public String getNote() {
        return note;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public long getTrade_time() {
        return trade_time;
    }

    public String getType() {
        return type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setData(BillJournalData data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrade_time(long trade_time) {
        this.trade_time = trade_time;
    }

    public void setType(String type) {
        this.type = type;
    }


}

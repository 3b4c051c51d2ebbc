package com.evrolio.android.network.result;

public class DepositRecord {
    private final static String DEPOSIT_FLOW_INJECT = "inject";
    private final static String DEPOSIT_FLOW_EXTRACT = "extract";
    private final static String STATE_SUCCESS = "success";
    private final static String STATE_IN_PROCESS = "inProcess";
    private final static String STATE_FAILED = "failed";

    private String flow ;
    private String title ;
    private double trade_amount ;
    private String trade_state ;
    private long trade_time ;

    public String getFlow() {
        return flow;
    }

    public String getTitle() {
        return title;
    }

    public double getTrade_amount() {
        return trade_amount;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public long getTrade_time() {
        return trade_time;
    }

    /**
     * Calling equals on the constant first returns false instead of throwing when flow is null;
     * any flow other than "inject", e.g. "extract", gives false.
     */
    public boolean isInject(){
        return  DEPOSIT_FLOW_INJECT.equals(flow);
    }

    /**
     * Case-sensitive match: "inProcess" gives true, while "inprocess" or null give false.
     */
    public boolean isInProcess(){
        return STATE_IN_PROCESS.equals(trade_state);
    }

    /**
     * A failed or in-process record also returns false here, so false by itself does not mean
     * failure.
     */
    public boolean isSuccess(){
        return STATE_SUCCESS.equals(trade_state);
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrade_amount(double trade_amount) {
        this.trade_amount = trade_amount;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTrade_time(long trade_time) {
        this.trade_time = trade_time;
    }
}

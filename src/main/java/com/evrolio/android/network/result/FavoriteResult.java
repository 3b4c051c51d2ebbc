package com.evrolio.android.network.result;

public class FavoriteResult {

    public final static String ACT_ADD_FAVORITE = "add" ;
    public final static String ACT_CANCEL_FAVORITE = "cancel" ;

    private String act ;

    public String getAct() {
        return act;
    }

    /**
     * Only "add" counts. "cancel", null or any other act returns false.
     */
    public boolean isAdd(){
        return ACT_ADD_FAVORITE.equals(act);
    }

    public void setAct(String act) {
        this.act = act;
    }
}

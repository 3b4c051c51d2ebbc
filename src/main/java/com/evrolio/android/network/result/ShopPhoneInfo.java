/*
 * Holds a telephone number and an integer display setting that isDisPlay turns into a boolean.
 */
package com.evrolio.android.network.result;

public class ShopPhoneInfo {
    private String telephone;
    private int display;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    /**
     * True only when display equals 1. A value of 0, 2 or anything else counts as not displayed.
     */
    public boolean isDisPlay(){
        return getDisplay() == 1;
    }
}

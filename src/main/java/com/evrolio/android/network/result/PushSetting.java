/*
 * Holds three notification switches stored as ints. Each isXOn method is true only when its value
 * equals ON (1); OFF (0), which is also the default, and any other number such as 2 read as off.
 */
package com.evrolio.android.network.result;

public class PushSetting {

    public static final int ON = 1;
    public static final int OFF = 0;
    private int im;
    private int spread;
    private int system;

    public int getIm() {
        return im;
    }

    public int getSpread() {
        return spread;
    }

    public int getSystem() {
        return system;
    }

    public boolean isImOn() {
        return im == ON;
    }

    public boolean isSpreadOn() {
        return spread == ON;
    }

    public boolean isSystemOn() {
        return system == ON;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public void setSpread(int spread) {
        this.spread = spread;
    }

    public void setSystem(int system) {
        this.system = system;
    }
}

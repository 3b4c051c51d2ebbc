package com.evrolio.android.module.date.view;

/**
 * Push-setting presenter: loads the settings, updates them and reports whether each switch is on.
 */
public interface DatePickerListener {
    void updateSettings(Integer system, Integer spread, Integer im);

    boolean isSystemMessageEnabled();

    boolean isImMessageEnabled();

    boolean isActivityMessageEnabled();

    void loadSettings();
}

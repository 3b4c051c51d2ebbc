package com.evrolio.android.module.date.view;

/**
 * Callbacks and state queries a date picker uses while the user picks a date.
 */
public interface DatePickerListener {
    void onDateSelected(Integer year, Integer month, Integer day);

    boolean isSelectable();

    boolean hasNext();

    boolean isLoading();

    void reset();
}

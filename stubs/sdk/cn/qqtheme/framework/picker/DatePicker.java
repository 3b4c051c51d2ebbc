// Stand-in for AndroidPicker's date picker (cn.qqtheme.framework.picker, not served by any
// registry): a small working picker. show() opens a dialog holding an android.widget.DatePicker
// limited to the range; OK hands the chosen date to the listener as year, two-digit month (1-12)
// and two-digit day strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {

    private final Activity activity;
    private int[] rangeStart = {1900, 1, 1};
    private int[] rangeEnd = {2100, 12, 31};
    private int[] selected;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * First date that can be picked; month is 1-based.
     */
    public void setRangeStart(int year, int month, int day) {
        rangeStart = new int[]{year, month, day};
    }

    /**
     * Last date that can be picked; month is 1-based.
     */
    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = new int[]{year, month, day};
    }

    /**
     * Date shown when the picker opens; month is 1-based. Without it, today (kept in the range)
     * is shown.
     */
    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        long min = toMillis(rangeStart);
        long max = Math.max(min, toMillis(rangeEnd));
        Calendar initial = Calendar.getInstance();
        if (selected != null) {
            initial.setTimeInMillis(toMillis(selected));
        }
        if (initial.getTimeInMillis() < min) {
            initial.setTimeInMillis(min);
        } else if (initial.getTimeInMillis() > max) {
            initial.setTimeInMillis(max);
        }

        final android.widget.DatePicker picker = new android.widget.DatePicker(activity);
        picker.setMinDate(min);
        picker.setMaxDate(max);
        picker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);

        new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        if (listener != null) {
                            listener.onDatePicked(String.valueOf(picker.getYear()),
                                    twoDigits(picker.getMonth() + 1), twoDigits(picker.getDayOfMonth()));
                        }
                    }
                })
                .show();
    }

    private static long toMillis(int[] date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date[0], date[1] - 1, date[2]);
        return calendar.getTimeInMillis();
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}

/*
 * Turns times into display strings in the default time zone. The units differ between methods:
 * formatMonthDay, formatDateTime and formatDate take epoch seconds and multiply by 1000;
 * formatRelativeTime, formatRelativeDate and getWeekdayLabel take epoch milliseconds; formatClock,
 * formatSpan and the to* helpers take a duration in seconds. Some relative labels come from string
 * resources through EvroLio.application, so that application object must be set before they run.
 */
package com.evrolio.android.util;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String padTwoDigits(int t) {
        // Only 0 to 9 are padded; negatives and values of 10 or more come back as plain numbers.
        if (t >= 0 && t < 10) {
            return "0" + Integer.toString(t);
        } else {
            return "" + t;
        }

    }

    public static String getDateStamp() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; month and day are padded so the stamp is
        // year_MM_dd.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + "_" + (month < 10 ? "0" : "") + month + "_" + (day < 10 ? "0" : "") + day;
    }

    public static String formatClock(int totalSeconds) {
        String clock = "00:00";
        // Zero and negative durations both give 00:00.
        if (totalSeconds <= 0) {
            clock = "00:00";
        } else {
            int totalMinutes = totalSeconds / 60;
            if (totalMinutes < 60) {
                // Under an hour this is MM:SS: 125 gives 02:05.
                int modMinutes = totalSeconds % 60;
                clock = padTwoDigits(totalMinutes) + ":" + padTwoDigits(modMinutes);
            } else {
                int totalHours = totalMinutes / 60;
                // At 100 hours or more (360000 s) the output is capped at 99:59:59; 359999 s still
                // prints normally.
                if (totalHours > 99) {
                    clock = "99:59:59";
                } else {
                    int modMinutes = totalMinutes % 60;
                    // The seconds are whatever remains after whole hours and minutes: 3725 gives
                    // hours 1, minutes 2, seconds 5, so 01:02:05.
                    clock = padTwoDigits(totalHours) + ":" + padTwoDigits(modMinutes) + ":" + padTwoDigits(totalSeconds - totalHours * 3600 - modMinutes * 60);
                }
            }
        }
        return clock;
    }

    public static String formatMonthDay(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        // The month and day are not zero-padded.
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 返回时间格式  今天  时:分    昨天  时:分    前天   时:分  当年： 月-日  时:分   其它 年-月-日  时:分
     *
     * @param dateTime 传入的时间戳，毫秒数
     * @return 格式化后的时间
     */
    public static String formatRelativeTime(long dateTime) {
        if (dateTime == 0)
            return "";
        // Future times and anything under a minute old both read as just now; 0 has already been
        // treated as no time.
        if (dateTime > System.currentTimeMillis() || System.currentTimeMillis() - dateTime < 60 * 1000) {
            return "刚刚";
        }
        Calendar givenCalendar = Calendar.getInstance();
        givenCalendar.setTimeInMillis(dateTime);
        // Despite its name, this Date holds the given time, and that time is what gets formatted.
        Date nowDate = givenCalendar.getTime();
        Calendar calendar = Calendar.getInstance();
        // The boundary starts at today's local midnight, and each before check is strict, so a
        // time exactly at midnight drops to the older bucket.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (calendar.before(givenCalendar)) {
            return "今天  " + (new SimpleDateFormat("H:mm")).format(nowDate);
        }
        // Moves the boundary back one day: at 10:00, a time of 23:30 yesterday fails the today
        // check and passes here, giving the yesterday label plus 23:30.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            return EvroLio.application.getResources().getString(R.string.time_yesterday) + "  " + sdf.format(nowDate);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            return EvroLio.application.getResources().getString(R.string.time_the_day_before_yesterday) + "  " + sdf.format(nowDate);
        }
        // Moves the boundary to January 1 of the current year, so older times in that year show
        // month and day, and earlier ones also show the year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        // After the two day steps back, the boundary can fall in last year's December when today
        // is the 1st or 2nd of January; setting the year puts it back on January 1 of this year.
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("M-d  H:mm");
            return sdf.format(nowDate);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d  H:mm");
        return sdf.format(nowDate);
    }


    private static String toTwoDigits(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + number;
    }

    public static String formatDateTime(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d  H:mm:ss");
        return sdf.format(calendar.getTime());
    }

    public static String formatDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        return calendar.get(Calendar.YEAR) + "-" + toTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + toTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Uses the same buckets as formatRelativeTime, but labels are joined with no spaces and times
     * before this year show only the date.
     */
    public static String formatRelativeDate(long dateTime) {
        if (dateTime == 0)
            return "";
        if (dateTime > System.currentTimeMillis() || System.currentTimeMillis() - dateTime < 60 * 1000) {
            return "刚刚";
        }
        Calendar givenCalendar = Calendar.getInstance();
        givenCalendar.setTimeInMillis(dateTime);
        Date nowDate = givenCalendar.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (calendar.before(givenCalendar)) {
            return "今天" + (new SimpleDateFormat("H:mm")).format(nowDate);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            return EvroLio.application.getResources().getString(R.string.time_yesterday)+sdf.format(nowDate);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            return EvroLio.application.getResources().getString(R.string.time_the_day_before_yesterday)+sdf.format(nowDate);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (calendar.before(givenCalendar)) {
            SimpleDateFormat sdf = new SimpleDateFormat("M-d  H:mm");
            return sdf.format(nowDate);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        return sdf.format(nowDate);
    }


    /**
     * 获取星期描述
     */
    public static String getWeekdayLabel(long timeStamp) {
        // Stays empty only if DAY_OF_WEEK returns a value the switch does not list.
        String result = "";
        long now =  System.currentTimeMillis();
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarGiven = Calendar.getInstance();
        calendarGiven.setTimeInMillis(timeStamp);
        int weekdayNow = calendarNow.get(Calendar.DAY_OF_WEEK);
        int weekdayGiven = calendarGiven.get(Calendar.DAY_OF_WEEK);
        // The same weekday counts as today only within 24 hours of now; a week-old time on the
        // same weekday falls through to its weekday name.
        if (weekdayGiven==weekdayNow && now - timeStamp < 24*60*60*1000) {
            result = "今天";
        }else if ((weekdayGiven == weekdayNow - 1 || (weekdayGiven ==Calendar.SATURDAY&&weekdayNow==Calendar.SUNDAY)) && now - timeStamp < 2*24*60*60*1000) {
            result = "昨天";
        } else {
            switch (weekdayGiven) {
                case Calendar.MONDAY:
                    result = "周一";
                    break;
                case Calendar.TUESDAY:
                    result = "周二";
                    break;
                case Calendar.WEDNESDAY:
                    result = "周三";
                    break;
                case Calendar.THURSDAY:
                    result = "周四";
                    break;
                case Calendar.FRIDAY:
                    result = "周五";
                    break;
                case Calendar.SATURDAY:
                    result = "周六";
                    break;
                case Calendar.SUNDAY:
                    result = "周日";
                    break;
            }
        }
        return result;
    }


    /**
     * Shows only the two largest units: 90061 gives 1天1小时 with minutes dropped, 3725 gives 1小时2分,
     * 125 gives 2分5秒.
     */
    public static String formatSpan(long duration) {
        // 秒为单位
        String ret = "";
        long days = duration / 60 / 60 / 24;
        if (days > 0) {
            ret += days + "天";
            long hours = (duration - days * 60 * 60 * 24) / 60 / 60;
            ret += hours + "小时";
        } else {
            long hours = duration / 60 / 60;
            if (hours > 0) {
                ret += hours + "小时";
                long minutes = (duration - hours * 60 * 60) / 60;
                ret += minutes + "分";
            } else {
                long minutes = duration / 60;
                if (minutes > 0) {
                    ret += minutes + "分";

                    long seconds = duration - minutes * 60;
                    ret += seconds + "秒";

                } else {
                    // Under a minute the minutes still show as zero: 45 gives 0分45秒.
                    ret += "0分" + duration + "秒";
                }
            }
        }
        return ret;
    }

    public static long toDays(long time) {
        return time / 60 / 60 / 24;
    }

    public static long toHours(long time) {
        // The hours part of a seconds duration after whole days; toMinutes does the same for
        // minutes after whole hours, so 90061 gives 1 day, 1 hour, 1 minute.
        return time / 60 / 60 % 24;
    }

    public static long toMinutes(long time) {
        return time / 60 % 60;
    }
}

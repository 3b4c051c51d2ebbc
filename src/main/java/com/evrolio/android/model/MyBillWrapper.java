/*
 * Wraps one row of a bill list: a year/month header, a bill journal entry or a withdrawal record,
 * told apart by the type code. Each constructor sets the type that matches the data it takes, and
 * callers read the getter for that type. getTimeDescription turns the stored year and month into a
 * header label relative to today's calendar.
 */
package com.evrolio.android.model;

import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.network.result.WithdrawRecord;

import java.util.Calendar;

public class MyBillWrapper {
    public static final int TYPE_TIME = 0;
    public static final int TYPE_JOURNAL = 1;
    public static final int TYPE_WITHDRAW = 2;
    /**
     * No constructor sets this type code; it can only be reached through setType.
     */
    public static final int TYPE_NO_MORE = 3;

    private int mYear;
    /**
     * One-based month, compared against Calendar.MONTH + 1 in getTimeDescription.
     */
    private int mMonth;
    // 0: time; 1:journal; 2: withdraw
    private int mType = TYPE_TIME;
    private BillJournal mJournal;
    private WithdrawRecord mWithdrawRecord;

    /**
     * Header row; the type stays TYPE_TIME from the field initializer.
     */
    public MyBillWrapper(int year, int month) {
        mYear = year;
        mMonth = month;
    }

    public MyBillWrapper(BillJournal journal) {
        mType = TYPE_JOURNAL;
        mJournal = journal;
    }

    public MyBillWrapper(WithdrawRecord withdrawRecord) {
        mType = TYPE_WITHDRAW;
        mWithdrawRecord = withdrawRecord;
    }

    public BillJournal getJournal() {
        return mJournal;
    }

    public int getMonth() {
        return mMonth;
    }

    /**
     * Adds a year prefix only for other years, and the current month reads as 本月. With today in
     * year Y and month 5: (Y, 5) gives 本月, (Y, 3) gives 3月, and (Y-1, 5) gives Y-1, 年, a space,
     * then 5月.
     */
    public String getTimeDescription() {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);

        String yearDescription = "";
        if (curYear != mYear) {
            yearDescription = mYear + "年" + " ";
        }

        String monthDescription;
        // Calendar.MONTH counts from 0, so 1 is added before comparing with the one-based mMonth.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        if (curYear == mYear && curMonth == mMonth) {
            monthDescription = "本月";
        } else {
            monthDescription = mMonth + "月";
        }

        return yearDescription + monthDescription;
    }

    public int getType() {
        return mType;
    }

    public WithdrawRecord getWithdrawRecord() {
        return mWithdrawRecord;
    }

    public int getYear() {
        return mYear;
    }

    public void setJournal(BillJournal journal) {
        mJournal = journal;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setWithdrawRecord(WithdrawRecord withdrawRecord) {
        mWithdrawRecord = withdrawRecord;
    }

    public void setYear(int year) {
        mYear = year;
    }
}

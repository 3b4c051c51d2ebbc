/*
 * Keeps the general search keyword history in the recent_search table, through a single lazily
 * created instance. Every instance method is synchronized, so calls on that instance never
 * overlap. Each method opens the database, runs one statement and then closes it. With keyword as
 * the primary key, adding a keyword that is already stored has no effect, and updateKeyword is
 * what moves it to the front by giving it a fresh time. hasKeyword tells which of those two
 * applies.
 */
package com.evrolio.android.searchhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键词操作类
 */

public class RecentSearchDao {
    private static RecentSearchDao instance;

    /**
     * Opens database "xsb" at version 2, shared with InfoRecentSearchDao's table.
     */
    private SQLiteOpenHelper dbHelper;

    private RecentSearchDao(Context context) {
        dbHelper = new SearchDbHelper(context, "xsb", null, 2);
    }

    /**
     * The context matters only on the first call, when the helper is built.
     */
    public static synchronized RecentSearchDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecentSearchDao(context);
        }
        return instance;
    }

    public synchronized List<String> getKeywords() {
        // Reads through the writable handle, closed again before returning.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Sorting on epoch-millisecond times puts the newest keyword first.
        String sql = "select * from recent_search order by time desc";
        Cursor c = db.rawQuery(sql, null);
        List<String> keywords = new ArrayList<>();
        while (c.moveToNext()) {
            // The column is found by name since every column is selected.
            keywords.add(c.getString(c.getColumnIndex("keyword")));
        }
        c.close();
        db.close();
        return keywords;
    }

    public synchronized void addKeyword(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }
        // Leading and trailing spaces are dropped, so " shoes" and "shoes" share one row.
        keyword = keyword.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("time", time);
        // If the keyword is already present, insert returns -1 and the stored time is kept.
        db.insert("recent_search", null, values);
        db.close();
    }

    public synchronized void clearKeywords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The "1=1" clause matches every row.
        db.delete("recent_search", "1=1", null);
        db.close();
    }

    public synchronized void updateKeyword(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }
        keyword = keyword.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("time", time);
        // Refreshes the time of the matching row; if none matches, nothing changes.
        db.update("recent_search", values, "keyword = ?", new String[]{keyword});
        db.close();
    }

    public synchronized boolean hasKeyword(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            return false;
        }
        keyword = keyword.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from recent_search where keyword = ?";
        Cursor c = db.rawQuery(sql, new String[]{keyword});
        // Any matching row makes the result true.
        boolean has = c.moveToNext();
        c.close();
        db.close();
        return has;
    }

    public synchronized void removeKeyword(String keyword) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes by the exact argument, untrimmed; a null argument becomes the text "null".
        db.delete("recent_search", "keyword=?", new String[]{String.valueOf(keyword)});
        db.close();
    }
}

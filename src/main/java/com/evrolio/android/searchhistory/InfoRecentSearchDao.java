/*
 * Keeps the keyword history for information searches in the information_recent_search table,
 * through a single lazily created instance. Every instance method is synchronized, so calls on the
 * shared instance never interleave. Each method opens the database, runs one statement and closes
 * it again. Because keyword is the table's primary key, addKeyword on an existing keyword changes
 * nothing, while updateKeyword only refreshes the time of an existing row. hasKeyword therefore
 * tells which of the two applies.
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
 * 资讯搜索关键词操作类
 */

public class InfoRecentSearchDao {
    private static InfoRecentSearchDao instance;

    /**
     * Uses database "xsb" at version 2, the same file as RecentSearchDao, so both tables live
     * together.
     */
    private SQLiteOpenHelper dbHelper;

    private InfoRecentSearchDao(Context context) {
        dbHelper = new SearchDbHelper(context, "xsb", null, 2);
    }

    /**
     * Only the first caller's context builds the helper; contexts passed on later calls are
     * ignored.
     */
    public static synchronized InfoRecentSearchDao getInstance(Context context) {
        if (instance == null) {
            instance = new InfoRecentSearchDao(context);
        }
        return instance;
    }

    public synchronized List<String> getKeywords() {
        // The writable handle is used even for reads; it is closed at the end and reopened by the
        // next call.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Time is stored in epoch milliseconds, so the most recently added or updated keyword
        // comes first.
        String sql = "select * from information_recent_search order by time desc";
        Cursor c = db.rawQuery(sql, null);
        List<String> keywords = new ArrayList<>();
        while (c.moveToNext()) {
            // Looks up the column by name because the query selects all columns.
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
        // Trimming makes " news " and "news" the same stored keyword.
        keyword = keyword.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("time", time);
        // On a primary key clash insert returns -1 and leaves the existing row and its time as
        // they were.
        db.insert("information_recent_search", null, values);
        db.close();
    }

    public synchronized void clearKeywords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // "1=1" matches every row, so the whole history is removed.
        db.delete("information_recent_search", "1=1", null);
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
        // Rewrites the keyword with its own value plus a new time; a missing keyword leaves zero
        // rows changed.
        db.update("information_recent_search", values, "keyword = ?", new String[]{keyword});
        db.close();
    }

    public synchronized boolean hasKeyword(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            return false;
        }
        keyword = keyword.trim();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from information_recent_search where keyword = ?";
        Cursor c = db.rawQuery(sql, new String[]{keyword});
        // True when at least one row matches the trimmed keyword.
        boolean has = c.moveToNext();
        c.close();
        db.close();
        return has;
    }

    public synchronized void removeKeyword(String keyword) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches the argument exactly, with no empty check or trim; String.valueOf turns null
        // into the text "null".
        db.delete("information_recent_search", "keyword=?", new String[]{String.valueOf(keyword)});
        db.close();
    }
}

/*
 * Creates and opens the "xsb" database holding the recent_search and information_recent_search
 * tables, each keyed by keyword with an INTEGER time.
 */
package com.evrolio.android.searchhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDbHelper extends SQLiteOpenHelper {

    /**
     * Holds the writable handle opened by the most recent helper construction; being static, it is
     * shared by all helpers.
     */
    private static SQLiteDatabase database;

    public SearchDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        // Opening here runs onCreate or onUpgrade right away, at construction time.
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_search(keyword varchar primary key,time INTEGER );");   // 搜索关键字表
        db.execSQL("CREATE TABLE IF NOT EXISTS information_recent_search(keyword varchar primary key,time INTEGER );");   // 资讯搜索关键字表

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate uses CREATE TABLE IF NOT EXISTS, so an older file lacking a table gains it and
        // existing rows stay.
        if (newVersion != oldVersion) {
            onCreate(db);
        }
    }
}

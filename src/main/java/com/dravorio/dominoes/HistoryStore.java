package com.dravorio.dominoes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

/** One user's past games in a table of the game database, newest first. */
public class HistoryStore {
    private final SQLiteDatabase db;
    private final String table;

    public HistoryStore(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, room TEXT, results TEXT,"
                + " points INTEGER, bet INTEGER, win INTEGER, mode INTEGER, ts INTEGER)");
    }

    public void insert(JSONArray results, String room, int points, int bet, int win, int mode) {
        ContentValues v = new ContentValues();
        v.put("room", room);
        v.put("results", results.toString());
        v.put("points", points);
        v.put("bet", bet);
        v.put("win", win);
        v.put("mode", mode);
        v.put("ts", System.currentTimeMillis());
        db.insert(table, null, v);
    }

    public Cursor query() {
        return db.query(table, null, null, null, null, null, "_id DESC");
    }
}

/*
 * A process-wide SQLite helper over three tables that share one schema: an auto-increment id and
 * the content text. Reads take the oldest rows first by id, and a sent batch is removed by
 * deleting its id range, so a caller queries, sends, then deletes from the first to the last id it
 * got. The public methods are synchronized on the one instance, so a query and a delete never
 * overlap.
 */
package com.weltetia.jdma.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdma.data.ReportRecord;

import java.util.ArrayList;

/**
 * Event store of the analytics SDK: table statistic (report type 0), quick_log (type 1) and
 * cached_record, whose rows go out first in every batch. Each row is one event's JSON text.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "jdma.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_CACHED = "cached_record";
    /**
     * onCreate creates all three tables in this order.
     */
    private static final String[] TABLES = {"statistic", "quick_log", TABLE_CACHED};

    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps an activity from being held by the singleton.
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized int getCount(String table) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    public ArrayList<ReportRecord> queryCachedRecords(int limit) {
        return queryRecords(TABLE_CACHED, limit);
    }

    /** The oldest rows of the table, at most limit of them, in id order. */
    public synchronized ArrayList<ReportRecord> queryRecords(String table, int limit) {
        ArrayList<ReportRecord> records = new ArrayList<>();
        // The limit goes in as a bound argument, but the table name is joined into the SQL text,
        // so it must be one of TABLES.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, content FROM " + table + " ORDER BY id LIMIT ?",
                new String[]{String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                records.add(new ReportRecord(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** Deletes the rows firstId..lastId and returns how many went. */
    public synchronized int delete(String table, long firstId, long lastId) {
        // Both bounds are inclusive: firstId 5 and lastId 9 removes up to five rows, and fewer if
        // some ids in between are already gone.
        return getWritableDatabase().delete(table, "id >= ? AND id <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
    }

    public synchronized void clearCachedRecords() {
        getWritableDatabase().delete(TABLE_CACHED, null, null);
    }
}

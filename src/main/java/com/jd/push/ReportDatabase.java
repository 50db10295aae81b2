/*
 * Keeps queued report strings in one SQLite table with an auto-increment id, so reading by
 * ascending id returns them oldest first. One process-wide instance, built on the application
 * context, serves all callers. Its synchronized methods keep insert, read and delete from
 * interleaving. Callers insert batches, read up to a limit, then delete the id range they read.
 */
package com.jd.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Reports waiting for upload, one JSON object per row, oldest first.
 */
public final class ReportDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "report_data";
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static ReportDatabase instance;

    private ReportDatabase(Context context) {
        super(context, "jd_base_reporter.db", null, 1);
    }

    public static synchronized ReportDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the helper from holding on to a short-lived Activity.
            instance = new ReportDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the whole batch in one transaction. If an insert throws, endTransaction runs without
     * the success mark and none of the rows stay.
     */
    public synchronized void insert(ArrayList<String> contents) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String content : contents) {
                ContentValues values = new ContentValues();
                values.put("content", content);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns at most limit rows, lowest id first; each DataRecord gets the id as text plus the
     * content.
     */
    public synchronized ArrayList<DataRecord> query(Long limit) {
        ArrayList<DataRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "content"}, null, null,
                null, null, "id ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                records.add(new DataRecord(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Deletes the rows from firstId to lastId, the range the given records were read from.
     */
    public synchronized int delete(ArrayList<DataRecord> records, long firstId, long lastId) {
        // Both bounds are inclusive, so firstId 5 and lastId 9 removes ids 5 to 9 (up to five
        // rows); returns the number of rows deleted.
        return getWritableDatabase().delete(TABLE, "id >= ? AND id <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
    }
}

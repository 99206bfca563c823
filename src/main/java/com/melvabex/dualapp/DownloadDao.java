/*
 * Keeps download tasks in a single SQLite table and maps its rows to DownloadTask objects. All
 * methods share one static SQLiteOpenHelper, which db() creates on first use if init() was never
 * called. Each call opens the writable database through that helper. Writes are keyed by the
 * task's string id, and every read goes through query().
 */
package com.melvabex.dualapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored download tasks, one row per task id, in SQLite.
 */
public class DownloadDao {
    private static final String TABLE = "download_task";
    /**
     * Shared by all callers. Each call to init() replaces it, so calling init() once, early, keeps
     * a single helper for the process.
     */
    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context context) {
        // Only the application context is kept, so the helper holds no Activity. The table is
        // created the first time the database opens.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // New rows start with size -1 and with download_size and status at 0, because
                // insertTask() never sets those columns. Because id is UNIQUE, at most one row can
                // exist per task id.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE,"
                        + " type INTEGER, name TEXT, url TEXT, path TEXT, extra TEXT,"
                        + " size INTEGER DEFAULT -1, download_size INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Creates the helper lazily, so callers don't have to call init() first. It shares init()'s
     * class lock, so two threads can't create two helpers.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            init(context);
        }
        return helper.getWritableDatabase();
    }

    public static DownloadTask queryTask(Context context, String id) {
        List<DownloadTask> tasks = query(context, "id = ?", new String[]{id});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public static long insertTask(Context context, String id, int type, String name, String url, String path, String extra) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("name", name);
        values.put("url", url);
        values.put("path", path);
        values.put("extra", extra);
        // Returns the new _id, or -1 when the insert fails, for example when a row with this id
        // already exists.
        return db(context).insert(TABLE, null, values);
    }

    public static int deleteTask(Context context, String id) {
        // Returns the number of rows removed, which is 0 when the id is unknown.
        return db(context).delete(TABLE, "id = ?", new String[]{id});
    }

    public static int updateTask(Context context, String id, ContentValues values) {
        // Only the columns present in values change. Returns 0 when no row has this id.
        return db(context).update(TABLE, values, "id = ?", new String[]{id});
    }

    public static int updateStatus(Context context, String id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return updateTask(context, id, values);
    }

    /**
     * Never null: no match gives an empty list.
     */
    public static List<DownloadTask> query(Context context, String selection, String[] args) {
        List<DownloadTask> tasks = new ArrayList<>();
        // Sorted by _id, so tasks come back in the order they were inserted.
        Cursor cursor = db(context).query(TABLE, null, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                task.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                task.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                task.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                task.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                task.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                task.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                task.setDownloadedSize(cursor.getLong(cursor.getColumnIndexOrThrow("download_size")));
                task.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                tasks.add(task);
            }
        } finally {
            // Closing in finally releases the cursor even if a column lookup throws.
            cursor.close();
        }
        return tasks;
    }
}

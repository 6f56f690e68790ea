/*
 * Keeps calendar events in a single SQLite table and serves that table through the ContentProvider
 * calls. The table is created on the first database open, with fixed event columns followed by one
 * TEXT column per PLAN_COLUMNS entry, in that order. Every query, insert, update and delete goes
 * straight to that table with the caller's selection and arguments. The URI passed in is never
 * consulted, so a URI with a row id appended still reaches the whole table.
 */
package com.daldelor.extendedcalendarview;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores calendar events in one SQLite table. start/end are milliseconds, start_day/end_day Julian
 * days (end_day may be null: the event covers only its start day); the plan columns are text
 * copied from the plan the event belongs to.
 */
public class CalendarProvider extends ContentProvider {

    public static final String AUTHORITY = "com.daldelor.extendedcalendarview.calendarprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");

    static final String TABLE = "events";
    /**
     * Each name becomes a TEXT column, so plan numbers and flags are stored and read back as
     * strings. A name added here reaches only databases created afterwards: the create step runs
     * once per database file, and the upgrade step leaves existing tables as they are.
     */
    static final String[] PLAN_COLUMNS = {"listId", "listCode", "listUserId", "listName", "listTags", "listPriority",
            "listStatus", "listStartDate", "listStartTime", "listEndDate", "listEndTime", "listSort", "notifyEachTime",
            "notifyActivityRelated", "notifyStatusUpdate", "notifyActivityCommentsUpdate", "notifyNever", "attOption",
            "listActive", "planUpdateTime", "notifyDueDate", "dailyDigest", "listMail", "enableEntered", "enableType",
            "planDescription", "listType", "shareId", "planUserId", "shareEmailId", "privateLink", "planId", "accessType"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; the table is created on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), "extendedcalendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The end column is quoted because END is an SQL keyword; readers still ask for it
                // by the plain name end.
                StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "color INTEGER, location TEXT, description TEXT, event TEXT, "
                        + "start INTEGER, start_day INTEGER, \"end\" INTEGER, end_day INTEGER");
                for (String column : PLAN_COLUMNS) {
                    sql.append(", ").append(column).append(" TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are null, so callers filter only through selection and order only
        // through sortOrder.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for every URI, including one that names a single
        // row.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".events";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written, which becomes null
        // here; otherwise the row id is appended, e.g. id 7 gives CONTENT_URI followed by /7.
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}

/*
 * Stores notes in one SQLite table. query, insert, update and delete ignore the URI's path and act
 * on that table with the caller's selection. Each write notifies observers of the URI it was
 * given, and query registers its cursor on that URI. Cursors opened through CONTENT_URI_NOTES are
 * therefore told of writes made through it.
 */
package com.mitara.notes.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.mitara.notes.utils.Constants;

/**
 * The notes, one row each, in the SQLite table "notes".
 */
public class NotesProvider extends ContentProvider {
    public static final Uri CONTENT_URI_NOTES = Uri.parse("content://" + Constants.SYNC_AUTHORITY + "/notes");
    private static final String TABLE_NOTES = "notes";

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "notes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT never reuses an _id, so ordering by _id descending puts the latest
            // insert first. Markdown rows store 1 and plain ones 0.
            db.execSQL("CREATE TABLE " + TABLE_NOTES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, detail TEXT, markdown INTEGER DEFAULT 0,"
                    + " notes_content_md5 TEXT, weibo_text TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_NOTES, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Observers of the queried URI are told when this cursor's data may be stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.mitara.notes";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE_NOTES, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is always built on CONTENT_URI_NOTES, whatever URI was passed in.
        // SQLiteDatabase.insert gives -1 when it fails, so such a URI ends in -1.
        return ContentUris.withAppendedId(CONTENT_URI_NOTES, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_NOTES, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE_NOTES, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}

/*
 * A ContentProvider over one SQLite table of search keywords, plus static helpers that the search
 * screen calls directly instead of going through a ContentResolver. onCreate opens the database
 * and stores it in a static field, so the static helpers work only after the provider has been
 * created in the same process. Query, insert, delete and update serve only the "keyword"
 * collection URI. saveSearchKeyword keeps the history free of duplicates and bounded in size
 * inside one transaction. The static helpers never call notifyChange, so cursors registered
 * through query are not told about their changes.
 */
package com.norremex.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class SearchProvider extends ContentProvider {
    /**
     * AUTHORITY is a compile-time constant, so its value is already inlined here even though it is
     * declared on the next line.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + SearchProvider.AUTHORITY + "/keyword");
    public static final String AUTHORITY = "com.norremex.android.provider.SearchProvider";
    public static final String TABLE_NAME = "SearchHistoryTable";
    private static final int KEYWORD_CODE = 1;
    private static final int KEYWORD_ID_CODE = 101;
    /**
     * saveSearchKeyword removes one oldest row only when more than 500 rows remain after
     * deduplication, and then inserts. With 501 rows it deletes one, leaving 500, and then
     * inserts, so the table settles at 501 rows.
     */
    private static final int MAX_HISTORY_SIZE = 500;
    private static final UriMatcher URI_MATCHER;

    private static final String TAG = "SearchProvider";

    private SearchProviderDbHelper dbHelper;
    /**
     * Static so the static helpers can use the connection that onCreate opens. Until then it is
     * null.
     */
    private static SQLiteDatabase database;

    /**
     * Passed to the open helper; raising it makes SQLiteOpenHelper call onUpgrade on the next
     * open.
     */
    private final int DATABASE_VERSION = 20160601;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // "keyword" maps to the collection code. "keyword/#" matches a numeric id, but only
        // getType handles it.
        URI_MATCHER.addURI(AUTHORITY, "keyword", KEYWORD_CODE);
        URI_MATCHER.addURI(AUTHORITY, "keyword/#", KEYWORD_ID_CODE);
    }

    public SearchProvider()
    {
    }

    @Override
    public boolean onCreate()
    {
        CommonUtils.logDebug(TAG, "onCreate");

        try
        {
            // AUTHORITY doubles as the database file name.
            dbHelper = new SearchProviderDbHelper(getContext(), AUTHORITY, null, DATABASE_VERSION);
            // Opening here creates the file and runs the helper's onCreate on first use. Any
            // failure is logged and the method falls through to return false.
            database = dbHelper.getWritableDatabase();

            // dbHelper was just assigned, so this returns true whenever getWritableDatabase
            // succeeded.
            return dbHelper != null;
        }
        catch (SQLiteFullException e)
        {
            CommonUtils.logError(TAG, "onCreate SQLiteFullException=" + e.toString());
        }
        catch (SQLiteException e)
        {
            CommonUtils.logError(TAG, "onCreate SQLiteException=" + e.toString());
        }
        catch (Exception e)
        {
            CommonUtils.logError(TAG, "onCreate=" + e.toString());
        }

        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor;

        // Only the collection URI is queryable. Any other URI, including "keyword/#", throws
        // SQLException, and its message says "insert" for every operation.
        switch (URI_MATCHER.match(uri))
        {
            case KEYWORD_CODE:
            {
                builder.setTables(TABLE_NAME);
                cursor = builder.query(database, projection, selection, selectionArgs, null, null,
                        sortOrder, null);
                // Registers the cursor for this URI so that the notifyChange calls in insert,
                // delete and update reach its observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        String type = null;

        switch (URI_MATCHER.match(uri))
        {
            case KEYWORD_CODE:
                type = "vnd.android.cursor.dir/" + AUTHORITY;
                break;
            case KEYWORD_ID_CODE:
                type = "vnd.android.cursor.item/" + AUTHORITY;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        CommonUtils.logDebug(TAG, "insert()");

        Uri resultUri;
        long rowID;

        switch (URI_MATCHER.match(uri))
        {
            case KEYWORD_CODE:
            {

                // SQLiteDatabase.insert returns -1 on failure. In that case no URI is built and no
                // change is broadcast, and the caller gets null.
                rowID = database.insert(TABLE_NAME, "", values);
                if (rowID > 0)
                {
                    resultUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
                else
                {
                    resultUri = null;
                }

                break;
            }
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        CommonUtils.logDebug(TAG, "delete()");

        int count;

        switch (URI_MATCHER.match(uri))
        {
            case KEYWORD_CODE:
            {
                // A null selection deletes every row. Observers are notified even when the count
                // is 0.
                count = database.delete(TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        CommonUtils.logDebug(TAG, "update()");

        int count;

        switch (URI_MATCHER.match(uri))
        {
            case KEYWORD_CODE:
            {
                // Observers are notified even when no row matched the selection.
                count = database.update(TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }

        return count;
    }

    /**
     * Reads straight from the static database, newest first by _id. It returns at most 20
     * keywords: 35 rows give the 20 newest, and an empty table gives an empty list because
     * moveToFirst is false.
     */
    public static ArrayList<String> getSearchHistory2()
    {
        CommonUtils.logDebug(TAG, "getSearchHistory()");

        ArrayList<String> list = new ArrayList<String>();

        // Query data, newest first.
        Cursor cursor = database.query(SearchProvider.TABLE_NAME, null, null, null, null, null, "_id DESC");

        if (cursor != null)
        {
            String keyword;

            // Collect at most 20 keywords.
            if (cursor.moveToFirst())
            {
                do
                {
                    // Get keyword.
                    keyword = cursor.getString(cursor.getColumnIndex(DbColumns.KEYWORD));
                    // Save keyword in the list.
                    list.add(keyword);
                }
                while (list.size() < 20 && cursor.moveToNext());
            }

            // Close cursor.
            cursor.close();
        }

        return list;
    }

    public static void saveSearchKeyword(String keyword)
    {
        CommonUtils.logDebug(TAG, "newSearchKeyword()");

        // Empty or null keywords are ignored. Whitespace is not trimmed, so "  " is stored as it
        // is.
        if (keyword == null || "".equals(keyword))
        {
            return;
        }

        // Remove same keyword
        database.beginTransaction();
        // The dedupe delete, the trim and the insert commit together. If anything throws before
        // setTransactionSuccessful, endTransaction in finally rolls all of them back.
        try
        {
            // Removing the earlier copy and inserting again gives the keyword a new, higher
            // AUTOINCREMENT id, so a repeated search moves to the top of the newest-first history.
            database.delete(TABLE_NAME, DbColumns.KEYWORD + "=?", new String[]{keyword});

            // Remove oldest keyword
            Cursor cursor = database.query(SearchProvider.TABLE_NAME, null, null, null, null, null, "_id ASC");

            if (cursor != null)
            {
                // Rows come back in ascending id order, so the first row is the oldest. Only that
                // one row is removed per call.
                if (cursor.getCount() > MAX_HISTORY_SIZE && cursor.moveToFirst())
                {
                    int id = cursor.getInt(cursor.getColumnIndex(DbColumns.ID));
                    // SQLite column names are case-insensitive, so "_ID" matches the _id column.
                    database.delete(TABLE_NAME, "_ID=" + id, null);
                }
                cursor.close();
            }

            // Insert keyword
            ContentValues values = new ContentValues();
            values.put(DbColumns.KEYWORD, keyword);
            database.insert(SearchProvider.TABLE_NAME, null, values);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row through the static connection without notifying any ContentResolver
     * observers.
     */
    public static void clearSearchHistory()
    {
        CommonUtils.logDebug(TAG, "deleteAllKeyword()");
        database.delete(SearchProvider.TABLE_NAME, null, null);
    }

    private class SearchProviderDbHelper extends SQLiteOpenHelper
    {
        /**
         * AUTOINCREMENT keeps ids from being reused after deletes, so ordering by _id stays the
         * same as insertion order.
         */
        private final String createTableSql = "CREATE TABLE " + SearchProvider.TABLE_NAME + " ( "
                + "   _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    keyword TEXT " + ") ";

        public SearchProviderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory
                factory, int version)
        {
            super(context, name, factory, version);
            CommonUtils.logDebug(TAG, "DBOpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            CommonUtils.logDebug(TAG, "DBOpenHelper.onCreate");

            try
            {
                // A failure is logged at debug level and swallowed, so opening the database still
                // succeeds without the table.
                database.execSQL(createTableSql);
            }
            catch (Exception e)
            {
                CommonUtils.logDebug(TAG, "DBOpenHelper.onCreate Exception=" + e.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            CommonUtils.logDebug(TAG, "DBOpenHelper.onUpgrade upgrading from version "
                    + oldVersion + " to" + newVersion + ", which will destroy all old data");

            // No DROP runs. initTables only repeats the CREATE TABLE, which fails on an existing
            // table; onCreate catches and logs that error, and the stored rows remain.
            initTables(database);
        }

        private void initTables(SQLiteDatabase database)
        {
            CommonUtils.logDebug(TAG, "DBOpenHelper.initTables");

            onCreate(database);
        }
    }
}

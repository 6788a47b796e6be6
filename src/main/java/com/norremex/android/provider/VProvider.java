/*
 * A ContentProvider whose only work is building a SQLiteOpenHelper at creation time. Its query,
 * getType, insert, delete and update return null or 0 for every URI without touching a database.
 * The helper opens a database and runs its onCreate or onUpgrade only when getReadableDatabase or
 * getWritableDatabase is called, which this class does not do. The helper logs and swallows SQL
 * errors, and an upgrade only repeats the creation step.
 */
package com.norremex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.norremex.android.util.CommonUtils;

public class VProvider extends ContentProvider {
    public static final String AUTHORITY = "com.norremex.android.provider.VProvider";
    /**
     * No patterns are added in the static block, so match returns NO_MATCH for every URI.
     */
    private static final UriMatcher URI_MATCHER;

    private final String TAG = "VProvider";

    private VProviderDbHelper dbHelper;

    /**
     * Raising it would route the next database open through onUpgrade.
     */
    private final int DATABASE_VERSION = 20160222;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    }

    public VProvider() {
    }

    @Override
    public boolean onCreate() {
        CommonUtils.logDebug(TAG, "onCreate");

        try {
            // Constructing SQLiteOpenHelper does not open or create the database file; that
            // happens on the first database request.
            dbHelper = new VProviderDbHelper(getContext(), AUTHORITY, null, DATABASE_VERSION);

            // The helper was just assigned, so this returns true whenever the constructor returns
            // normally.
            return dbHelper != null;
        } catch (SQLiteFullException e) {
            CommonUtils.logError(TAG, "onCreate SQLiteFullException=" + e.toString());
        } catch (SQLiteException e) {
            CommonUtils.logError(TAG, "onCreate SQLiteException=" + e.toString());
        } catch (Exception e) {
            CommonUtils.logError(TAG, "onCreate=" + e.toString());
        }

        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Every query returns a null cursor, whatever the URI or arguments.
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private class VProviderDbHelper extends SQLiteOpenHelper
    {
        private final String createSql = "";
        private final String createIndexSql = "";
        private final String dropSql = "";
        private final String upgradeSql = "";
        private final String seedSql = "";

        public VProviderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                 int version)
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
                // Any exception from execSQL is caught below, logged at debug level and swallowed,
                // so opening would still complete.
                database.execSQL(createSql);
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

            // Only repeats the creation statement through initTables; no statement here removes
            // existing data.
            initTables(database);
        }

        private void initTables(SQLiteDatabase database)
        {
            CommonUtils.logDebug(TAG, "DBOpenHelper.initTables");

            onCreate(database);
        }
    }
}

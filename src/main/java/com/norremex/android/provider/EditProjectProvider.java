/*
 * Stores video-editing projects and their layers in a SQLite database, and exposes the tables both
 * through ContentProvider calls and through static helper methods. onCreate opens the writable
 * database and keeps it in a static field that every static helper reads, so the helpers can work
 * only after the provider has been created. The ContentProvider methods map a collection URI to
 * its table and send change notifications. The static helpers build or read VideoProject,
 * VideoClip, ClipInfo, SubtitleItem, ProductItem and EditAction objects column by column, and each
 * static write runs in its own transaction. Loading a project reads its row and then one child
 * table at a time, keeping only rows whose deleted column is 0, except in the undo history, which
 * is read whole.
 */
package com.norremex.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

import com.norremex.android.R;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.clip.ClipInfo;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.clip.VideoClip;
import com.norremex.android.editing.undo.EditAction;
import com.norremex.android.parser.Product;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

/**
 * Instance methods serve ContentResolver requests, and static methods work on the same database
 * directly. The static methods never call notifyChange, so a cursor returned by query gets no
 * change notice when those methods write.
 */
public class EditProjectProvider extends ContentProvider {
    private static final String TAG = "EditProjectProvider";
    private static final String LOG_PREFIX = " %% %% %% %% %% ";
    /**
     * Match codes for the UriMatcher. Each collection URI has a code from 1 to 9, and its
     * single-row form adds 100: subtitle is 4 and subtitle/# is 104. Only getType accepts the
     * single-row codes; the data methods throw on them.
     */
    private static final int PROJECT_DIR = 1;
    private static final int PROJECT_ITEM = 101;
    private static final int VIDEO_CLIP_DIR = 2;
    private static final int VIDEO_CLIP_ITEM = 102;
    private static final int AUDIO_CLIP_DIR = 3;
    private static final int AUDIO_CLIP_ITEM = 103;
    private static final int SUBTITLE_DIR = 4;
    private static final int SUBTITLE_ITEM = 104;
    private static final int PRODUCT_DIR = 5;
    private static final int PRODUCT_ITEM = 105;
    private static final int FILTER_GROUP_DIR = 6;
    private static final int FILTER_GROUP_ITEM = 106;
    private static final int FILTER_DIR = 7;
    private static final int FILTER_ITEM = 107;
    private static final int THEME_DIR = 8;
    private static final int THEME_ITEM = 108;
    private static final int UNDO_HISTORY_DIR = 9;
    private static final int UNDO_HISTORY_ITEM = 109;

    /**
     * Also used by onCreate as the database file name and by getType as the MIME subtype, so
     * changing it points the helper at a different file.
     */
    public static final String AUTHORITY = "com.norremex.android.provider.EditProjectProvider";
    /**
     * Handed to the helper. A new file runs onCreate, and opening an existing file stored with a
     * lower version runs onUpgrade.
     */
    private final int DATABASE_VERSION = 20160601;
    /**
     * Table names used in every query and, for the tables the helper creates, inside its CREATE
     * statements. A renamed constant makes the code read and write a table with the new name and
     * leaves rows under the old name unread.
     */
    public static final String PROJECT_TABLE = "ProjectTable";
    public static final String VIDEO_CLIP_TABLE = "VideoClipTable";
    public static final String AUDIO_CLIP_TABLE = "AudioClipTable";
    public static final String SUBTITLE_TABLE = "SubtitleTable";
    public static final String PRODUCT_TABLE = "ProductTable";
    public static final String FILTER_GROUP_TABLE = "FilterGroupTable";
    public static final String FILTER_TABLE = "FilterTable";
    public static final String THEME_TABLE = "ThemeTable";
    public static final String UNDO_HISTORY_TABLE = "UndoHistoryTable";

    public static final Uri PROJECT_URI = Uri.parse("content://" + AUTHORITY + "/project");
    public static final Uri VIDEO_CLIP_URI = Uri.parse("content://" + AUTHORITY + "/videoclip");
    public static final Uri AUDIO_CLIP_URI = Uri.parse("content://" + AUTHORITY + "/audioclip");
    public static final Uri SUBTITLE_URI = Uri.parse("content://" + AUTHORITY + "/subtitle");
    public static final Uri PRODUCT_URI = Uri.parse("content://" + AUTHORITY + "/product");
    public static final Uri FILTER_GROUP_URI = Uri.parse("content://" + AUTHORITY + "/filtergroup");
    public static final Uri FILTER_URI = Uri.parse("content://" + AUTHORITY + "/filter");
    public static final Uri THEME_URI = Uri.parse("content://" + AUTHORITY + "/theme");
    public static final Uri UNDO_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/undohistory");

    /**
     * Filled once in the static block before any instance exists, and read by every URI-based
     * method.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Shared by all instances and every static helper. It is null until onCreate succeeds;
     * ContentProvider.onCreate runs when the hosting process starts, before Application.onCreate.
     * A static helper called while it is null throws inside its own try and ends in that helper's
     * catch block.
     */
    private static SQLiteDatabase database;

    /**
     * Holds the open helper that owns the connection stored in database.
     */
    private DatabaseHelper dbHelper;

    static {
        // With NO_MATCH as the root code, any URI that matches no pattern gives -1 and falls to
        // the default branch of each switch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI(AUTHORITY, "project", PROJECT_DIR);
        // The # wildcard matches only a numeric segment, so project/3 gives PROJECT_ITEM and
        // project/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "project/#", PROJECT_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "videoclip", VIDEO_CLIP_DIR);
        URI_MATCHER.addURI(AUTHORITY, "videoclip/#", VIDEO_CLIP_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "audioclip", AUDIO_CLIP_DIR);
        URI_MATCHER.addURI(AUTHORITY, "audioclip/#", AUDIO_CLIP_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "subtitle", SUBTITLE_DIR);
        URI_MATCHER.addURI(AUTHORITY, "subtitle/#", SUBTITLE_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "product", PRODUCT_DIR);
        URI_MATCHER.addURI(AUTHORITY, "product/#", PRODUCT_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "filtergroup", FILTER_GROUP_DIR);
        URI_MATCHER.addURI(AUTHORITY, "filtergroup/#", FILTER_GROUP_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "filter", FILTER_DIR);
        URI_MATCHER.addURI(AUTHORITY, "filter/#", FILTER_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "theme", THEME_DIR);
        URI_MATCHER.addURI(AUTHORITY, "theme/#", THEME_ITEM);

        URI_MATCHER.addURI(AUTHORITY, "undohistory", UNDO_HISTORY_DIR);
        URI_MATCHER.addURI(AUTHORITY, "undohistory/#", UNDO_HISTORY_ITEM);
    }

    @Override
    public boolean onCreate() {
        CommonUtils.logDebug(TAG, "onCreate");
        try {
            // The authority string is also the database file name. getWritableDatabase creates or
            // opens the file and runs the helper's onCreate or onUpgrade when needed, and only
            // then is the static field assigned.
            dbHelper = new DatabaseHelper(getContext(), AUTHORITY, null, DATABASE_VERSION);
            database = dbHelper.getWritableDatabase();
            // Reached only after the open succeeds, so the provider reports itself ready exactly
            // when database has been set.
            return (dbHelper != null);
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, its arguments and sort order pass straight through. Only the
        // table name comes from the URI.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Only the nine collection codes choose a table. A single-row URI such as project/3, or an
        // unknown path, reaches default and throws, so rows can be narrowed only through
        // selection.
        switch (URI_MATCHER.match(uri)) {
            case PROJECT_DIR:
                queryBuilder.setTables(PROJECT_TABLE);
                break;
            case VIDEO_CLIP_DIR:
                queryBuilder.setTables(VIDEO_CLIP_TABLE);
                break;
            case AUDIO_CLIP_DIR:
                queryBuilder.setTables(AUDIO_CLIP_TABLE);
                break;
            case SUBTITLE_DIR:
                queryBuilder.setTables(SUBTITLE_TABLE);
                break;
            case PRODUCT_DIR:
                queryBuilder.setTables(PRODUCT_TABLE);
                break;
            case FILTER_GROUP_DIR:
                queryBuilder.setTables(FILTER_GROUP_TABLE);
                break;
            case FILTER_DIR:
                queryBuilder.setTables(FILTER_TABLE);
                break;
            case THEME_DIR:
                queryBuilder.setTables(THEME_TABLE);
                break;
            case UNDO_HISTORY_DIR:
                queryBuilder.setTables(UNDO_HISTORY_TABLE);
                break;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }

        // groupBy, having and limit are null. The cursor belongs to the caller, who has to close
        // it.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);
        // Ties the cursor to the request URI, so a notifyChange on that URI, which update and
        // delete send, reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Overwritten on every branch that does not throw, so the empty string is never returned.
        String contentType = "";
        switch (URI_MATCHER.match(uri)) {
            case PROJECT_DIR:
            case VIDEO_CLIP_DIR:
            case AUDIO_CLIP_DIR:
            case SUBTITLE_DIR:
            case PRODUCT_DIR:
            case FILTER_GROUP_DIR:
            case FILTER_DIR:
            case THEME_DIR:
            case UNDO_HISTORY_DIR:
                // For example "vnd.android.cursor.dir/" followed by the authority. All nine
                // collection codes share this one type, so it does not tell the tables apart.
                contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AUTHORITY;
                break;
            case PROJECT_ITEM:
            case VIDEO_CLIP_ITEM:
            case AUDIO_CLIP_ITEM:
            case SUBTITLE_ITEM:
            case PRODUCT_ITEM:
            case FILTER_GROUP_ITEM:
            case FILTER_ITEM:
            case THEME_ITEM:
            case UNDO_HISTORY_ITEM:
                // Every single-row code gets the same item type. No table-specific type exists.
                contentType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + AUTHORITY;
                break;
            default:
                // Unknown URIs raise IllegalArgumentException here. The data methods throw
                // SQLException for the same case.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return contentType;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;
        long rowID;
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails rather than
        // throwing. Only an id above 0 therefore produces a URI and a notification. A failed
        // insert leaves the switch through break and the method returns null.
        switch (URI_MATCHER.match(uri)) {
            case PROJECT_DIR:
                rowID = database.insert(PROJECT_TABLE, "", values);
                if (rowID > 0) {
                    // The notification goes to the new row's URI, for example .../project/7, not
                    // to the collection URI that was passed in.
                    resultUri = ContentUris.withAppendedId(PROJECT_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case VIDEO_CLIP_DIR:
                rowID = database.insert(VIDEO_CLIP_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(VIDEO_CLIP_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case AUDIO_CLIP_DIR:
                rowID = database.insert(AUDIO_CLIP_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(AUDIO_CLIP_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case SUBTITLE_DIR:
                rowID = database.insert(SUBTITLE_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(SUBTITLE_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case PRODUCT_DIR:
                rowID = database.insert(PRODUCT_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(PRODUCT_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case FILTER_GROUP_DIR:
                rowID = database.insert(FILTER_GROUP_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(FILTER_GROUP_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case FILTER_DIR:
                rowID = database.insert(FILTER_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(FILTER_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case THEME_DIR:
                rowID = database.insert(THEME_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(THEME_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            case UNDO_HISTORY_DIR:
                rowID = database.insert(UNDO_HISTORY_TABLE, "", values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(UNDO_HISTORY_URI, rowID);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    return resultUri;
                }
                break;
            default:
                // Only collection URIs are insertable. project/5 or an unknown path throws instead
                // of returning null.
                throw new SQLException("Failed to insert row into " + uri);
        }
        // Reached only after a failed insert into a known table.
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // s and strings are the where clause and its arguments, passed unchanged. A null s makes
        // SQLiteDatabase.delete remove every row of the matched table, and the returned count is
        // the number of rows removed.
        CommonUtils.logVerbose(TAG, LOG_PREFIX + "override delete");
        int aRow;
        switch (URI_MATCHER.match(uri)) {
            case PROJECT_DIR:
                aRow = database.delete(PROJECT_TABLE, s, strings);
                break;
            case VIDEO_CLIP_DIR:
                aRow = database.delete(VIDEO_CLIP_TABLE, s, strings);
                break;
            case AUDIO_CLIP_DIR:
                aRow = database.delete(AUDIO_CLIP_TABLE, s, strings);
                break;
            case SUBTITLE_DIR:
                aRow = database.delete(SUBTITLE_TABLE, s, strings);
                break;
            case PRODUCT_DIR:
                aRow = database.delete(PRODUCT_TABLE, s, strings);
                break;
            case FILTER_GROUP_DIR:
                aRow = database.delete(FILTER_GROUP_TABLE, s, strings);
                break;
            case FILTER_DIR:
                aRow = database.delete(FILTER_TABLE, s, strings);
                break;
            case THEME_DIR:
                aRow = database.delete(THEME_TABLE, s, strings);
                break;
            case UNDO_HISTORY_DIR:
                aRow = database.delete(UNDO_HISTORY_TABLE, s, strings);
                break;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        // Sent for the request URI even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        CommonUtils.logDebug(TAG, LOG_PREFIX + "override - aRow: " + aRow);
        return aRow;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // contentValues holds the new column values, and s with strings chooses the rows. A null s
        // updates every row in the table. The result is the number of rows changed.
        CommonUtils.logVerbose(TAG, LOG_PREFIX + "update");
        int aRow;
        switch (URI_MATCHER.match(uri)) {
            case PROJECT_DIR:
                aRow = database.update(PROJECT_TABLE, contentValues, s, strings);
                break;
            case VIDEO_CLIP_DIR:
                aRow = database.update(VIDEO_CLIP_TABLE, contentValues, s, strings);
                break;
            case AUDIO_CLIP_DIR:
                aRow = database.update(AUDIO_CLIP_TABLE, contentValues, s, strings);
                break;
            case SUBTITLE_DIR:
                aRow = database.update(SUBTITLE_TABLE, contentValues, s, strings);
                break;
            case PRODUCT_DIR:
                aRow = database.update(PRODUCT_TABLE, contentValues, s, strings);
                break;
            case FILTER_GROUP_DIR:
                aRow = database.update(FILTER_GROUP_TABLE, contentValues, s, strings);
                break;
            case FILTER_DIR:
                aRow = database.update(FILTER_TABLE, contentValues, s, strings);
                break;
            case THEME_DIR:
                aRow = database.update(THEME_TABLE, contentValues, s, strings);
                break;
            case UNDO_HISTORY_DIR:
                aRow = database.update(UNDO_HISTORY_TABLE, contentValues, s, strings);
                break;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        // Sent whether or not any row changed, so observers of this URI re-query after every call.
        getContext().getContentResolver().notifyChange(uri, null);
        CommonUtils.logDebug(TAG, LOG_PREFIX + "override - aRow: " + aRow);
        return aRow;
    }

    /**
     * Create a VideoProject to database
     */
    public static VideoProject createProject(Context context) {
        // Derives the new title from the largest existing _id rather than from a row count, then
        // inserts the row and stores its id in project.id. Because _id uses AUTOINCREMENT, the two
        // can differ: with rows 1 to 5, deleting 5 leaves 4 as the maximum, so the title ends in
        // 05 while the new row gets id 6.
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addProject");
        VideoProject project = new VideoProject();
        try {
            // Sorting by _id descending puts the largest id in the first row, which is the only
            // row read.
            Cursor cursor = database.query(PROJECT_TABLE, null, null, null, null, null, "_id DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Worked values: id 7 gives 8 and the suffix "08", id 99 gives "100", and id 150
                // gives "151". For ids above 99 both formats print the same digits, because %02d
                // only sets a minimum width of two.
                if (id > 99) {
                    project.title = String.format(context.getString(R.string.editing_project) + " %d", id + 1);
                } else {
                    project.title = String.format(context.getString(R.string.editing_project) + " %02d", id + 1);
                }
            } else {
                // An empty table, or a null cursor, gives the first title with the fixed suffix
                // 01. The title text is fetched through the passed context.
                project.title = String.format(context.getString(R.string.editing_project) + " 01");
            }
            // Closed before the transaction starts, so the read is not part of the write.
            if (cursor != null) {
                cursor.close();
            }

            // A new project starts with equal creation and update times in epoch milliseconds.
            // updateProject later rewrites only update_date.
            project.createDate = System.currentTimeMillis();
            project.updateDate = project.createDate;
            CommonUtils.logInfo(TAG, "beginTransaction");
            // The insert runs in its own transaction. endTransaction in the finally block commits
            // only if setTransactionSuccessful was reached, and otherwise rolls back.
            database.beginTransaction();
            try {
            ContentValues values = new ContentValues();
            values.put("title", project.title);
            values.put("create_date", project.createDate);
            values.put("update_date", project.updateDate);
            // Volume and error come from the fresh VideoProject's own defaults. Error is stored as
            // 1 or 0 because the loaders treat only 1 as true.
            values.put("volume", project.volume);
            // Start values for a new project. getProjects and getProject read these columns back
            // unchanged.
            values.put("product_number", 0);
            values.put("subtitle_number", 0);
            values.put("filtergroup_id", -1);
            values.put("theme_id", -1);
            values.put("frame_index", -1);
            values.put("error", project.error ? 1 : 0);
            // A failed insert returns -1 instead of throwing, so project.id becomes -1 and a later
            // updateProject keyed on it matches no row.
            project.id = (int) database.insert(PROJECT_TABLE, null, values);
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
        return project;
    }

    /**
     * Get all VideoProject from database
     */
    public static ArrayList<VideoProject> getProjects() {
        // Returns projects newest first, each with its child lists filled. The result is an empty
        // list when the project table has no rows, and null when any step throws, which drops
        // projects already read.
        ArrayList<VideoProject> projects = new ArrayList<>();
        try {
            // Newest projects come first because the sort is _id descending.
            Cursor cursor = database.query(PROJECT_TABLE, null, null, null, null, null, "_id DESC");
            if (cursor != null) {
                // moveToFirst returns false on an empty result, which skips the loop and leaves
                // the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        VideoProject project = new VideoProject();
                        // Every column of the project row is copied by name. A column missing from
                        // the table makes getColumnIndex return -1, the following get call throws,
                        // and the whole load returns null.
                        project.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        project.title = cursor.getString(cursor.getColumnIndex("title"));
                        project.resultFilePath = cursor.getString(cursor.getColumnIndex("result_file_path"));
                        project.thumbnailPath = cursor.getString(cursor.getColumnIndex("thumbnail_path"));
                        project.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
                        project.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
                        project.productNumber = cursor.getInt(cursor.getColumnIndex("product_number"));
                        project.subtitleNumber = cursor.getInt(cursor.getColumnIndex("subtitle_number"));
                        project.filtergroupId = cursor.getInt(cursor.getColumnIndex("filtergroup_id"));
                        project.themeId = cursor.getInt(cursor.getColumnIndex("theme_id"));
                        project.frameIndex = cursor.getInt(cursor.getColumnIndex("frame_index"));
                        project.filtergroupName = cursor.getString(cursor.getColumnIndex("filtergroup_name"));
                        project.themeName = cursor.getString(cursor.getColumnIndex("theme_name"));
                        project.volume = cursor.getInt(cursor.getColumnIndex("volume"));
                        // Only a stored 1 reads as true. 0, NULL or any other value gives false.
                        project.error = cursor.getInt(cursor.getColumnIndex("error")) == 1;

                        // Added before its children are read. The child lists are filled on the
                        // same object afterwards, so the list holds the complete project once the
                        // loop body ends.
                        projects.add(project);

                        // load video clip information
                        Cursor childCursor = database.query(VIDEO_CLIP_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "video_index");
                        // Clips are read in video_index order, and only rows whose deleted column
                        // is exactly 0 are kept, which also excludes NULL. The quoted project id
                        // still matches the integer column because SQLite applies the column's
                        // integer affinity to the literal, so '5' compares equal to 5.
                        if (childCursor != null) {
                            if (childCursor.moveToFirst()) {
                                do {
                                    String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                                    VideoClip temp = new VideoClip(path);
                                    // Trim times are read with getInt and then widened to long, so
                                    // they come back intact only within the int range.
                                    temp.setTrimStart((long) childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                    temp.setTrimEnd((long) childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                    temp.setThumbnailPath(childCursor.getString(childCursor.getColumnIndex("thumbnail_path")));
                                    temp.setTrimViewPath(childCursor.getString(childCursor.getColumnIndex("trim_thumbnail_path")));
                                    temp.setLastFramePath(childCursor.getString(childCursor.getColumnIndex("last_thumbnail_path")));
                                    // Each setter takes the column that addVideoLayer fills from
                                    // the matching getter: transition_id feeds setThumbIndex,
                                    // video_index feeds setOrientation and type feeds setProgress.
                                    // A change to one side must be made on the other as well.
                                    temp.setThumbIndex(childCursor.getInt(childCursor.getColumnIndex("transition_id")));
                                    temp.setOrientation(childCursor.getInt(childCursor.getColumnIndex("video_index")));
                                    temp.setProgress(childCursor.getInt(childCursor.getColumnIndex("type")));
                                    // Called only after both trim values are set. The stored
                                    // duration column is never read back here.
                                    temp.recalcDuration();
                                    // The row's _id becomes the clip's selected index, which
                                    // updateVideoLayer and deleteVideoLayer use as the row key.
                                    temp.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                    try {
                                        // effect_code has the form rotation|mirror, so "90|1"
                                        // gives rotation 90 and mirrored true. "90" or "90|1|0" do
                                        // not split into exactly two parts and are ignored. A NULL
                                        // value makes equals throw, and the inner catch prints the
                                        // error and still adds the clip. In "x|1" parseInt fails
                                        // before anything is set, and in "90|x" the rotation is
                                        // set but the mirror flag is not.
                                        String effectCode = childCursor.getString(childCursor.getColumnIndex("effect_code"));
                                        if (!effectCode.equals("")) {
                                            String[] textEffect = effectCode.split("\\|");
                                            if (textEffect != null && textEffect.length == 2) {
                                                temp.setRotationDegrees(Integer.parseInt(textEffect[0]));
                                                temp.setMirrored(Integer.parseInt(textEffect[1]) == 1);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Created only when a first clip exists, so a project without
                                    // live clips keeps clips as null and callers must check for
                                    // that.
                                    if (project.clips == null) {
                                        project.clips = new ArrayList<>();
                                    }
                                    project.clips.add(temp);
                                } while (childCursor.moveToNext());
                            }
                            childCursor.close();
                        }
                        // Called after the clip list is complete, including when it stayed null.
                        project.generateThumbnail();

                        // Background audio rows are read in insertion order, and only those whose
                        // deleted column is 0.
                        childCursor = database.query(AUDIO_CLIP_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                        if (childCursor != null) {
                            if (childCursor.moveToFirst()) {
                                do {
                                    String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                                    String name = childCursor.getString(childCursor.getColumnIndex("title"));
                                    int duration = childCursor.getInt(childCursor.getColumnIndex("duration"));
                                    // The constructor takes the title, file_path and duration
                                    // columns.
                                    ClipInfo bgm = new ClipInfo(name, path, duration);
                                    // Columns map to setters as addBgmLayer writes them:
                                    // start_time to setOffset, end_time to setOriginalDuration,
                                    // bgm_id to setTrimEnd and _id to setTrimStart. The _id held
                                    // in trim start is the key that updateBgmLayer and
                                    // deleteBgmLayer use.
                                    bgm.setOffset(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                    bgm.setOriginalDuration(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                    bgm.setTrimEnd(childCursor.getInt(childCursor.getColumnIndex("bgm_id")));
                                    bgm.setTrimStart(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                    if (project.audioClips == null) {
                                        project.audioClips = new ArrayList<>();
                                    }
                                    project.audioClips.add(bgm);
                                } while (childCursor.moveToNext());
                            }
                            childCursor.close();
                        }

                        // load subtitle information
                        childCursor = database.query(SUBTITLE_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                        // Subtitles come back in insertion order, and only rows whose deleted
                        // column is 0.
                        if (childCursor != null) {
                            if (childCursor.moveToFirst()) {
                                do {
                                    String text = childCursor.getString(childCursor.getColumnIndex("title"));
                                    int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                                    // title becomes the constructor text and type the style index,
                                    // matching what addSubtitleLayer writes from getText and
                                    // getStyleIndex.
                                    SubtitleItem item = new SubtitleItem(text, styleIndex);
                                    item.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                    item.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                    item.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                                    // _id goes into the selected index, the key that
                                    // updateSubtitleLayer and deleteSubtitleLayer use.
                                    item.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                    // contents holds the value written from getSubtitle. It is a
                                    // separate column from title.
                                    item.setSubtitle(childCursor.getString(childCursor.getColumnIndex("contents")));
                                    if (project.subtitleItems == null) {
                                        project.subtitleItems = new ArrayList<>();
                                    }
                                    project.subtitleItems.add(item);
                                } while (childCursor.moveToNext());
                            }
                            childCursor.close();
                        }

                        // load product information
                        childCursor = database.query(PRODUCT_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                        // Product layers come back in insertion order, and only rows whose deleted
                        // column is 0.
                        if (childCursor != null) {
                            if (childCursor.moveToFirst()) {
                                do {
                                    String text = childCursor.getString(childCursor.getColumnIndex("title"));
                                    // type, written from getLayerIndex, is read as the style
                                    // index. It is passed to the constructor and used below to
                                    // choose one layer image URL.
                                    int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                                    ProductItem item = new ProductItem(text, styleIndex);
                                    item.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                    item.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                    item.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                                    item.setIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                    // -1 marks a layer saved without product data. addProductLayer
                                    // then writes only product_id, so the product columns are NULL
                                    // and an empty Product is attached instead.
                                    int productId = childCursor.getInt(childCursor.getColumnIndex("product_id"));
                                    if (productId != -1) {
                                        Product product = new Product();
                                        product.id = productId;
                                        product.sku = childCursor.getString(childCursor.getColumnIndex("sku"));
                                        product.name = childCursor.getString(childCursor.getColumnIndex("name"));
                                        product.price = childCursor.getFloat(childCursor.getColumnIndex("price"));
                                        product.brand = childCursor.getString(childCursor.getColumnIndex("brand"));
                                        product.manufacturer = childCursor.getString(childCursor.getColumnIndex("manufacturer"));
                                        product.visibility = childCursor.getInt(childCursor.getColumnIndex("visibility"));
                                        product.status = childCursor.getInt(childCursor.getColumnIndex("status"));
                                        product.imageUrl = childCursor.getString(childCursor.getColumnIndex("imageUrl"));
                                        product.layerImageUrl = childCursor.getString(childCursor.getColumnIndex("layerImageUrl"));
                                        // The stored value is the comma-joined list that
                                        // addProductLayer builds. It is split only when it is
                                        // non-null and non-empty.
                                        if (product.layerImageUrl != null && !"".equals(product.layerImageUrl)) {
                                            String[] urls = product.layerImageUrl.split(",");
                                            // Split only when there are exactly five parts. For
                                            // "a,b,c", which has 3 parts, layerImageUrl stays the
                                            // whole joined string and layerImageUrl1 to
                                            // layerImageUrl5 keep the new Product's defaults.
                                            if (urls != null && urls.length == 5) {
                                                if (urls[0] != null) {
                                                    product.layerImageUrl1 = urls[0];
                                                }
                                                if (urls[1] != null) {
                                                    product.layerImageUrl2 = urls[1];
                                                }
                                                if (urls[2] != null) {
                                                    product.layerImageUrl3 = urls[2];
                                                }
                                                if (urls[3] != null) {
                                                    product.layerImageUrl4 = urls[3];
                                                }
                                                if (urls[4] != null) {
                                                    product.layerImageUrl5 = urls[4];
                                                }
                                                // Each pair of styles selects one URL: styles 1 and
                                                // 2 use the first, 3 and 4 the second, and so on up
                                                // to 9 and 10 with the fifth. For style 3 with
                                                // "a,b,c,d,e", layerImageUrl becomes "b". A style
                                                // outside 1 to 10 keeps the full joined string.
                                                if (styleIndex == 1 || styleIndex == 2) {
                                                    product.layerImageUrl = product.layerImageUrl1;
                                                } else if (styleIndex == 3 || styleIndex == 4) {
                                                    product.layerImageUrl = product.layerImageUrl2;
                                                } else if (styleIndex == 5 || styleIndex == 6) {
                                                    product.layerImageUrl = product.layerImageUrl3;
                                                } else if (styleIndex == 7 || styleIndex == 8) {
                                                    product.layerImageUrl = product.layerImageUrl4;
                                                } else if (styleIndex == 9 || styleIndex == 10) {
                                                    product.layerImageUrl = product.layerImageUrl5;
                                                }
                                            }
                                        }
                                        // Read whatever the split did, so urlKey is set for every
                                        // row with a product id.
                                        product.urlKey = childCursor.getString(childCursor.getColumnIndex("urlKey"));
                                        item.setProduct(product);
                                    } else {
                                        // setProduct receives a fresh Product in both branches, so
                                        // every loaded layer has a product object even without
                                        // product data.
                                        item.setProduct(new Product());
                                    }
                                    if (project.productItems == null) {
                                        project.productItems = new ArrayList<>();
                                    }
                                    project.productItems.add(item);
                                } while (childCursor.moveToNext());
                            }
                            childCursor.close();
                        }

                        // load undo history
                        childCursor = database.query(UNDO_HISTORY_TABLE, null, "project_id='" + project.id + "'", null, null, null, "_id");
                        // Undo records are not filtered by a deleted column; every row of the
                        // project comes back, in _id order, which is the order addUndoRecord
                        // inserted them.
                        if (childCursor != null) {
                            if (childCursor.moveToFirst()) {
                                do {
                                    // Fields map one-to-one to the columns addUndoRecord writes,
                                    // plus _id, which deleteUndoRecord uses as the key.
                                    EditAction temp = new EditAction();
                                    temp.id = childCursor.getInt(childCursor.getColumnIndex("_id"));
                                    temp.projectId = childCursor.getInt(childCursor.getColumnIndex("project_id"));
                                    temp.layerId = childCursor.getInt(childCursor.getColumnIndex("layer_id"));
                                    temp.layerType = childCursor.getInt(childCursor.getColumnIndex("layer_type"));
                                    temp.action = childCursor.getInt(childCursor.getColumnIndex("action"));
                                    temp.startTime = childCursor.getInt(childCursor.getColumnIndex("start_time"));
                                    temp.endTime = childCursor.getInt(childCursor.getColumnIndex("end_time"));
                                    temp.videoIndex = childCursor.getInt(childCursor.getColumnIndex("video_index"));
                                    temp.actionType = childCursor.getInt(childCursor.getColumnIndex("action_type"));
                                    temp.filtergroupId = childCursor.getInt(childCursor.getColumnIndex("filtergroup_id"));
                                    temp.bgmId = childCursor.getInt(childCursor.getColumnIndex("bgm_id"));
                                    temp.transitionId = childCursor.getInt(childCursor.getColumnIndex("transition_id"));

                                    // Stays null for a project with no undo rows.
                                    if (project.undoHistory == null) {
                                        project.undoHistory = new ArrayList<>();
                                    }
                                    project.undoHistory.add(temp);
                                } while (childCursor.moveToNext());
                            }
                            childCursor.close();
                        }
                    } while (cursor.moveToNext());
                }
                // Closed after all projects are read. Each child cursor was closed at the end of
                // its own table's loop.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the whole list, including projects already loaded, so callers
            // get null rather than a partial list.
            projects = null;
        }
        return projects;
    }

    /**
     * Get a VideoProject by given id
     */
    public static VideoProject getProject(int id) {
        // Reads one project and its children as getProjects does. The result is null when no row
        // has that _id, when the cursor is null, or when any step throws.
        VideoProject project = null;
        try {
            // The quoted id matches the integer _id through SQLite's column affinity. With at most
            // one row per _id, the sort order has no effect.
            Cursor cursor = database.query(PROJECT_TABLE, null, "_id='" + id + "'", null, null, null, "_id DESC");
            if (cursor != null) {
                // An empty result leaves project null, and that null is returned.
                if (cursor.moveToFirst()) {
                    project = new VideoProject();
                    project.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    project.title = cursor.getString(cursor.getColumnIndex("title"));
                    project.resultFilePath = cursor.getString(cursor.getColumnIndex("result_file_path"));
                    project.thumbnailPath = cursor.getString(cursor.getColumnIndex("thumbnail_path"));
                    project.createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
                    project.updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
                    project.productNumber = cursor.getInt(cursor.getColumnIndex("product_number"));
                    project.subtitleNumber = cursor.getInt(cursor.getColumnIndex("subtitle_number"));
                    project.filtergroupId = cursor.getInt(cursor.getColumnIndex("filtergroup_id"));
                    project.themeId = cursor.getInt(cursor.getColumnIndex("theme_id"));
                    project.frameIndex = cursor.getInt(cursor.getColumnIndex("frame_index"));
                    project.filtergroupName = cursor.getString(cursor.getColumnIndex("filtergroup_name"));
                    project.themeName = cursor.getString(cursor.getColumnIndex("theme_name"));
                    project.volume = cursor.getInt(cursor.getColumnIndex("volume"));
                    project.error = cursor.getInt(cursor.getColumnIndex("error")) == 1;

                    // Same filter and order as in getProjects: live rows only, sorted by
                    // video_index.
                    Cursor childCursor = database.query(VIDEO_CLIP_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "video_index");
                    if (childCursor != null) {
                        if (childCursor.moveToFirst()) {
                            do {
                                String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                                VideoClip temp = new VideoClip(path);
                                temp.setTrimStart((long) childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                temp.setTrimEnd((long) childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                temp.setThumbnailPath(childCursor.getString(childCursor.getColumnIndex("thumbnail_path")));
                                temp.setTrimViewPath(childCursor.getString(childCursor.getColumnIndex("trim_thumbnail_path")));
                                temp.setLastFramePath(childCursor.getString(childCursor.getColumnIndex("last_thumbnail_path")));
                                temp.setThumbIndex(childCursor.getInt(childCursor.getColumnIndex("transition_id")));
                                temp.setOrientation(childCursor.getInt(childCursor.getColumnIndex("video_index")));
                                temp.setProgress(childCursor.getInt(childCursor.getColumnIndex("type")));
                                temp.recalcDuration();
                                temp.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                try {
                                    String effectCode = childCursor.getString(childCursor.getColumnIndex("effect_code"));
                                    // Same rotation|mirror parsing as in getProjects. A NULL or
                                    // malformed code is caught here and only that clip's effects
                                    // are left unset.
                                    if (!effectCode.equals("")) {
                                        String[] textEffect = effectCode.split("\\|");
                                        if (textEffect != null && textEffect.length == 2) {
                                            temp.setRotationDegrees(Integer.parseInt(textEffect[0]));
                                            temp.setMirrored(Integer.parseInt(textEffect[1]) == 1);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stays null when the project has no live clips.
                                if (project.clips == null) {
                                    project.clips = new ArrayList<>();
                                }
                                project.clips.add(temp);
                            } while (childCursor.moveToNext());

                        }
                        childCursor.close();
                    }
                    // Runs once the clip list is final, which may be null.
                    project.generateThumbnail();

                    // Audio rows are keyed by _id through ClipInfo's trim start, the same mapping
                    // getProjects uses.
                    childCursor = database.query(AUDIO_CLIP_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                    if (childCursor != null) {
                        if (childCursor.moveToFirst()) {
                            do {
                                String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                                String name = childCursor.getString(childCursor.getColumnIndex("title"));
                                int duration = childCursor.getInt(childCursor.getColumnIndex("duration"));
                                ClipInfo bgm = new ClipInfo(name, path, duration);
                                bgm.setOffset(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                bgm.setOriginalDuration(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                bgm.setTrimEnd(childCursor.getInt(childCursor.getColumnIndex("bgm_id")));
                                bgm.setTrimStart(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                if (project.audioClips == null) {
                                    project.audioClips = new ArrayList<>();
                                }
                                project.audioClips.add(bgm);
                            } while (childCursor.moveToNext());
                        }
                        childCursor.close();
                    }

                    // load subtitle information
                    childCursor = database.query(SUBTITLE_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                    // Live subtitle rows in insertion order.
                    if (childCursor != null) {
                        if (childCursor.moveToFirst()) {
                            do {
                                String text = childCursor.getString(childCursor.getColumnIndex("title"));
                                int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                                SubtitleItem item = new SubtitleItem(text, styleIndex);
                                item.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                item.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                item.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                                item.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                item.setSubtitle(childCursor.getString(childCursor.getColumnIndex("contents")));
                                if (project.subtitleItems == null) {
                                    project.subtitleItems = new ArrayList<>();
                                }
                                project.subtitleItems.add(item);
                            } while (childCursor.moveToNext());
                        }
                        childCursor.close();
                    }

                    // load product information
                    childCursor = database.query(PRODUCT_TABLE, null, "project_id='" + project.id + "' AND deleted=0", null, null, null, "_id");
                    // Live product rows in insertion order.
                    if (childCursor != null) {
                        if (childCursor.moveToFirst()) {
                            do {
                                String text = childCursor.getString(childCursor.getColumnIndex("title"));
                                int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                                ProductItem item = new ProductItem(text, styleIndex);
                                item.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                                item.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                                item.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                                // This loop also passes product_id to setProductId before filling
                                // the Product. The same column is read again below to decide
                                // whether product data exists.
                                item.setProductId(childCursor.getInt(childCursor.getColumnIndex("product_id")));
                                item.setIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                                int productId = childCursor.getInt(childCursor.getColumnIndex("product_id"));
                                if (productId != -1) {
                                    Product product = new Product();
                                    product.id = productId;
                                    product.sku = childCursor.getString(childCursor.getColumnIndex("sku"));
                                    product.name = childCursor.getString(childCursor.getColumnIndex("name"));
                                    product.price = childCursor.getFloat(childCursor.getColumnIndex("price"));
                                    product.brand = childCursor.getString(childCursor.getColumnIndex("brand"));
                                    product.manufacturer = childCursor.getString(childCursor.getColumnIndex("manufacturer"));
                                    product.visibility = childCursor.getInt(childCursor.getColumnIndex("visibility"));
                                    product.status = childCursor.getInt(childCursor.getColumnIndex("status"));
                                    product.imageUrl = childCursor.getString(childCursor.getColumnIndex("imageUrl"));
                                    product.layerImageUrl = childCursor.getString(childCursor.getColumnIndex("layerImageUrl"));
                                    // The stored list is split only when it is non-empty.
                                    if (product.layerImageUrl != null && !"".equals(product.layerImageUrl)) {
                                        String[] urls = product.layerImageUrl.split(",");
                                        // As in getProjects, exactly five parts are needed, and a
                                        // style from 1 to 10 then picks one of them.
                                        if (urls != null && urls.length == 5) {
                                            if (urls[0] != null) {
                                                product.layerImageUrl1 = urls[0];
                                            }
                                            if (urls[1] != null) {
                                                product.layerImageUrl2 = urls[1];
                                            }
                                            if (urls[2] != null) {
                                                product.layerImageUrl3 = urls[2];
                                            }
                                            if (urls[3] != null) {
                                                product.layerImageUrl4 = urls[3];
                                            }
                                            if (urls[4] != null) {
                                                product.layerImageUrl5 = urls[4];
                                            }
                                            if (styleIndex == 1 || styleIndex == 2) {
                                                product.layerImageUrl = product.layerImageUrl1;
                                            } else if (styleIndex == 3 || styleIndex == 4) {
                                                product.layerImageUrl = product.layerImageUrl2;
                                            } else if (styleIndex == 5 || styleIndex == 6) {
                                                product.layerImageUrl = product.layerImageUrl3;
                                            } else if (styleIndex == 7 || styleIndex == 8) {
                                                product.layerImageUrl = product.layerImageUrl4;
                                            } else if (styleIndex == 9 || styleIndex == 10) {
                                                product.layerImageUrl = product.layerImageUrl5;
                                            }
                                        }
                                    }
                                    product.urlKey = childCursor.getString(childCursor.getColumnIndex("urlKey"));
                                    item.setProduct(product);
                                } else {
                                    // A product_id of -1 gives an empty Product.
                                    item.setProduct(new Product());
                                }
                                if (project.productItems == null) {
                                    project.productItems = new ArrayList<>();
                                }
                                project.productItems.add(item);
                            } while (childCursor.moveToNext());
                        }
                        childCursor.close();
                    }

                    // load undo history information
                    childCursor = database.query(UNDO_HISTORY_TABLE, null, "project_id='" + project.id + "'", null, null, null, "_id");
                    // All undo rows of the project, with no deleted filter.
                    if (childCursor != null) {
                        if (childCursor.moveToFirst()) {
                            do {
                                EditAction temp = new EditAction();
                                temp.id = childCursor.getInt(childCursor.getColumnIndex("_id"));
                                temp.projectId = childCursor.getInt(childCursor.getColumnIndex("project_id"));
                                temp.layerId = childCursor.getInt(childCursor.getColumnIndex("layer_id"));
                                temp.layerType = childCursor.getInt(childCursor.getColumnIndex("layer_type"));
                                temp.action = childCursor.getInt(childCursor.getColumnIndex("action"));
                                temp.startTime = childCursor.getInt(childCursor.getColumnIndex("start_time"));
                                temp.endTime = childCursor.getInt(childCursor.getColumnIndex("end_time"));
                                temp.videoIndex = childCursor.getInt(childCursor.getColumnIndex("video_index"));
                                temp.actionType = childCursor.getInt(childCursor.getColumnIndex("action_type"));
                                temp.filtergroupId = childCursor.getInt(childCursor.getColumnIndex("filtergroup_id"));
                                temp.bgmId = childCursor.getInt(childCursor.getColumnIndex("bgm_id"));
                                temp.transitionId = childCursor.getInt(childCursor.getColumnIndex("transition_id"));

                                if (project.undoHistory == null) {
                                    project.undoHistory = new ArrayList<>();
                                }
                                project.undoHistory.add(temp);
                            } while (childCursor.moveToNext());
                        }
                        childCursor.close();
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception turns the result into null, even when the project row itself was read.
            project = null;
        }
        return project;
    }

    /**
     * Update new information for a VideoProject
     */
    public static void updateProject(VideoProject project) {
        // Writes the project's changeable columns keyed by project.id. title and create_date are
        // not in the set, so they keep the values createProject wrote. update_date is stored as
        // given, so the caller has to set it before calling.
        CommonUtils.logInfo(TAG, LOG_PREFIX + "updateProject video");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("result_file_path", project.resultFilePath);
            values.put("thumbnail_path", project.thumbnailPath);
            values.put("update_date", project.updateDate);
            values.put("filtergroup_id", project.filtergroupId);
            values.put("theme_id", project.themeId);
            values.put("frame_index", project.frameIndex);
            values.put("subtitle_number", project.subtitleNumber);
            values.put("product_number", project.productNumber);
            values.put("filtergroup_name", project.filtergroupName);
            values.put("theme_name", project.themeName);
            values.put("volume", project.volume);
            values.put("error", project.error ? 1 : 0);
            // An id with no matching row updates nothing and raises no error, so the transaction
            // still commits.
            database.update(PROJECT_TABLE, values, "_id='" + project.id + "'", null);

            // Reached only when update did not throw. endTransaction then commits, and otherwise
            // rolls back.
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            // Failures, including a null database, are only logged. Callers get no signal that
            // nothing was saved.
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Removes the project row and every row with its project_id in the video, audio, subtitle,
     * product and undo tables, inside one transaction. Either all six deletes apply or, if one
     * throws, none do. Rows whose deleted flag is set are removed as well. The filter and filter
     * group tables are not touched.
     */
    public static void deleteProject(int projectId) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "delete project");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(PROJECT_TABLE, "_id='" + projectId + "'", null);
            database.delete(VIDEO_CLIP_TABLE, "project_id='" + projectId + "'", null);
            database.delete(AUDIO_CLIP_TABLE, "project_id='" + projectId + "'", null);
            database.delete(SUBTITLE_TABLE, "project_id='" + projectId + "'", null);
            database.delete(PRODUCT_TABLE, "project_id='" + projectId + "'", null);
            database.delete(UNDO_HISTORY_TABLE, "project_id='" + projectId + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller cannot tell whether the
            // project is gone.
            e.printStackTrace();
        }
    }

    /**
     * Inserts the clip as a new row under projectId and writes the new _id back through
     * setSelectedIndex, which the update and delete methods use as the key. A failed insert yields
     * -1, and later updates keyed on it match no row.
     */
    public static void addVideoLayer(int projectId, VideoClip item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addLayer video");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("file_path", item.getPath());
            values.put("thumbnail_path", item.getThumbnailPath());
            values.put("trim_thumbnail_path", item.getTrimViewPath());
            values.put("last_thumbnail_path", item.getLastFramePath());
            values.put("duration", item.getDuration());
            values.put("start_time", item.getTrimStart());
            values.put("end_time", item.getTrimEnd());
            // Stored as rotation|mirror, so 270 degrees mirrored becomes "270|1". The loaders
            // split this back into exactly two integers.
            values.put("effect_code", item.getRotationDegrees() + "|" + (item.isMirrored() ? "1" : "0"));
            values.put("transition_id", item.getThumbIndex());
            values.put("video_index", item.getOrientation());
            values.put("type", item.getProgress());
            // The flag goes into the deleted column. The project loaders keep only rows where it
            // is 0, while getVideoLayer reads the row whatever its value.
            values.put("deleted", item.getFlag());
            // The long row id is narrowed to int before being stored in the clip.
            item.setSelectedIndex((int) database.insert(VIDEO_CLIP_TABLE, null, values));

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Rewrites every column, project_id included, for the row whose _id equals the clip's selected
     * index. The same getter-to-column pairs as in addVideoLayer keep the loaders' reading
     * consistent.
     */
    public static void updateVideoLayer(int projectId, VideoClip item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "updateLayer video");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("file_path", item.getPath());
            values.put("thumbnail_path", item.getThumbnailPath());
            values.put("trim_thumbnail_path", item.getTrimViewPath());
            values.put("last_thumbnail_path", item.getLastFramePath());
            values.put("duration", item.getDuration());
            values.put("start_time", item.getTrimStart());
            values.put("end_time", item.getTrimEnd());
            values.put("effect_code", item.getRotationDegrees() + "|" + (item.isMirrored() ? "1" : "0"));
            values.put("transition_id", item.getThumbIndex());
            values.put("video_index", item.getOrientation());
            values.put("type", item.getProgress());
            values.put("deleted", item.getFlag());
            // A clip never saved, or saved with a failed insert, matches no row, and nothing
            // changes.
            database.update(VIDEO_CLIP_TABLE, values, "_id='" + item.getSelectedIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Deletes the row outright, so it is gone even from getVideoLayer. A nonzero flag written
     * through updateVideoLayer keeps the row but hides it from the project loaders. Only the
     * clip's stored _id selects the row.
     */
    public static void deleteVideoLayer(int projectId, VideoClip item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "deleteLayer video");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(VIDEO_CLIP_TABLE, "_id='" + item.getSelectedIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Reads one clip row by _id with no deleted filter. Returns null when no row matches, when the
     * cursor is null, or when the query throws.
     */
    public static VideoClip getVideoLayer(int layerId) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "getVideoLayer");
        VideoClip temp = null;
        try {
            Cursor childCursor = database.query(VIDEO_CLIP_TABLE, null, "_id='" + layerId + "'", null, null, null, "video_index");
            // A null cursor ends the method early with null.
            if (childCursor == null) {
                CommonUtils.logInfo(TAG, "endTransaction");
                return null;
            }
            if (childCursor.moveToFirst()) {
                String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                temp = new VideoClip(path);
                temp.setTrimStart((long) childCursor.getInt(childCursor.getColumnIndex("start_time")));
                temp.setTrimEnd((long) childCursor.getInt(childCursor.getColumnIndex("end_time")));
                temp.setThumbnailPath(childCursor.getString(childCursor.getColumnIndex("thumbnail_path")));
                temp.setTrimViewPath(childCursor.getString(childCursor.getColumnIndex("trim_thumbnail_path")));
                temp.setLastFramePath(childCursor.getString(childCursor.getColumnIndex("last_thumbnail_path")));
                temp.setThumbIndex(childCursor.getInt(childCursor.getColumnIndex("transition_id")));
                temp.setOrientation(childCursor.getInt(childCursor.getColumnIndex("video_index")));
                temp.setProgress(childCursor.getInt(childCursor.getColumnIndex("type")));
                temp.recalcDuration();
                temp.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                // Same rotation|mirror parsing as in the loaders. A bad or NULL code leaves the
                // clip's effect values unset but still returns the clip.
                try {
                    String effectCode = childCursor.getString(childCursor.getColumnIndex("effect_code"));
                    if (!effectCode.equals("")) {
                        String[] textEffect = effectCode.split("\\|");
                        if (textEffect != null && textEffect.length == 2) {
                            temp.setRotationDegrees(Integer.parseInt(textEffect[0]));
                            temp.setMirrored(Integer.parseInt(textEffect[1]) == 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed on both the found and not-found paths.
            childCursor.close();
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
        return temp;
    }

    /**
     * Inserts the subtitle under projectId. getStyleIndex goes to type, getSubtitle to contents,
     * getText to title and getFlag to deleted. The new _id is written back through
     * setSelectedIndex, which is -1 if the insert fails.
     */
    public static void addSubtitleLayer(int projectId, SubtitleItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addLayer subtitle");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("duration", item.getDuration());
            values.put("start_time", item.getStartTime());
            values.put("end_time", item.getEndTime());
            values.put("type", item.getStyleIndex());
            values.put("contents", item.getSubtitle());
            values.put("title", item.getText());
            values.put("deleted", item.getFlag());
            item.setSelectedIndex((int) database.insert(SUBTITLE_TABLE, null, values));

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Rewrites all columns of the row whose _id is the item's selected index. If that index
     * matches no row, nothing changes and no error is raised.
     */
    public static void updateSubtitleLayer(int projectId, SubtitleItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "updateLayer subtitle");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("duration", item.getDuration());
            values.put("start_time", item.getStartTime());
            values.put("end_time", item.getEndTime());
            values.put("type", item.getStyleIndex());
            values.put("contents", item.getSubtitle());
            values.put("title", item.getText());
            values.put("deleted", item.getFlag());
            database.update(SUBTITLE_TABLE, values, "_id='" + item.getSelectedIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Removes the row whose _id is the item's selected index, regardless of its deleted flag.
     */
    public static void deleteSubtitleLayer(int projectId, SubtitleItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "deleteLayer subtitle");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(SUBTITLE_TABLE, "_id='" + item.getSelectedIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Reads one subtitle row by _id, live or flagged as deleted. Returns null if none matches or
     * the query throws.
     */
    public static SubtitleItem getSubtitleLayer(int layerId) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "getSubtitleLayer");
        SubtitleItem temp = null;
        try {
            Cursor childCursor = database.query(SUBTITLE_TABLE, null, "_id='" + layerId + "'", null, null, null, "_id");
            if (childCursor != null) {
                if (childCursor.moveToFirst()) {
                    String text = childCursor.getString(childCursor.getColumnIndex("title"));
                    int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                    temp = new SubtitleItem(text, styleIndex);
                    temp.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                    temp.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                    temp.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                    temp.setSelectedIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                    temp.setSubtitle(childCursor.getString(childCursor.getColumnIndex("contents")));
                }
                childCursor.close();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
        return temp;
    }

    /**
     * Inserts the audio clip under projectId. getOffset goes to start_time, getOriginalDuration to
     * end_time, getName to title, getTrimEnd to bgm_id and getFlag to deleted. The new _id is
     * stored back through setTrimStart, which the update and delete methods read as the key.
     */
    public static void addBgmLayer(int projectId, ClipInfo item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addLayer bgm");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("file_path", item.getPath());
            values.put("duration", item.getDuration());
            values.put("start_time", item.getOffset());
            values.put("end_time", item.getOriginalDuration());
            values.put("title", item.getName());
            values.put("bgm_id", item.getTrimEnd());
            values.put("deleted", item.getFlag());
            // The row id, or -1 on a failed insert, replaces the clip's trim start value.
            item.setTrimStart((int) database.insert(AUDIO_CLIP_TABLE, null, values));

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Rewrites the row whose _id equals the clip's trim start, with the same column pairs as
     * addBgmLayer.
     */
    public static void updateBgmLayer(int projectId, ClipInfo item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "updateLayer bgm");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("file_path", item.getPath());
            values.put("duration", item.getDuration());
            values.put("start_time", item.getOffset());
            values.put("end_time", item.getOriginalDuration());
            values.put("title", item.getName());
            values.put("bgm_id", item.getTrimEnd());
            values.put("deleted", item.getFlag());
            database.update(AUDIO_CLIP_TABLE, values, "_id='" + item.getTrimStart() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Removes the row keyed by the clip's trim start, whatever its deleted flag.
     */
    public static void deleteBgmLayer(int projectId, ClipInfo item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "deleteLayer bgm");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(AUDIO_CLIP_TABLE, "_id='" + item.getTrimStart() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Reads one audio row by _id with the loaders' column-to-setter mapping, so the returned
     * clip's trim start is again its row id. Returns null when nothing matches.
     */
    public static ClipInfo getBgmLayer(int layerId) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "getBGMLayer");
        ClipInfo temp = null;
        try {
            Cursor childCursor = database.query(AUDIO_CLIP_TABLE, null, "_id='" + layerId + "'", null, null, null, "_id");
            if (childCursor != null) {
                if (childCursor.moveToFirst()) {
                    String path = childCursor.getString(childCursor.getColumnIndex("file_path"));
                    String name = childCursor.getString(childCursor.getColumnIndex("title"));
                    int duration = childCursor.getInt(childCursor.getColumnIndex("duration"));
                    temp = new ClipInfo(name, path, duration);
                    temp.setOffset(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                    temp.setOriginalDuration(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                    temp.setTrimEnd(childCursor.getInt(childCursor.getColumnIndex("bgm_id")));
                    temp.setTrimStart(childCursor.getInt(childCursor.getColumnIndex("_id")));
                }
                childCursor.close();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
        return temp;
    }

    /**
     * Inserts the product layer under projectId. getLayerIndex goes to type, which the loaders
     * read back as the style index, and getSaleFlag goes to deleted. The new _id is written back
     * through setIndex.
     */
    public static void addProductLayer(int projectId, ProductItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addLayer product");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("duration", item.getDuration());
            values.put("start_time", item.getStartTime());
            values.put("end_time", item.getEndTime());
            values.put("title", item.getTitle());
            values.put("type", item.getLayerIndex());
            values.put("deleted", item.getSaleFlag());
            // Both branches write product_id. With -1, only that column is written, the product
            // columns stay NULL, and the loaders attach an empty Product for this row.
            if (item.getProductId() == -1) {
                values.put("product_id", item.getProductId());
            } else {
                values.put("product_id", item.getProductId());
                values.put("sku", item.getProduct().sku);
                values.put("name", item.getProduct().name);
                values.put("price", item.getProduct().price);
                values.put("brand", item.getProduct().brand);
                values.put("manufacturer", item.getProduct().manufacturer);
                values.put("visibility", item.getProduct().visibility);
                values.put("status", item.getProduct().status);
                values.put("imageUrl", item.getProduct().imageUrl);
                // Joins the non-null, non-empty layer URLs in order with commas, skipping the
                // others without leaving a gap. With url1 "a", url2 null, url3 "", url4 "d" and
                // url5 "e", the result is "a,d,e".
                String imageUrls = "";
                if (item.getProduct().layerImageUrl1 != null && !"".equals(item.getProduct().layerImageUrl1)) {
                    imageUrls = imageUrls + item.getProduct().layerImageUrl1;
                }
                if (item.getProduct().layerImageUrl2 != null && !"".equals(item.getProduct().layerImageUrl2)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl2;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl2;
                    }
                }
                if (item.getProduct().layerImageUrl3 != null && !"".equals(item.getProduct().layerImageUrl3)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl3;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl3;
                    }
                }
                if (item.getProduct().layerImageUrl4 != null && !"".equals(item.getProduct().layerImageUrl4)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl4;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl4;
                    }
                }
                if (item.getProduct().layerImageUrl5 != null && !"".equals(item.getProduct().layerImageUrl5)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl5;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl5;
                    }
                }
                // The loaders split it into per-style URLs only when it has exactly five
                // comma-separated parts.
                values.put("layerImageUrl", imageUrls);
                // urlKey is written only in the product branch, so layers with product_id -1 keep
                // it NULL.
                values.put("urlKey", item.getProduct().urlKey);
            }
            // The new row id, or -1 on a failed insert, becomes the item's index and the key for
            // later updates and deletes.
            item.setIndex((int) database.insert(PRODUCT_TABLE, null, values));

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Rewrites the row whose _id equals the item's index, using the same columns and URL joining
     * as addProductLayer. If the product id is -1, the old product columns are left as they were,
     * because only product_id is written.
     */
    public static void updateProductLayer(int projectId, ProductItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "updateLayer product");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", projectId);
            values.put("duration", item.getDuration());
            values.put("start_time", item.getStartTime());
            values.put("end_time", item.getEndTime());
            values.put("title", item.getTitle());
            values.put("type", item.getLayerIndex());
            values.put("deleted", item.getSaleFlag());
            if (item.getProductId() == -1) {
                values.put("product_id", item.getProductId());
            } else {
                values.put("product_id", item.getProductId());
                values.put("sku", item.getProduct().sku);
                values.put("name", item.getProduct().name);
                values.put("price", item.getProduct().price);
                values.put("brand", item.getProduct().brand);
                values.put("manufacturer", item.getProduct().manufacturer);
                values.put("visibility", item.getProduct().visibility);
                values.put("status", item.getProduct().status);
                values.put("imageUrl", item.getProduct().imageUrl);
                // Same joining as in addProductLayer. All five URLs must be non-empty for the
                // loaders to split them back into separate values.
                String imageUrls = "";
                if (item.getProduct().layerImageUrl1 != null && !"".equals(item.getProduct().layerImageUrl1)) {
                    imageUrls = imageUrls + item.getProduct().layerImageUrl1;
                }
                if (item.getProduct().layerImageUrl2 != null && !"".equals(item.getProduct().layerImageUrl2)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl2;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl2;
                    }
                }
                if (item.getProduct().layerImageUrl3 != null && !"".equals(item.getProduct().layerImageUrl3)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl3;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl3;
                    }
                }
                if (item.getProduct().layerImageUrl4 != null && !"".equals(item.getProduct().layerImageUrl4)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl4;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl4;
                    }
                }
                if (item.getProduct().layerImageUrl5 != null && !"".equals(item.getProduct().layerImageUrl5)) {
                    if ("".equals(imageUrls)) {
                        imageUrls = imageUrls + item.getProduct().layerImageUrl5;
                    } else {
                        imageUrls = imageUrls + "," + item.getProduct().layerImageUrl5;
                    }
                }
                values.put("layerImageUrl", imageUrls);
                values.put("urlKey", item.getProduct().urlKey);
            }
            // An index that matches no row changes nothing and raises no error.
            database.update(PRODUCT_TABLE, values, "_id='" + item.getIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Removes the row keyed by the item's index, whatever its deleted flag.
     */
    public static void deleteProductLayer(int projectId, ProductItem item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "deleteLayer product");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(PRODUCT_TABLE, "_id='" + item.getIndex() + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Reads one product row by _id, live or flagged, and rebuilds its Product the same way the
     * loaders do. Returns null when nothing matches or the query throws.
     */
    public static ProductItem getProductLayer(int layerId) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "getProductLayer");
        ProductItem temp = null;
        try {
            Cursor childCursor = database.query(PRODUCT_TABLE, null, "_id='" + layerId + "'", null, null, null, "_id");
            if (childCursor != null) {
                if (childCursor.moveToFirst()) {
                    String text = childCursor.getString(childCursor.getColumnIndex("title"));
                    int styleIndex = childCursor.getInt(childCursor.getColumnIndex("type"));
                    temp = new ProductItem(text, styleIndex);
                    temp.setStartTime(childCursor.getInt(childCursor.getColumnIndex("start_time")));
                    temp.setEndTime(childCursor.getInt(childCursor.getColumnIndex("end_time")));
                    temp.setDuration(childCursor.getInt(childCursor.getColumnIndex("duration")));
                    temp.setIndex(childCursor.getInt(childCursor.getColumnIndex("_id")));
                    int productId = childCursor.getInt(childCursor.getColumnIndex("product_id"));
                    if (productId != -1) {
                        Product product = new Product();
                        product.id = productId;
                        product.sku = childCursor.getString(childCursor.getColumnIndex("sku"));
                        product.name = childCursor.getString(childCursor.getColumnIndex("name"));
                        product.price = childCursor.getFloat(childCursor.getColumnIndex("price"));
                        product.brand = childCursor.getString(childCursor.getColumnIndex("brand"));
                        product.manufacturer = childCursor.getString(childCursor.getColumnIndex("manufacturer"));
                        product.visibility = childCursor.getInt(childCursor.getColumnIndex("visibility"));
                        product.status = childCursor.getInt(childCursor.getColumnIndex("status"));
                        product.imageUrl = childCursor.getString(childCursor.getColumnIndex("imageUrl"));
                        product.layerImageUrl = childCursor.getString(childCursor.getColumnIndex("layerImageUrl"));
                        if (product.layerImageUrl != null && !"".equals(product.layerImageUrl)) {
                            String[] urls = product.layerImageUrl.split(",");
                            // For "a,b,c,d,e" and style 7, layerImageUrl becomes "d". For fewer
                            // than five parts it stays the joined string.
                            if (urls != null && urls.length == 5) {
                                if (urls[0] != null) {
                                    product.layerImageUrl1 = urls[0];
                                }
                                if (urls[1] != null) {
                                    product.layerImageUrl2 = urls[1];
                                }
                                if (urls[2] != null) {
                                    product.layerImageUrl3 = urls[2];
                                }
                                if (urls[3] != null) {
                                    product.layerImageUrl4 = urls[3];
                                }
                                if (urls[4] != null) {
                                    product.layerImageUrl5 = urls[4];
                                }
                                if (styleIndex == 1 || styleIndex == 2) {
                                    product.layerImageUrl = product.layerImageUrl1;
                                } else if (styleIndex == 3 || styleIndex == 4) {
                                    product.layerImageUrl = product.layerImageUrl2;
                                } else if (styleIndex == 5 || styleIndex == 6) {
                                    product.layerImageUrl = product.layerImageUrl3;
                                } else if (styleIndex == 7 || styleIndex == 8) {
                                    product.layerImageUrl = product.layerImageUrl4;
                                } else if (styleIndex == 9 || styleIndex == 10) {
                                    product.layerImageUrl = product.layerImageUrl5;
                                }
                            }
                        }
                        product.urlKey = childCursor.getString(childCursor.getColumnIndex("urlKey"));
                        temp.setProduct(product);
                    } else {
                        temp.setProduct(new Product());
                    }
                }
                childCursor.close();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
        return temp;
    }

    /**
     * The project id comes from the record itself, not from a parameter. The new _id is stored in
     * item.id, or -1 if the insert fails, and deleteUndoRecord uses it as the key.
     */
    public static void addUndoRecord(EditAction item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "addUndo");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            ContentValues values = new ContentValues();
            values.put("project_id", item.projectId);
            values.put("start_time", item.startTime);
            values.put("end_time", item.endTime);
            values.put("layer_id", item.layerId);
            values.put("layer_type", item.layerType);
            values.put("action", item.action);
            values.put("action_type", item.actionType);
            values.put("video_index", item.videoIndex);
            values.put("filtergroup_id", item.filtergroupId);
            values.put("bgm_id", item.bgmId);
            values.put("transition_id", item.transitionId);
            item.id = (int) database.insert(UNDO_HISTORY_TABLE, null, values);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * Only item.id selects the row, so a record never inserted, or one whose insert failed,
     * deletes nothing.
     */
    public static void deleteUndoRecord(int projectId, EditAction item) {
        CommonUtils.logInfo(TAG, LOG_PREFIX + "deleteUndo");
        try {
            CommonUtils.logInfo(TAG, "beginTransaction");
            database.beginTransaction();
            try {

            database.delete(UNDO_HISTORY_TABLE, "_id='" + item.id + "'", null);

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CommonUtils.logInfo(TAG, "Exception :" + e.getMessage());
        }
        CommonUtils.logInfo(TAG, "endTransaction");
    }

    /**
     * <p>
     * Database helper creating the project tables.
     * </p>
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * AUTOINCREMENT keeps _id values from ever being reused after deletes, so createProject's
         * title numbering continues upward. Every column here is read by name in the project
         * loaders.
         */
        private final String PROJECT_TABLE_SQL = "CREATE TABLE " + PROJECT_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    title TEXT,"
                + "   result_file_path TEXT,"
                + "   thumbnail_path TEXT,"
                + "   create_date INTEGER,"
                + "   update_date INTEGER,"
                + "   filtergroup_id INTEGER,"
                + "   theme_id INTEGER,"
                + "   frame_index INTEGER,"
                + "   filtergroup_name TEXT,"
                + "   theme_name TEXT,"
                + "   product_number INTEGER,"
                + "   subtitle_number INTEGER,"
                + "   volume INTEGER,"
                + "   error INTEGER ) ";

        /**
         * The columns pair one-to-one with the values addVideoLayer and updateVideoLayer write.
         * duration is stored but not read back by the loaders.
         */
        private final String VIDEO_CLIP_TABLE_SQL = "CREATE TABLE " + VIDEO_CLIP_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    project_id INTEGER,"
                + "    file_path TEXT,"
                + "   thumbnail_path TEXT,"
                + "   trim_thumbnail_path TEXT,"
                + "   last_thumbnail_path TEXT,"
                + "   duration INTEGER,"
                + "   start_time INTEGER,"
                + "   end_time INTEGER,"
                + "   effect_code TEXT,"
                + "   transition_id INTEGER,"
                + "   video_index INTEGER,"
                + "   type INTEGER,"
                + "   deleted INTEGER,"
                + "   FOREIGN KEY (project_id) REFERENCES ProjectTable(_id) ) ";

        /**
         * _id doubles as the clip's trim start in ClipInfo, and bgm_id holds the clip's trim end.
         */
        private final String AUDIO_CLIP_TABLE_SQL = "CREATE TABLE " + AUDIO_CLIP_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    bgm_id INTEGER,"
                + "   project_id INTEGER,"
                + "    file_path TEXT,"
                + "   duration INTEGER,"
                + "   start_time INTEGER,"
                + "   end_time INTEGER,"
                + "   title TEXT,"
                + "   deleted INTEGER,"
                + "   FOREIGN KEY (project_id) REFERENCES ProjectTable(_id) ) ";

        /**
         * title and contents are separate text columns, filled from getText and getSubtitle.
         */
        private final String SUBTITLE_TABLE_SQL = "CREATE TABLE " + SUBTITLE_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    project_id INTEGER,"
                + "    duration INTEGER,"
                + "   start_time INTEGER,"
                + "   end_time INTEGER,"
                + "   type INTEGER,"
                + "   contents TEXT,"
                + "   title TEXT,"
                + "   deleted INTEGER,"
                + "   FOREIGN KEY (project_id) REFERENCES ProjectTable(_id) ) ";

        /**
         * The product columns stay NULL for layers saved with product_id -1. price is REAL and is
         * read back with getFloat. layerImageUrl holds the comma-joined list.
         */
        private final String PRODUCT_TABLE_SQL = "CREATE TABLE " + PRODUCT_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    project_id INTEGER,"
                + "    duration INTEGER,"
                + "   start_time INTEGER,"
                + "   end_time INTEGER,"
                + "   type INTEGER,"
                + "   title TEXT,"
                + "   deleted INTEGER,"
                + "   product_id INTEGER, "
                + "   sku TEXT, "
                + "   name TEXT, "
                + "   price REAL, "
                + "   brand TEXT, "
                + "   manufacturer TEXT, "
                + "   visibility INTEGER, "
                + "   status INTEGER, "
                + "   imageUrl TEXT, "
                + "   layerImageUrl TEXT, "
                + "   urlKey TEXT, "
                + "   FOREIGN KEY (project_id) REFERENCES ProjectTable(_id) ) ";

        /**
         * No static helper reads or writes this table. It is reached only through the filtergroup
         * URI.
         */
        private final String FILTER_GROUP_TABLE_SQL = "CREATE TABLE " + FILTER_GROUP_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    filtergroup_name TEXT ) ";

        /**
         * Rows point to a filter group through filtergroup_id. Nine integer value columns are
         * stored per filter, and the table is reached only through the filter URI.
         */
        private final String FILTER_TABLE_SQL = "CREATE TABLE " + FILTER_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    filter_id INTEGER,"
                + "   filtergroup_id INTEGER,"
                + "   filter_name TEXT,"
                + "   filter_value1 INTEGER,"
                + "   filter_value2 INTEGER,"
                + "   filter_value3 INTEGER,"
                + "   filter_value4 INTEGER,"
                + "   filter_value5 INTEGER,"
                + "   filter_value6 INTEGER,"
                + "   filter_value7 INTEGER,"
                + "   filter_value8 INTEGER,"
                + "   filter_value9 INTEGER,"
                + "   FOREIGN KEY (filtergroup_id) REFERENCES FilterGroupTable(_id) ) ";

        /**
         * Holds one row per recorded edit action. The loaders read it without any deleted filter.
         */
        private final String UNDO_HISTORY_TABLE_SQL = "CREATE TABLE " + UNDO_HISTORY_TABLE + " ("
                + "    _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "    project_id INTEGER,"
                + "    layer_id INTEGER,"
                + "   layer_type INTEGER,"
                + "   action INTEGER,"
                + "   start_time INTEGER,"
                + "   end_time INTEGER,"
                + "   video_index INTEGER,"
                + "   action_type INTEGER,"
                + "   filtergroup_id INTEGER,"
                + "   bgm_id INTEGER,"
                + "   transition_id INTEGER,"
                + "   FOREIGN KEY (project_id) REFERENCES ProjectTable(_id) ) ";

        /**
         * Receives the authority as the file name and DATABASE_VERSION from the provider's
         * onCreate. Construction itself does not open the file.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            CommonUtils.logDebug(TAG, "DBOpenHelper");
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            CommonUtils.logDebug(TAG, "DBOpenHelper.onCreate");
            // Each statement has its own try, so a failure (such as a table that already exists)
            // is only logged and the tables after it are still created. The exception does not
            // escape, so the helper still records the new version.
            String[] tableSqls = {PROJECT_TABLE_SQL, VIDEO_CLIP_TABLE_SQL, AUDIO_CLIP_TABLE_SQL, SUBTITLE_TABLE_SQL,
                    PRODUCT_TABLE_SQL, FILTER_GROUP_TABLE_SQL, FILTER_TABLE_SQL, UNDO_HISTORY_TABLE_SQL};
            // Tables are created in array order, with the project table first and the tables that
            // refer to it after it.
            for (String sql : tableSqls) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    CommonUtils.logDebug(TAG, "DBOpenHelper.onCreate Exception=" + e.toString());
                }
            }
        }

        /**
         * Called when DATABASE_VERSION is above the version stored in the file. Runs the same
         * CREATE TABLE statements through initTables against the existing file, and no table is
         * dropped here. A statement for a table that already exists throws, and onCreate catches
         * and logs that alone, so only missing tables are created.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {

            CommonUtils.logDebug(TAG, "DBOpenHelper.onUpgrade upgrading from version " + oldVersion + " to" + newVersion
                    + ", which will destroy all old data");
            initTables(db);
        }

        private void initTables(final SQLiteDatabase db) {
            CommonUtils.logDebug(TAG, "DBOpenHelper.initTables");
            onCreate(db);
        }

    }
}

/*
 * Checks the search-history content provider, both through its static helpers and through the
 * app's ContentResolver. Saving a keyword again moves it to the front instead of adding a copy, an
 * empty keyword is not kept, clearing leaves an empty list, and a row inserted through the
 * resolver can be read back by a resolver query.
 */
package com.norremex.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {

    @Before
    public void setUp() {
        // Registers a SearchProvider under its authority, so the resolver calls in these tests
        // reach it.
        Robolectric.setupContentProvider(SearchProvider.class, SearchProvider.AUTHORITY);
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicates() {
        SearchProvider.saveSearchKeyword("pasta");
        SearchProvider.saveSearchKeyword("sunset");
        SearchProvider.saveSearchKeyword("pasta");
        // The empty keyword is the last save, but the assertion below shows it never enters the
        // history.
        SearchProvider.saveSearchKeyword("");

        // Traced: pasta, sunset, pasta gives [pasta, sunset], because the second pasta moves to
        // the front and leaves no duplicate.
        assertEquals(Arrays.asList("pasta", "sunset"), SearchProvider.getSearchHistory2());
    }

    @Test
    public void clearEmptiesTheHistory() {
        SearchProvider.saveSearchKeyword("pasta");
        SearchProvider.clearSearchHistory();

        assertEquals(0, SearchProvider.getSearchHistory2().size());
    }

    @Test
    public void callersReachTheHistoryThroughTheResolver() {
        ContentValues values = new ContentValues();
        values.put(DbColumns.KEYWORD, "guitar");
        RuntimeEnvironment.getApplication().getContentResolver().insert(SearchProvider.CONTENT_URI, values);

        // A null projection, selection and sort order ask for every column of every row, and
        // try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SearchProvider.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("guitar", c.getString(c.getColumnIndex(DbColumns.KEYWORD)));
        }
    }
}

/*
 * Remembers hashtags in the hashtag table and returns stored ones that start with typed text, for
 * suggestions.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

public class HashtagStore {

    private DatabaseHelper mDbHelper;

    public HashtagStore(DatabaseHelper databaseHelper) {
        mDbHelper = databaseHelper;
    }

    public void add(String hashtag) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("hashtag", hashtag);

        // A hashtag that conflicts with a stored row is skipped, and the existing row is kept.
        db.insertWithOnConflict("hashtag", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Appends % to form a prefix pattern, so "and" becomes "and%" and matches "android". DISTINCT
     * drops repeated values and at most 100 come back. Column 0 is hashtag because it is the only
     * column requested.
     */
    public List<String> getSuggestions(String query) {
        Cursor cursor = QueryBuilder.get("hashtag")
                .addColumns("hashtag")
                .setSelection("%s LIKE ?", "hashtag")
                .setSelectionArguments(query + "%")
                .setDistinct(true)
                .setLimit(100)
                .query(mDbHelper.getReadableDatabase());

        List<String> result = Lists.emptyList();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

}

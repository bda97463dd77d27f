/*
 * Keeps a mapping from a displayed link to its video URL in video_table. insert replaces an
 * existing mapping that clashes on a unique key. get returns the stored URL or null.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.util.QueryBuilder;

/**
 * Maps displayed video links to their video URLs in the database
 */
public class VideoStore {

    private DatabaseHelper mDbHelper;

    public VideoStore(DatabaseHelper dbHelper, Context context) {
        mDbHelper = dbHelper;
    }

    public void insert(String displayUrl, String videoUrl) {
        ContentValues v = new ContentValues();
        v.put("display_url", displayUrl);
        v.put("video_url", videoUrl);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.insertWithOnConflict(
                "video_table",
                null,
                v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads video_url from the first matching row; null when nothing matches or no cursor comes
     * back.
     */
    public String get(String displayUrl) {
        Cursor c = QueryBuilder.get("video_table")
                .setSelection("%s = ?", "display_url")
                .setSelectionArguments(displayUrl)
                .addColumns("video_url")
                .query(mDbHelper.getReadableDatabase());
        String url = null;
        if (c != null) {
            if (c.moveToFirst()) {
                url = c.getString(0);
            }
            c.close();
        }
        return url;
    }

}

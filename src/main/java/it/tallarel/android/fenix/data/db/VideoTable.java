/*
 * Holds a two-column table of display URL and video URL. The table is created on a fresh database
 * by onCreate, and added by onUpgrade to databases older than version 7.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class VideoTable {

    public static final String TABLE_NAME = "video_table";
    private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
            .addColumn(Columns.DISPLAY_URL, "TEXT", 5)
            .addColumn(Columns.VIDEO_URL, "TEXT", 4)
            .build();

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading from version 6 runs onCreate and creates the table; from version 7
        // onward nothing happens.
        if (oldVersion < 7) {
            onCreate(db);
        }
    }

    public static class Columns {
        public static final String DISPLAY_URL = "display_url";
        public static final String VIDEO_URL = "video_url";
    }

}

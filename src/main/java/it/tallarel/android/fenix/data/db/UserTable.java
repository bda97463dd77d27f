/*
 * Creates the users table from a builder that can be reused with another table name. onCreate
 * builds the statement for "users" and runs it, and onUpgrade makes no changes.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {

    public static final String TABLE_NAME = "users";

    /**
     * Like TweetTable.create, returns an unbuilt builder with _id and account_id both passed to
     * addPrimaryKeyColumn. The name and image columns reuse the exact strings TweetTable uses for
     * a tweet's author.
     */
    protected static CreateBuilder create(String tableName) {
        return new CreateBuilder(tableName)
                .addColumn(Columns.ID, "INTEGER", 4)
                .addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
                .addColumn(Columns.NAME, "TEXT")
                .addColumn(Columns.SCREEN_NAME, "TEXT")
                .addColumn(Columns.PROFILE_IMAGE_URL, "TEXT")
                .addPrimaryKeyColumn(Columns.ID)
                .addPrimaryKeyColumn(Columns.ACCOUNT_ID);
    }

    public static void onCreate(SQLiteDatabase db) {
        CreateBuilder statement = create(TABLE_NAME);
        db.execSQL(statement.build());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class Columns {
        public static final String ID = "_id";
        public static final String ACCOUNT_ID = "account_id";
        public static final String NAME = "user_name";
        public static final String SCREEN_NAME = "user_screen_name";
        public static final String PROFILE_IMAGE_URL = "user_profile_image_url";
    }

}

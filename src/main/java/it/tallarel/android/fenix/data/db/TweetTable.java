/*
 * Holds the schema pieces shared by tables that store tweets: the column names, a builder that
 * lays out every tweet column, and the migration steps those tables need. The members are static,
 * and create and upgrade are protected. A caller passes a table name to create and must call
 * build() on the returned builder itself. upgrade takes the same name to migrate an existing table
 * of that layout.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class TweetTable {

    /**
     * Column names live in a class of their own. Unlike the Columns of SavedSearchTable and
     * UserListTable, it does not extend BaseTable.Columns, so ACCOUNT_ID is declared here.
     */
    public static class Columns {
        public static final String ID = "_id";
        public static final String ACCOUNT_ID = "account_id";
        public static final String TEXT = "text";
        public static final String IS_RETWEET = "is_retweet";
        public static final String RETWEET_USERNAME = "retweet_username";
        public static final String RETWEET_USER_ID = "retweet_user_id";
        public static final String RETWEET_TIME = "retweet_time";
        public static final String RETWEET_ORIGINAL_ID = "retweet_original_id";
        public static final String TIME = "time";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_SCREEN_NAME = "user_screen_name";
        public static final String USER_PROFILE_IMAGE_URL = "user_profile_image_url";
        public static final String IS_FAVORITED = "is_favorited";
        public static final String IS_RETWEETED_BY_ME = "is_retweeted_by_me";
        public static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
        public static final String IN_REPLY_TO_USER_ID = "in_reply_to_user_id";
        public static final String IN_REPLY_TO_USER_SCREEN_NAME = "in_reply_to_user_screen_name";
        public static final String TWEET_ENTITIES = "tweet_entities";
        public static final String MEDIA_ENTITIES = "media_entities";
        public static final String PLACE = "place";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
    }

    /**
     * Returns the builder unbuilt, so a caller can still add columns before build(). It already
     * lists every entry of Columns, with _id and account_id both passed to addPrimaryKeyColumn. A
     * new column has to go both here and in upgrade, because tables made at older versions gain
     * columns only through upgrade.
     */
    protected static CreateBuilder create(String tableName) {
        return new CreateBuilder(tableName)
                .addColumn(Columns.ID, "INTEGER", 4)
                .addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
                .addColumn(Columns.TEXT, "TEXT", 4)
                .addColumn(Columns.TIME, "INTEGER", 4)
                .addColumn(Columns.IS_RETWEET, "INTEGER")
                .addColumn(Columns.RETWEET_USERNAME, "TEXT")
                .addColumn(Columns.RETWEET_USER_ID, "INTEGER")
                .addColumn(Columns.RETWEET_TIME, "INTEGER")
                .addColumn(Columns.RETWEET_ORIGINAL_ID, "INTEGER")
                .addColumn(Columns.IS_FAVORITED, "INTEGER")
                .addColumn(Columns.IS_RETWEETED_BY_ME, "INTEGER")
                .addColumn(Columns.IN_REPLY_TO_STATUS_ID, "INTEGER")
                .addColumn(Columns.IN_REPLY_TO_USER_ID, "INTEGER")
                .addColumn(Columns.IN_REPLY_TO_USER_SCREEN_NAME, "TEXT")
                .addColumn(Columns.USER_ID, "INTEGER")
                .addColumn(Columns.USER_NAME, "TEXT")
                .addColumn(Columns.USER_SCREEN_NAME, "TEXT")
                .addColumn(Columns.USER_PROFILE_IMAGE_URL, "TEXT")
                .addColumn(Columns.TWEET_ENTITIES, "TEXT")
                .addColumn(Columns.MEDIA_ENTITIES, "TEXT")
                .addColumn(Columns.PLACE, "TEXT")
                .addColumn(Columns.LATITUDE, "INTEGER")
                .addColumn(Columns.LONGITUDE, "INTEGER")
                .addPrimaryKeyColumn(Columns.ID)
                .addPrimaryKeyColumn(Columns.ACCOUNT_ID);
    }

    /**
     * Migrates an existing table through version gates; newVersion is never read.
     */
    protected static void upgrade(SQLiteDatabase db, String tableName, int oldVersion, int newVersion) {
        // Example: a table created at version 5 gets place, latitude and longitude here, while one
        // at version 6 or later skips the block. Tables made by create already have these columns,
        // and SQLite rejects ADD COLUMN for a name that exists, so this block must only see tables
        // from before version 6.
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+Columns.PLACE+" TEXT");
            db.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+Columns.LATITUDE+" INTEGER");
            db.execSQL("ALTER TABLE "+tableName+" ADD COLUMN "+Columns.LONGITUDE+" INTEGER");
        }
    }

}

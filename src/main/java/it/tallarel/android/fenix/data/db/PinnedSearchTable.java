/*
 * Tweet table for pinned searches: the tweet columns plus search_id, keyed on _id, account_id and
 * search_id, so one tweet can sit under several searches of an account. onCreate builds the layout
 * defined here, and onUpgrade only creates the table for databases older than version 9.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class PinnedSearchTable extends TweetTable {
	
	public static final String TABLE_NAME = "pinned_search";
	
	/**
	 * As a static method this hides TweetTable.create, and only calls that name this class, or
	 * come from it, reach this version.
	 */
	protected static CreateBuilder create(String tableName) {
		return new CreateBuilder(tableName)
			.addColumn("_id", "INTEGER", 4)
			.addColumn("account_id", "INTEGER", 4)
			.addColumn(Columns.SEARCH_ID, "INTEGER", 4)
			.addColumn("text", "TEXT", 4)
			.addColumn("time", "INTEGER", 4)
			.addColumn("is_retweet", "INTEGER")
			.addColumn("retweet_username", "TEXT")
			.addColumn("retweet_user_id", "INTEGER")
			.addColumn("retweet_time", "INTEGER")
			.addColumn("retweet_original_id", "INTEGER")
			.addColumn("is_favorited", "INTEGER")
			.addColumn("is_retweeted_by_me", "INTEGER")
			.addColumn("in_reply_to_status_id", "INTEGER")
			.addColumn("in_reply_to_user_id", "INTEGER")
			.addColumn("in_reply_to_user_screen_name", "TEXT")
			.addColumn("user_id", "INTEGER")
			.addColumn("user_name", "TEXT")
			.addColumn("user_screen_name", "TEXT")
			.addColumn("user_profile_image_url", "TEXT")
			.addColumn("tweet_entities", "TEXT")
			.addColumn("media_entities", "TEXT")
			.addColumn("place", "TEXT")
			.addColumn("latitude", "INTEGER")
			.addColumn("longitude", "INTEGER")	
			.addPrimaryKeyColumn("_id")
			.addPrimaryKeyColumn("account_id")	
			.addPrimaryKeyColumn(Columns.SEARCH_ID);
	}
	
	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Unlike the other tweet tables here, this one never calls the inherited upgrade, so from
		// version 9 on the table is left unchanged.
		if (oldVersion < 9) {
			onCreate(db);
		}
	}

	public static class Columns extends TweetTable.Columns {
		public static final String SEARCH_ID = "search_id";
	}
}

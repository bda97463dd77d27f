/*
 * Tweet table for pinned lists, with the tweet columns plus a list_id column that is part of the
 * key. create defines the columns here with literal names, onCreate builds them for TABLE_NAME,
 * and onUpgrade either creates the table or hands off to the inherited upgrade.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class PinnedListTable extends TweetTable {
	
	public static final String TABLE_NAME = "pinned_list";

	/**
	 * Static methods are hidden, not overridden. Calls in this class reach this create, but code
	 * in TweetTable that calls create reaches its own version.
	 */
	protected static CreateBuilder create(String tableName) {
		return new CreateBuilder(tableName)
			.addColumn("_id", "INTEGER", 4)
			.addColumn("account_id", "INTEGER", 4)
			.addColumn(Columns.LIST_ID, "INTEGER", 4)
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
			.addPrimaryKeyColumn(Columns.LIST_ID);
	}
	
	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	/**
	 * A table created here for version < 5 already has the latest layout, so it skips the shared
	 * upgrade steps, which would add its place columns again.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 5) {
			onCreate(db);
			return;
		}
		// From version 5 on the table already exists, and only the inherited upgrade steps run,
		// with this table's name.
		upgrade(db, TABLE_NAME, oldVersion, newVersion);
	}

	public static class Columns extends TweetTable.Columns {
		public static final String LIST_ID = "list_id";
	}
}

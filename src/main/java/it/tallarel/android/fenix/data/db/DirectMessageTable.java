/*
 * Defines the direct_message table: one CREATE statement is built once from Columns and run by
 * onCreate, and onUpgrade makes no change for any version. Each row stores the message text, time
 * and direction, a copy of the other user's id, name, screen name and image URL, entity data as
 * text, and unread and local flags.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DirectMessageTable {
	
	public static final String TABLE_NAME = "direct_message";
	
	private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
			.addColumn(Columns.ID, "INTEGER", 4)
			.addColumn(Columns.TEXT, "TEXT", 4)
			.addColumn(Columns.TIME, "INTEGER", 4)
			.addColumn(Columns.DIRECTION, "INTEGER", 4)
			.addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
			.addColumn(Columns.USER_ID, "INTEGER")
			.addColumn(Columns.USER_NAME, "TEXT")
			.addColumn(Columns.USER_SCREEN_NAME, "TEXT")
			.addColumn(Columns.USER_PROFILE_IMAGE_URL, "TEXT")
			.addColumn(Columns.TWEET_ENTITIES, "TEXT")
			.addColumn(Columns.MEDIA_ENTITIES, "TEXT")
			.addColumn(Columns.UNREAD, "INTEGER")
			.addColumn(Columns.LOCAL, "INTEGER")
			.addPrimaryKeyColumn(Columns.ID)
			.addPrimaryKeyColumn(Columns.ACCOUNT_ID)
			.build();
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String TEXT = "text";
		public static final String TIME = "time";
		public static final String DIRECTION = "direction";
		/**
		 * Same string as BaseTable.Columns.ACCOUNT_ID, written out here instead of referenced.
		 */
		public static final String ACCOUNT_ID = "account_id";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String USER_SCREEN_NAME = "user_screen_name";
		public static final String USER_PROFILE_IMAGE_URL = "user_profile_image_url";
		public static final String TWEET_ENTITIES = "tweet_entities";
		public static final String MEDIA_ENTITIES = "media_entities";
		public static final String UNREAD = "unread";
		public static final String LOCAL = "local";
	}
}

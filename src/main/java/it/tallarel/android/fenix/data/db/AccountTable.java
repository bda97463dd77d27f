/*
 * Defines the accounts table: a CREATE statement is assembled once from the column names in
 * Columns through CreateBuilder, onCreate runs it, and onUpgrade leaves the table as it is for
 * every version change. InteractionsTable reads account ids through TABLE_NAME and Columns.ID.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AccountTable {
	
	public static final String TABLE_NAME = "accounts";
	
	/**
	 * Built when the class loads, so every onCreate call runs the same string.
	 */
	private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
			.addColumn(Columns.ID, "INTEGER", 3)
			.addColumn(Columns.ACCESS_TOKEN, "TEXT", 4)
			.addColumn(Columns.ACCESS_TOKEN_SECRET, "TEXT", 4)
			.addColumn(Columns.NAME, "TEXT")
			.addColumn(Columns.SCREEN_NAME, "TEXT")
			.addColumn(Columns.PROFILE_IMAGE_URL, "TEXT")
			.addColumn(Columns.PROFILE_BACKGROUND_URL, "TEXT")
			.addColumn(Columns.LAST_READ_ID_TIMELINE, "INTEGER")
			.addColumn(Columns.LAST_READ_ID_MENTIONS, "INTEGER")
			.addColumn(Columns.LAST_READ_ID_INTERACTIONS, "INTEGER")
			.build();	
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String ACCESS_TOKEN = "access_token";
		public static final String ACCESS_TOKEN_SECRET = "access_token_secret";
		public static final String NAME = "name";
		public static final String SCREEN_NAME = "screen_name";
		public static final String PROFILE_IMAGE_URL = "profile_image_url";
		/**
		 * The constant's name differs from the stored column name, and queries go by the string
		 * background_image_url.
		 */
		public static final String PROFILE_BACKGROUND_URL = "background_image_url";
		public static final String LAST_READ_ID_TIMELINE = "last_read_id_timeline";
		public static final String LAST_READ_ID_MENTIONS = "last_read_id_mentions";
		public static final String LAST_READ_ID_INTERACTIONS = "last_read_id_interactions";
	}
}

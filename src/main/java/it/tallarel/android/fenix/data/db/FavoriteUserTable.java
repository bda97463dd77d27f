/*
 * Defines the favorite_users table, keyed by account, and creates it when upgrading from a
 * database older than version 2.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class FavoriteUserTable {
	
	public static final String TABLE_NAME = "favorite_users";
	
	/**
	 * Returns the builder without calling build(). onCreate calls build() on it with TABLE_NAME.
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
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when upgrading from version 1 or lower, and newer databases are left as they
		// are.
		if (oldVersion < 2) {
			onCreate(db);
		}
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String ACCOUNT_ID = BaseTable.Columns.ACCOUNT_ID;
		/**
		 * The stored names carry a user_ prefix that the constant names leave out, so NAME is
		 * stored as user_name.
		 */
		public static final String NAME = "user_name";
		public static final String SCREEN_NAME = "user_screen_name";
		public static final String PROFILE_IMAGE_URL = "user_profile_image_url";
	}
}

/*
 * Creates the no_retweet_users table, which pairs a user id with an account id, and adds it on
 * upgrade to databases older than version 4.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class NoRetweetsUsersTable {
	
	public static final String TABLE_NAME = "no_retweet_users";
	
	private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
			.addColumn(Columns.ID, "INTEGER", 4)
			.addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
			.addPrimaryKeyColumn(Columns.ID)
			.addPrimaryKeyColumn(Columns.ACCOUNT_ID)
			.build();
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 4) {
			onCreate(db);
		}
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String ACCOUNT_ID = BaseTable.Columns.ACCOUNT_ID;
	}
}

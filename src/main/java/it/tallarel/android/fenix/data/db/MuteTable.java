/*
 * Defines the mute_filters table, created from a statement built once, and onUpgrade changes
 * nothing.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MuteTable {
	
	public static final String TABLE_NAME = "mute_filters";
	
	private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
		.addColumn(Columns.ID, "INTEGER", 7)
		.addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
		.addColumn(Columns.TYPE, "INTEGER")
		.addColumn(Columns.TEXT, "TEXT")
		.addColumn(Columns.USER_ID, "INTEGER")
		.addColumn(Columns.CREATED, "INTEGER")
		.addColumn(Columns.DURATION, "INTEGER")
		.addUniqueColumns(Columns.ACCOUNT_ID, Columns.TEXT, Columns.TYPE)
		.build();
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String ACCOUNT_ID = BaseTable.Columns.ACCOUNT_ID;
		public static final String TYPE = "type";
		public static final String TEXT = "text";
		public static final String USER_ID = "user_id";
		public static final String CREATED = "created";
		public static final String DURATION = "duration";
	}
}

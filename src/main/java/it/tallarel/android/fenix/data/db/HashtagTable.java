/*
 * Defines the hashtag table, which holds an id and a hashtag text column, and adds it to databases
 * older than version 3.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class HashtagTable {
	
	public static final String TABLE_NAME = "hashtag";
	
	/**
	 * Returns the builder without calling build(). onCreate passes TABLE_NAME and builds it.
	 */
	protected static CreateBuilder create(String tableName) {
		return new CreateBuilder(tableName)
			.addColumn(Columns.ID, "INTEGER", 7)	
			.addColumn(Columns.HASHTAG, "TEXT", 12);
	}
	
	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			onCreate(db);
		}
	}

	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String HASHTAG = "hashtag";
	}
}

/*
 * Tweet table named mentions: its layout and upgrade steps come from the inherited TweetTable
 * create and upgrade, called with this table name.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class MentionsTable extends TweetTable {
	
	public static final String TABLE_NAME = "mentions";

	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgrade(db, TABLE_NAME, oldVersion, newVersion);
	}
}

package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class QuotedTweetsTable extends TweetTable {
	
	public static final String TABLE_NAME = "quoted_tweets";

	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	/**
	 * A table created here for version < 8 still passes through the shared tweet upgrade steps
	 * afterwards.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 8) {
			onCreate(db);
		}
		upgrade(db, TABLE_NAME, oldVersion, newVersion);
	}
}

package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class QuotedTweetsTable extends TweetTable {
	
	public static final String TABLE_NAME = "quoted_tweets";

	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = create(TABLE_NAME);
		db.execSQL(builder.build());
	}
	
	/**
	 * A table created here for version < 8 already has the latest layout, so it skips the shared
	 * tweet upgrade steps, which would add its place columns again.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 8) {
			onCreate(db);
			return;
		}
		upgrade(db, TABLE_NAME, oldVersion, newVersion);
	}
}

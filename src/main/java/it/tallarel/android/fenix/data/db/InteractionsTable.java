/*
 * Stores interactions per account and rebuilds the table when upgrading from before version 10.
 * onCreate builds the table with a uniqueness rule over account, interaction type, source user and
 * tweet. For older databases onUpgrade adds the quoted text column and copies every account's rows
 * into memory through backupCurrentInteractions and getAccountInteractions. It then empties the
 * table, adds a unique index over the same four columns and writes the rows back, skipping any
 * that clash.
 */
package it.tallarel.android.fenix.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.factory.InteractionFactory;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractionsTable {
	
	public static final String TABLE_NAME = "interactions";

	public static void onCreate(SQLiteDatabase db) {
		CreateBuilder builder = new CreateBuilder(TABLE_NAME)
			.addColumn(Columns.ID, "INTEGER", 3)
		    .addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
			.addColumn(Columns.INTERACTION_TYPE, "INTEGER", 4)
			.addColumn(Columns.TIME, "INTEGER", 4)
			.addColumn(Columns.SOURCE_USER_ID, "INTEGER")
			.addColumn(Columns.SOURCE_USER_NAME, "TEXT")
			.addColumn(Columns.SOURCE_USER_SCREEN_NAME, "TEXT")
			.addColumn(Columns.SOURCE_USER_PROFILE_IMAGE_URL, "TEXT")
			.addColumn(Columns.TWEET_ID, "INTEGER")
			.addColumn(Columns.TWEET_TEXT, "TEXT")
	        .addColumn(Columns.QUOTED_TWEET_TEXT, "TEXT")
			.addUniqueColumns(Columns.ACCOUNT_ID, Columns.INTERACTION_TYPE, 
				Columns.SOURCE_USER_ID, Columns.TWEET_ID);
		db.execSQL(builder.build());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE interactions ADD COLUMN quoted_tweet_text TEXT");
			Map<Long, List<Interaction>> bkp = backupCurrentInteractions(db);
			// The rows must be removed before the unique index is created, because SQLite refuses
			// to create a unique index while duplicate keys exist.
			db.delete(TABLE_NAME, null, null);
			String statement = "CREATE UNIQUE INDEX IF NOT EXISTS unique_interaction ON interactions (account_id, interaction_type, source_user_id, tweet_id)";
			db.execSQL(statement);
			// Only account ids found in the accounts table are restored, and rows under any other
			// account id were deleted above and are not written back.
			for (long accountId : bkp.keySet()) {
				db.beginTransaction();
				try {
					for (Interaction interaction : bkp.get(accountId)) {
						ContentValues v = InteractionFactory.toContentValues(interaction, accountId);
						// CONFLICT_IGNORE drops duplicates. The rows arrive newest first, so of
						// two rows with the same four key values at times 200 and 100, the one at
						// 200 is kept. SQLite treats NULLs in a unique index as distinct, so rows
						// with a null source user or tweet id are all kept.
						db.insertWithOnConflict(TABLE_NAME, null, v, SQLiteDatabase.CONFLICT_IGNORE);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		// Before version 10 the column is added ahead of the rebuild, which reads and writes it.
		if (oldVersion == 10) {
			// Runs only for exactly version 10, because older versions got the column in the
			// branch above.
			db.execSQL("ALTER TABLE interactions ADD COLUMN quoted_tweet_text TEXT");
		}
	}
	
	private static Map<Long, List<Interaction>> backupCurrentInteractions(SQLiteDatabase db) {
		Map<Long, List<Interaction>> backup = new HashMap<Long, List<Interaction>>();
		// Reads every account id. A null cursor or an empty accounts table gives an empty map, and
		// then nothing is restored.
		Cursor c = QueryBuilder.get(AccountTable.TABLE_NAME)
				.addColumns(AccountTable.Columns.ID)
				.query(db);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					long id = c.getLong(c.getColumnIndex(AccountTable.Columns.ID));
					backup.put(id, getAccountInteractions(db, id));
				} while (c.moveToNext());
			}
			c.close();
		}
		return backup;
	}
	
	private static List<Interaction> getAccountInteractions(SQLiteDatabase db, long accountId) {
		// Selects one account's rows ordered by time, newest first, and that order decides which
		// duplicate survives reinsertion.
		Cursor c = QueryBuilder.get(TABLE_NAME)
				.setSelection("%s == ?", Columns.ACCOUNT_ID)
				.setSelectionArguments(String.valueOf(accountId))
				.setOrderBy(Columns.TIME, QueryBuilder.Order.DESC)
				.query(db);
		List<Interaction> interactions = Lists.emptyList();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					interactions.add(InteractionFactory.newInteraction(c));
				} while (c.moveToNext());
			}
			c.close();
		}
		return interactions;
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
	    public static final String ACCOUNT_ID = BaseTable.Columns.ACCOUNT_ID;
		public static final String INTERACTION_TYPE = "interaction_type";
		public static final String TIME = "time";
		public static final String SOURCE_USER_ID = "source_user_id";
		public static final String SOURCE_USER_NAME = "source_user_name";
		public static final String SOURCE_USER_SCREEN_NAME = "source_user_screen_name";
		public static final String SOURCE_USER_PROFILE_IMAGE_URL = "source_user_profile_image_url";
		public static final String TWEET_ID = "tweet_id";
		public static final String TWEET_TEXT = "tweet_text";
		public static final String QUOTED_TWEET_TEXT = "quoted_tweet_text";
	}
}

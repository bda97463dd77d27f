/*
 * Opens the app's SQLite database and hands the schema work to one table class per table.
 * SQLiteOpenHelper calls onCreate when the database file is first created, and calls onUpgrade
 * when the stored version is lower than the one passed to the constructor. Both methods forward
 * the same SQLiteDatabase to every table's static method in one fixed order. The store classes
 * share a DatabaseHelper and take readable or writable databases from it, so any table a store
 * uses must be set up through these two methods.
 */
package it.tallarel.android.fenix.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.tallarel.android.fenix.data.db.AccountTable;
import it.tallarel.android.fenix.data.db.BlockedUsersTable;
import it.tallarel.android.fenix.data.db.DirectMessageTable;
import it.tallarel.android.fenix.data.db.DraftTable;
import it.tallarel.android.fenix.data.db.FavoriteUserTable;
import it.tallarel.android.fenix.data.db.FavoritesTable;
import it.tallarel.android.fenix.data.db.HashtagTable;
import it.tallarel.android.fenix.data.db.HomeTimelineTable;
import it.tallarel.android.fenix.data.db.InteractionsTable;
import it.tallarel.android.fenix.data.db.MentionsTable;
import it.tallarel.android.fenix.data.db.MuteTable;
import it.tallarel.android.fenix.data.db.NoRetweetsUsersTable;
import it.tallarel.android.fenix.data.db.PinnedListTable;
import it.tallarel.android.fenix.data.db.PinnedSearchTable;
import it.tallarel.android.fenix.data.db.QuotedTweetsTable;
import it.tallarel.android.fenix.data.db.SavedSearchTable;
import it.tallarel.android.fenix.data.db.UserListTable;
import it.tallarel.android.fenix.data.db.UserTable;
import it.tallarel.android.fenix.data.db.VideoTable;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * name and version go straight to SQLiteOpenHelper. Raising version makes the next open run
	 * onUpgrade with the old and new numbers, for example 5 and 6.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created one after another in this order. A table added to the app needs a
		// call both here and in onUpgrade.
		HomeTimelineTable.onCreate(db);
		FavoritesTable.onCreate(db);
		AccountTable.onCreate(db);
		SavedSearchTable.onCreate(db);
		UserListTable.onCreate(db);
		DirectMessageTable.onCreate(db);
		MentionsTable.onCreate(db);
        InteractionsTable.onCreate(db);
		UserTable.onCreate(db);
        MuteTable.onCreate(db);
        DraftTable.onCreate(db);
        FavoriteUserTable.onCreate(db);
        HashtagTable.onCreate(db);
        BlockedUsersTable.onCreate(db);
        NoRetweetsUsersTable.onCreate(db);
        PinnedListTable.onCreate(db);
        VideoTable.onCreate(db);
        QuotedTweetsTable.onCreate(db);
        PinnedSearchTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table gets the same oldVersion and newVersion, so each class decides which steps
		// between those versions apply to it. For a jump from 3 to 5, each table is called once
		// and sees 3 and 5, not two separate steps.
		HomeTimelineTable.onUpgrade(db, oldVersion, newVersion);
		FavoritesTable.onUpgrade(db, oldVersion, newVersion);
		AccountTable.onUpgrade(db, oldVersion, newVersion);
		SavedSearchTable.onUpgrade(db, oldVersion, newVersion);
		UserListTable.onUpgrade(db, oldVersion, newVersion);
		DirectMessageTable.onUpgrade(db, oldVersion, newVersion);
		MentionsTable.onUpgrade(db, oldVersion, newVersion);
        InteractionsTable.onUpgrade(db, oldVersion, newVersion);
		UserTable.onUpgrade(db, oldVersion, newVersion);
        MuteTable.onUpgrade(db, oldVersion, newVersion);
        DraftTable.onUpgrade(db, oldVersion, newVersion);
        FavoriteUserTable.onUpgrade(db, oldVersion, newVersion);
        HashtagTable.onUpgrade(db, oldVersion, newVersion);
        BlockedUsersTable.onUpgrade(db, oldVersion, newVersion);
        NoRetweetsUsersTable.onUpgrade(db, oldVersion, newVersion);
        PinnedListTable.onUpgrade(db, oldVersion, newVersion);
        VideoTable.onUpgrade(db, oldVersion, newVersion);
        QuotedTweetsTable.onUpgrade(db, oldVersion, newVersion);
        PinnedSearchTable.onUpgrade(db, oldVersion, newVersion);
	}

}

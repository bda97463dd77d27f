/*
 * Keeps each account's favorite users as full user rows in the favorite_users table, built and
 * read through UserFactory. add and delete post EventFavoriteUsersUpdated after changing the table
 * so listeners can reload. get and isFavorite only read the table.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.factory.UserFactory;
import it.tallarel.android.fenix.events.EventFavoriteUsersUpdated;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

public class FavoriteUsersStore {

    private static final String TABLE_NAME = "favorite_users";

    private DatabaseHelper mDbHelper;

    public FavoriteUsersStore(DatabaseHelper databaseHelper) {
        mDbHelper = databaseHelper;
    }

    /**
     * Returns every favorite of the account in the order the query yields them, or an empty list
     * when there are none.
     */
    public List<SimpleUser> get(long accountId) {
        Cursor cursor = QueryBuilder.get(TABLE_NAME)
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .query(mDbHelper.getReadableDatabase());

        List<SimpleUser> users = Lists.emptyList();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    users.add(UserFactory.newSimpleUser(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return users;
    }

    /**
     * Deletes only the row matching both account and user. The event is posted even when nothing
     * was removed.
     */
    public void delete(long accountId, long userId) {
        QueryBuilder.get(TABLE_NAME)
                .setSelection("%s == ? AND %s == ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .delete(mDbHelper.getWritableDatabase());
        EventBus.getDefault().post(new EventFavoriteUsersUpdated());
    }

    public void add(long accountId, SimpleUser user) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = UserFactory.toContentValues(user, accountId);
        // CONFLICT_REPLACE means adding a user who is already stored replaces the old row, so the
        // saved user fields are refreshed.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        EventBus.getDefault().post(new EventFavoriteUsersUpdated());
    }

    /**
     * True when at least one matching row exists. It is also false when the query returns no
     * cursor.
     */
    public boolean isFavorite(long accountId, long userId) {
        Cursor cursor = QueryBuilder.get(TABLE_NAME)
                .setSelection("%s == ? AND %s == ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .query(mDbHelper.getReadableDatabase());

        boolean isFavorite = false;
        if (cursor != null) {
            isFavorite = cursor.moveToFirst();
            cursor.close();
        }

        return isFavorite;
    }
}

/*
 * Keeps the per-account list of blocked user ids in the blocked_users table, where _id holds the
 * blocked user and account_id the account that blocked them. Blocking a user also purges that
 * user's rows from the home_timeline and mentions tables, and posts an event after each purge so
 * listeners can reload. set replaces an account's whole list in one transaction, while isBlocked
 * and getBlockedIds read the list back.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventHomeTimelineFiltered;
import it.tallarel.android.fenix.events.EventMentionsFiltered;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

public class BlockedUsersStore {

    private DatabaseHelper mDbHelper;

    public BlockedUsersStore(DatabaseHelper databaseHelper) {
        mDbHelper = databaseHelper;
    }

    /**
     * Deletes only the row matching both the account and the user, so a pair that was never
     * blocked deletes nothing.
     */
    public void remove(long accountId, long userId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        QueryBuilder.get("blocked_users")
                .setSelection("%s == ? AND %s == ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .delete(db);
    }

    public void add(long accountId, long userId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("_id", userId);
        values.put("account_id", accountId);

        // A conflicting row is skipped rather than replaced, so blocking the same user twice
        // leaves one entry and still runs the purges below.
        db.insertWithOnConflict("blocked_users", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The purge matches on user_id alone, so this user's cached tweets leave the timeline and
        // mentions tables whatever account_id those rows carry.
        QueryBuilder.get("home_timeline")
                .setSelection("%s = ?", "user_id")
                .setSelectionArguments(String.valueOf(userId))
                .delete(db);

        // Posted right after the home timeline purge, before the mentions purge runs.
        EventBus.getDefault().post(new EventHomeTimelineFiltered());

        QueryBuilder.get("mentions")
                .setSelection("%s = ?", "user_id")
                .setSelectionArguments(String.valueOf(userId))
                .delete(db);

        EventBus.getDefault().post(new EventMentionsFiltered());
    }

    /**
     * Returns true as soon as one matching row exists, and the cursor is closed on both paths.
     */
    public boolean isBlocked(long accountId, long userId) {
        Cursor cursor = QueryBuilder.get("blocked_users")
                .setSelection("%s == ? AND %s == ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .query(mDbHelper.getReadableDatabase());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }

            cursor.close();
        }

        return false;
    }

    /**
     * Replaces the account's blocked list by deleting its rows and then inserting each id in
     * usersIds. An empty list leaves the account with no blocked users, and duplicate ids collapse
     * through CONFLICT_IGNORE.
     */
    public void set(long accountId, List<Long> usersIds) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();

        QueryBuilder.get("blocked_users")
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .delete(db);

        try {
            for (long userId : usersIds) {
                ContentValues values = new ContentValues();

                values.put("_id", userId);
                values.put("account_id", accountId);

                db.insertWithOnConflict("blocked_users", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }


            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, so if an insert throws,
            // the deletion and the inserts are rolled back together.
            db.endTransaction();
        }
    }

    public List<Long> getBlockedIds(long accountId) {
        List<Long> blocked = Lists.emptyList();

        // Only _id is requested, so column 0 of each row is a blocked user's id; an account with
        // no rows yields an empty list.
        Cursor cursor = QueryBuilder.get("blocked_users")
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .addColumns("_id")
                .query(mDbHelper.getReadableDatabase());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    blocked.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return blocked;
    }
}

/*
 * Keeps, per account, the set of user ids whose retweets are turned off, with the
 * "no_retweet_users" table keyed by the user id in _id and by account_id. Single ids can be added,
 * removed or looked up. set replaces the account's whole set in one transaction.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

/**
 * Id stands for user id
 */
public class NoRetweetsUsersStore {

    private DatabaseHelper mDbHelper;

    public NoRetweetsUsersStore(DatabaseHelper dbHelper){
       mDbHelper = dbHelper;
    }

    /**
     * Removes only the pair of this account and user id; other accounts that list the same user
     * are untouched.
     */
    public void remove(long accountId, long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        QueryBuilder.get("no_retweet_users")
                .setSelection("%s == ? AND %s == ?", "account_id"
                        , "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(id))
                .delete(db);
    }

    /**
     * CONFLICT_IGNORE makes adding a pair that is already stored a no-op.
     */
    public void add(long accountId, long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("account_id", accountId);
        db.insertWithOnConflict("no_retweet_users", null, v
                , SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns true as soon as a matching row exists, closing the cursor on both paths.
     */
    public boolean isRetweetDisabled(long accountId, long userId) {
        Cursor c = QueryBuilder
                .get("no_retweet_users")
                .setSelection("%s == ? AND %s == ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .query(mDbHelper.getReadableDatabase());

        if (c != null) {
            if (c.moveToFirst()) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * The old rows are deleted after beginTransaction, so if an insert fails the rollback also
     * restores them; an empty list leaves the account with no ids, and duplicate ids in the list
     * are ignored.
     */
    public void set(long accountId, List<Long> usersIds) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        QueryBuilder.get("no_retweet_users")
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .delete(db);
        try {
            for (long id : usersIds) {
                ContentValues v = new ContentValues();
                v.put("_id", id);
                v.put("account_id", accountId);
                db.insertWithOnConflict("no_retweet_users", null, v
                        , SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
}

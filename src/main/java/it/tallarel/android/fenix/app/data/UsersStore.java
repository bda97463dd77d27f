/*
 * Caches Twitter users per account in the users table and returns them as SimpleUser lists,
 * including screen-name suggestions. Reads use the readable database and select DISTINCT over four
 * columns that do not include account_id. So a user stored under several accounts with identical
 * columns appears once. set swaps one account's whole user set inside a transaction, and add
 * upserts a single user.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.factory.UserFactory;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

import twitter4j.User;

/**
 * Data access class for Twitter users stored in the database
 */
public class UsersStore {

    private DatabaseHelper mDbHelper;

    public UsersStore(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public List<SimpleUser> get() {
        return get(0);
    }

    /**
     * A limit of zero or below leaves the query without LIMIT, which is how get() returns every
     * user.
     */
    public List<SimpleUser> get(int limit) {
        QueryBuilder builder = QueryBuilder.get("users")
                .addColumns(
                        "_id",
                        "user_name",
                        "user_screen_name",
                        "user_profile_image_url")
                .setDistinct(true);
        if (limit > 0) {
            builder.setLimit(limit);
        }
        Cursor c = builder.query(mDbHelper.getReadableDatabase());
        List<SimpleUser> users = Lists.emptyList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    users.add(UserFactory.newSimpleUser(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return users;
    }

    /**
     * Suggestions are capped at 100 users.
     */
    public List<SimpleUser> getUserSuggestions(String filter) {
        return get(filter, 100);
    }

    /**
     * The filter is wrapped in % on both sides, so it matches anywhere in the screen name. Any %
     * or _ inside the filter also act as LIKE wildcards.
     */
    public List<SimpleUser> get(String filter, int limit) {
        Cursor c = QueryBuilder.get("users")
                .addColumns("_id",
                        "user_name",
                        "user_screen_name",
                        "user_profile_image_url")
                .setSelection("%s LIKE ?", "user_screen_name")
                .setSelectionArguments("%" + filter + "%")
                .setDistinct(true)
                .setLimit(limit)
                .query(mDbHelper.getReadableDatabase());
        List<SimpleUser> users = Lists.emptyList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    users.add(UserFactory.newSimpleUser(c));
                } while(c.moveToNext());
            }
            c.close();
        }
        return users;
    }

    public void clear(long accountId) {
        QueryBuilder.get("users")
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .delete(mDbHelper.getWritableDatabase());
    }

    /**
     * The delete and the inserts share one transaction, so a failure in the loop restores the
     * account's previous users. With CONFLICT_IGNORE, the first of several entries clashing on a
     * unique key wins.
     */
    public void set(long accountId, List<User> users) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        QueryBuilder.get("users")
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .delete(db);
        try {
            for (User u : users) {
                ContentValues v = UserFactory.toContentValues(u, accountId);
                db.insertWithOnConflict("users", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike set, a clashing row is replaced, so the newest data for the user overwrites the old.
     */
    public void add(long accountId, User user) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = UserFactory.toContentValues(user, accountId);
        db.insertWithOnConflict("users", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

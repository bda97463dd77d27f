/*
 * Stores each account's interactions in the SQLite "interactions" table and keeps a per-account
 * last-read marker in the "last_read_id_interactions" column of "accounts". Inserts reject rows
 * that break a table constraint. Unread counts compare row _id values against that marker. trim
 * reads the marker and the unread count first, then deletes all but the newest rows, keeping at
 * least the unread ones plus a margin.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.factory.InteractionFactory;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

public class InteractionsStore {

    /**
     * Upper bound on how many interactions trim keeps for one account.
     */
    private static final int MAX_SIZE = 1000;
    private static final String TAG = Lumber.makeLogTag(InteractionsStore.class);

    private DatabaseHelper mDbHelper;

    public InteractionsStore(DatabaseHelper dbHelper){
        mDbHelper = dbHelper;
    }

    /**
     * Returns -1 when no cursor comes back or no accounts row has this _id, which getUnreadCount
     * treats as nothing read yet.
     */
    public long getLastReadId(long accountId) {
        long id = -1;

        Cursor c = QueryBuilder
                .get("accounts")
                .addColumns("last_read_id_interactions")
                .setSelection("%s == ?", "_id")
                .setSelectionArguments(String.valueOf(accountId))
                .query(mDbHelper.getWritableDatabase());

        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }

    /**
     * Updates only the existing accounts row, so an unknown accountId changes zero rows and stores
     * nothing.
     */
    public void setLastReadId(long accountId, long lastReadId) {
        ContentValues values = new ContentValues();
        values.put("last_read_id_interactions", lastReadId);
        mDbHelper.getWritableDatabase()
                .update("accounts", values,
                        "_id == ?",
                        new String[]{String.valueOf(accountId)});
    }

    /**
     * Rows are ordered by the time column, newest first, and each is turned into an Interaction by
     * the factory; an account with no rows gives an empty list.
     */
    public List<Interaction> get(long accountId) {
        List<Interaction> interactions = Lists.emptyList();

        QueryBuilder builder = QueryBuilder.get("interactions");

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = builder
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .setOrderBy("time", QueryBuilder.Order.DESC)
                .query(db);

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

    /**
     * With CONFLICT_FAIL a constraint violation throws instead of replacing the stored row, so the
     * caught exception leaves rowId at -1; on success the new row id is returned.
     */
    public long add(long accountId, Interaction interaction) {
        long rowId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = InteractionFactory.toContentValues(interaction, accountId);
        try {
            rowId = db
                    .insertWithOnConflict("interactions", null,
                            v, SQLiteDatabase.CONFLICT_FAIL);
        }
        catch (SQLiteConstraintException ce) {
            // the interaction is already stored; -1 is returned
        }
        return rowId;
    }

    /**
     * COUNT(*) always yields one row, so size stays 0 only when the cursor itself is null.
     */
    public int getSize(long accountId) {
        int size = 0;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", "interactions", "account_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(accountId)});
        if (c != null) {
            if (c.moveToFirst()) {
                size = c.getInt(0);
            }
            c.close();
        }
        return size;
    }

    /**
     * A lastReadId of 0 or below, including the -1 from getLastReadId, means nothing was read, so
     * every row of the account counts; otherwise only rows whose _id is above the marker count,
     * e.g. ids 5, 8 and 12 with lastReadId 8 give 1.
     */
    public int getUnreadCount(long accountId, long lastReadId) {
        int size;

        if (lastReadId <= 0) {
            size = getSize(accountId);
        }
        else {
            size = 0;

            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s > ? AND %s = ?"
                    , "_id"
                    , "interactions"
                    , "_id"
                    , "account_id");

            final Cursor c = db.rawQuery(query,
                    new String[]{String.valueOf(lastReadId), String.valueOf(accountId)});
            if (c != null) {
                if (c.moveToFirst()) {
                    size = c.getInt(0);
                }
                c.close();
            }
        }

        return size;
    }

    /**
     * Keeps the unread rows plus 50, bounded by MAX_SIZE and never below 400: unread 120 gives
     * min(170, 1000) = 170, raised to 400; unread 700 gives 750; unread 1500 gives 1000.
     */
    public void trim(long accountId) {
        long lastRead = getLastReadId(accountId);
        long unreadCount = getUnreadCount(accountId, lastRead);

        long trimTo = MAX_SIZE;
        if (unreadCount < trimTo) {
            // have some buffer
            trimTo = Math.min(unreadCount + 50, MAX_SIZE);
        }
        trimTo = Math.max(trimTo, 400);

        Lumber.LOGD(TAG, "Trimming activity to " + trimTo + " tweets");

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The subquery selects the trimTo highest _id values of the account and every other row of
        // that account is deleted; accountId and trimTo are longs, so concatenating them produces
        // only digits.
        String query = "DELETE FROM interactions WHERE "
                + "account_id == " + accountId + " AND "
                + "_id NOT IN ( SELECT _id"
                + " FROM interactions WHERE "
                + "account_id == " + accountId + " ORDER BY "
                + "_id DESC "
                + " LIMIT " + trimTo
                + ")";
        db.execSQL(query);
    }

    /**
     * Returns the largest or smallest _id of the account depending on maxId; the aggregate query
     * always returns one row, so -1 remains only when the cursor is null.
     */
    private long getEdgeId(long accountId, boolean maxId) {
        long edgeId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String queryFormat;
        if (maxId) {
            queryFormat = "SELECT MAX(%s) FROM %s WHERE %s = ?";
        }
        else {
            queryFormat = "SELECT MIN(%s) FROM %s WHERE %s = ?";
        }

        String query = String.format(queryFormat
                , "_id"
                , "interactions"
                , "account_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(accountId)});
        if (c != null) {
            if (c.moveToFirst()) {
                edgeId = c.getLong(0);
            }
            c.close();
        }
        return edgeId;
    }
}

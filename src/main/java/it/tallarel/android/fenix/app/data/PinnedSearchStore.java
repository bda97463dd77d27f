/*
 * Stores tweets fetched for pinned searches in one SQLite table, where each row carries a search
 * id next to the tweet's own _id, and reads them back as Tweet objects with the newest _id first.
 * A new search gets an id one above the largest search id already in the table. Last-read
 * positions are kept in Prefs, not in this table. trim combines them with the unread count to
 * decide how many of the newest rows each search keeps. clear deletes an account's rows for
 * searches that are no longer pinned.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

import static it.tallarel.android.fenix.util.Lumber.LOGD;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Data access store for tweets in a pinned search timeline
 */
public class PinnedSearchStore {

    private static final String TAG = Lumber.makeLogTag(PinnedSearchStore.class);

    /**
     * Cap on the rows trim keeps for one search. The floor of 200 in trim is applied after this
     * cap, so the cap only matters when the unread count is high.
     */
    public static final int MAX_SIZE = 2000;

    private DatabaseHelper mDbHelper;
    private Prefs mPrefs;

    private final String mTableName = "pinned_search";


    public PinnedSearchStore(DatabaseHelper dbHelper, Context context) {
        mDbHelper = dbHelper;
        mPrefs = Prefs.get(context);
    }

    /**
     * Takes MAX(search_id) over the whole table, across all accounts, and adds one, so ids stay
     * unique table-wide; e.g. stored search ids 3 and 7 give 8.
     */
    public long generateNextId() {
        long id = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = String.format("SELECT MAX(%s) FROM %s",
                "search_id", mTableName);
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) id = c.getLong(0);
            c.close();
        }
        // Incremented whether or not a row was read, so with no row the result is 1.
        id++;
        return id;
    }

    /**
     * Returns the highest _id stored for the search, or -1 when no cursor or row comes back; see
     * getEdgeId.
     */
    public long getMaxId(long searchId) {
        return getEdgeId(searchId, true);
    }

    public long getMinId(long searchId) {
        return getEdgeId(searchId, false);
    }

    /**
     * The marker lives in Prefs keyed by search id, so deleting rows through trim or clear leaves
     * it untouched.
     */
    public long getLastReadId(long searchId) {
        return mPrefs.getPinnedSearchLastRead(searchId);
    }

    public void setLastReadId(long searchId, long lastReadTweetId) {
        mPrefs.setPinnedSearchLastRead(searchId, lastReadTweetId);
    }

    /**
     * Reads every row of one search, highest _id first, turning each into a Tweet through
     * TweetFactory; gives an empty list when the search has no rows.
     */
    public List<Tweet> getTweets(long searchId) {
        List<Tweet> list = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ?", "search_id")
                .setSelectionArguments(String.valueOf(searchId))
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Tweet tweet = TweetFactory.newTweet(c);
                    list.add(tweet);
                } while (c.moveToNext());
            }
            c.close();
        }
        return list;
    }

    /**
     * All inserts run in one transaction, so either every status is committed or none is.
     * CONFLICT_REPLACE overwrites an existing row that clashes on a unique key.
     */
    public void add(long searchId, long accountId, List<Status> tweets) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Status status : tweets) {
                ContentValues v = TweetFactory.toContentValues(status, accountId);
                // The factory's values do not carry the search, so each row is tagged here before
                // insertion.
                v.put("search_id", searchId);
                db.insertWithOnConflict(mTableName, null, v, SQLiteDatabase.CONFLICT_REPLACE);

            }
            // Without this mark, endTransaction rolls back every insert, which is what happens
            // when an exception skips this line.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getSize(long searchId) {
        int size = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
                mTableName, "search_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(searchId)});
        if (c != null) {
            if (c.moveToFirst()) size = c.getInt(0);
            c.close();
        }
        return size;
    }

    /**
     * A last-read id of zero or below counts every stored row of the search as unread. Otherwise
     * only rows whose _id is greater than it are counted.
     */
    public int getUnreadCount(long searchId, long lastReadTweetId) {
        if (lastReadTweetId <= 0) return getSize(searchId);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int size = 0;
        String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s > ? AND %s = ?",
                "_id", mTableName, "_id", "search_id");
        Cursor c = db.rawQuery(query, new String[]{
                String.valueOf(lastReadTweetId), String.valueOf(searchId)});
        if (c != null) {
            if (c.moveToFirst()) size = c.getInt(0);
            c.close();
        }
        return size;
    }

    /**
     * Keeps the unread rows plus 50, capped at MAX_SIZE and then raised to at least 200. For
     * example, 30 unread gives min(80, 2000) = 80, then max(80, 200) = 200 rows kept. 2500 unread
     * gives min(2550, 2000) = 2000.
     */
    public void trim(long searchId) {
        long lastRead = getLastReadId(searchId);
        long unreadCount = getUnreadCount(searchId, lastRead);
        long trimTo = min(unreadCount + 50, MAX_SIZE);
        trimTo = max(trimTo, 200);
        LOGD(TAG, "Trimming " + mTableName + " to " + trimTo + " tweets");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The subquery picks the newest trimTo _id values of this search; the outer delete removes
        // that search's other rows, leaving other searches alone.
        String query = "DELETE FROM " + mTableName
                + " WHERE " + "search_id" + " == " + searchId
                + " AND " + "_id" + " NOT IN ("
                + " SELECT " + "_id" + " FROM " + mTableName
                + " WHERE " + "search_id" + " == " + searchId
                + " ORDER BY " + "_id" + " DESC "
                + " LIMIT " + trimTo + ")";
        db.execSQL(query);
    }

    /**
     * Runs a single MAX or MIN over _id for the search, chosen by the flag. The result is -1 if
     * the cursor is null or has no row.
     */
    private long getEdgeId(long searchId, boolean maxId) {
        long edgeId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final String queryFormat = maxId ? "SELECT MAX(%s) FROM %s WHERE %s = ?" :
                "SELECT MIN(%s) FROM %s WHERE %s = ?";
        String query = String.format(queryFormat, "_id", mTableName, "search_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(searchId)});
        if (c != null) {
            if (c.moveToFirst()) edgeId = c.getLong(0);
            c.close();
        }
        return edgeId;
    }

    /**
     * Deletes the account's rows except those of searches still pinned. With an empty list every
     * row of the account goes; e.g. account 5 with [2, 4] yields "... account_id == 5 AND
     * search_id NOT IN (2, 4)".
     */
    public void clear(long accountId, List<Long> currentPinnedSearches) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = "DELETE FROM " + mTableName
                + " WHERE " + "account_id" + " == " + accountId;
        if (!currentPinnedSearches.isEmpty()) {
            query += " AND " + "search_id" + " NOT IN (";
            for (int i = 0; i < currentPinnedSearches.size(); i++) {
                query += String.valueOf(currentPinnedSearches.get(i));
                // The separator is added only between ids, so the IN list never ends in a comma.
                if (i < currentPinnedSearches.size() - 1) query += ", ";
            }
            query += ")";
        }
        db.execSQL(query);
    }
}

/*
 * Caches the tweets of pinned lists in the "pinned_list" table, tagging each row with the list id
 * and the account id. Unlike the database stores, the last-read tweet id of each list lives in
 * Prefs, obtained from the Context at construction. Unread counts compare row _id values with that
 * preference. trim uses that count to decide how many of the newest tweets to keep. clear removes
 * the cached tweets of lists an account no longer pins.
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

public class PinnedListStore {

    // upper bound on the number of tweets kept per list when trimming
    public static final int MAX_SIZE = 1_000;

    private static final String TAG = Lumber.makeLogTag(PinnedListStore.class);
    private DatabaseHelper mDbHelper;
    /**
     * Every query in this class targets this table and selects rows by list_id.
     */
    private final String mTableName = "pinned_list";
    private Prefs mPrefs;

    public PinnedListStore(DatabaseHelper dbHelper, Context context){
       mDbHelper = dbHelper;
        mPrefs = Prefs.get(context);
    }

    /**
     * Highest stored _id for the list; the aggregate always returns one row, so -1 appears only
     * when the cursor is null.
     */
    public long getMaxId(long listId) {
        return getEdgeId(listId, true);
    }

    public long getMinId(long listId) {
        return getEdgeId(listId, false);
    }

    /**
     * @return the id of the last tweet read in the list, as stored in the preferences.
     */
    public long getLastReadId(long listId) {
        return mPrefs.getPinnedListLastRead(listId);
    }

    /**
     * @param listId   the id of the list
     * @param lastReadTweetId the tweet id to store as the last read one
     */
    public void setLastReadId(long listId, long lastReadTweetId) {
        mPrefs.setPinnedListLastRead(listId, lastReadTweetId);
    }


    /**
     * Tweets come back newest first by _id; a list with no cached rows gives an empty list.
     */
    public List<Tweet> getTweets(long listId) {
        List<Tweet> list = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ?", "list_id")
                .setSelectionArguments(String.valueOf(listId))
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
     * list_id is added to each row's values so the table can be queried per list; CONFLICT_REPLACE
     * overwrites a conflicting stored row with the fresh status, and the transaction keeps all the
     * inserts or none.
     */
    public void add(long listId, long accountId, List<Status> statues) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Status status : statues) {
                ContentValues v = TweetFactory.toContentValues(status, accountId);
                v.put("list_id", listId);
                db.insertWithOnConflict(mTableName, null, v
                        , SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    public int getSize(long listId) {
        int size = 0;

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?", mTableName, "list_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(listId)});
        if (c != null) {
            if (c.moveToFirst()) {
                size = c.getInt(0);
            }
            c.close();
        }
        return size;
    }

    /**
     * A stored id of 0 or below counts the whole list as unread; otherwise only rows with a larger
     * _id count, e.g. ids 10, 20 and 30 with last read 15 give 2.
     */
    public int getUnreadCount(long listId, long lastReadTweetId) {
        int size = 0;
        if (lastReadTweetId <= 0) {
            size = getSize(listId);
        }
        else {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s > ? AND %s = ?"
                    , "_id"
                    , mTableName
                    , "_id"
                    , "list_id");

            final Cursor c = db
                    .rawQuery(query, new String[]{
                            String.valueOf(lastReadTweetId),
                            String.valueOf(listId)
                    });
            if (c != null) {
                if (c.moveToFirst()) {
                    size = c.getInt(0);
                }
                c.close();
            }
        }
        return size;
    }

    public void trim(long listId) {
        final long lastRead = getLastReadId(listId);
        final long unreadCount = getUnreadCount(listId, lastRead);
        // Keeps unread plus 50, capped at MAX_SIZE, with a floor of 200: unread 30 gives 80,
        // raised to 200; unread 500 gives 550; unread 2000 gives 1000.
        final long trimTo = Math.max(Math.min(50 + unreadCount, MAX_SIZE), 200);

        Lumber.LOGD(TAG, "Trimming " + mTableName +" to " + trimTo + " tweets");

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Deletes every row of the list outside its trimTo highest _id values; listId and trimTo
        // are longs, so the concatenation adds only digits.
        final String query = "DELETE FROM " + mTableName + " WHERE "
                + "list_id == " + listId + " AND "
                + "_id NOT IN ( SELECT "
                + "_id"
                + " FROM " + mTableName
                + " WHERE list_id == " + listId
                + " ORDER BY _id DESC "
                + " LIMIT " + trimTo
                + ")";
        db.execSQL(query);
    }

    /**
     * Returns the largest or smallest _id of the list depending on maxId, or -1 when the cursor is
     * null.
     */
    private long getEdgeId(long listId, boolean maxId) {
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
                , mTableName
                , "list_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(listId)});
        if (c != null) {
            if (c.moveToFirst()) {
                edgeId = c.getLong(0);
            }
            c.close();
        }
        return edgeId;
    }

    /**
     * Deletes all of the account's cached tweets except those of the given lists, so an empty list
     * wipes every pinned tweet of the account.
     */
    public void clear(long accountId, List<Long> currentPinnedLists) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = "DELETE FROM " + mTableName + " WHERE "
                + "account_id == "
                + accountId;
        // keep the tweets of the lists that are still pinned
        if (!currentPinnedLists.isEmpty()) {
            query = query + " AND list_id NOT IN (";
            // Builds a comma-separated id list, e.g. [3, 7] gives "list_id NOT IN (3, 7)", with no
            // separator after the last id.
            for (int i = 0; i < currentPinnedLists.size(); i++) {
                query = query + String.valueOf(currentPinnedLists.get(i));
                if (i < currentPinnedLists.size() - 1) {
                    query = query + ", ";
                }
            }
            query = query + ")";
        }
        db.execSQL(query);
    }

}

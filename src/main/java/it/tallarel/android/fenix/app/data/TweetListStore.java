/*
 * Shared data access for tweet tables whose rows are keyed by account id; the table name is fixed
 * by each subclass's constructor. Subclasses supply the accounts-table column that holds the
 * last-read tweet id and the row cap used by trim; TimelineStore, for example, uses
 * "home_timeline" and 3000. Reads build Tweet objects through TweetFactory, and lists come back
 * highest _id first. Writes take twitter4j Status objects and replace clashing rows. The last-read
 * marker is stored in the accounts table. getUnreadCount and trim depend on it, and adjustLastRead
 * moves it back to an older stored tweet.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
 * Base class for accessing/storing tweets in the database
 */
public abstract class TweetListStore {

    private static final String TAG = Lumber.makeLogTag(TweetListStore.class);

    /**
     * Protected so subclasses can reach the same database.
     */
    protected DatabaseHelper mDbHelper;

    /**
     * Every query in this class targets this table, set once by the constructor.
     */
    private String mTableName;

    public TweetListStore(DatabaseHelper dbHelper, String tableName) {
        mDbHelper = dbHelper;
        mTableName = tableName;
    }

    /**
     * Highest _id stored for the account, or -1 when no row comes back; see getEdgeId.
     */
    public long getMaxId(long accountId) {
        return getEdgeId(accountId, true);
    }

    public long getMinId(long accountId) {
        return getEdgeId(accountId, false);
    }

    /**
     * Reads the subclass's column from the accounts row whose _id equals accountId; -1 when that
     * account row does not exist.
     */
    public long getLastReadId(long accountId) {
        Cursor c = QueryBuilder.get("accounts")
                .addColumns(getLastReadColumnName())
                .setSelection("%s == ?", "_id")
                .setSelectionArguments(String.valueOf(accountId))
                .query(mDbHelper.getWritableDatabase());
        long tweetId = -1;
        if (c != null) {
            if (c.moveToFirst()) tweetId = c.getLong(0);
            c.close();
        }
        return tweetId;
    }

    /**
     * Writes the marker into the same subclass-chosen column; if no account row matches, nothing
     * changes.
     */
    public void setLastReadId(long accountId, long lastReadTweetId) {
        QueryBuilder.get("accounts")
                .updateColumn(getLastReadColumnName(), lastReadTweetId)
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(accountId))
                .update(mDbHelper.getWritableDatabase());
    }

    /**
     * Moves the last read tweet id of the given account to the newest stored tweet
     * older than the given one.
     *
     * @param accountId The accountId to adjust the last read id for.
     * @param deletedLastReadId The last read tweet id that is being replaced.
     */
    public void adjustLastRead(long accountId, long deletedLastReadId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Asks for the single newest _id below the replaced one for this account; e.g. stored ids
        // 10, 20 and 30 with 25 replaced give 20.
        Cursor c = QueryBuilder.get(mTableName)
                .addColumns("_id")
                .setSelection("%s < ? AND %s = ?", "_id", "account_id")
                .setSelectionArguments(String.valueOf(deletedLastReadId), String.valueOf(accountId))
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .setLimit(1)
                .query(db);
        if (c != null) {
            // When no older tweet is stored, the marker keeps its old value.
            if (c.moveToFirst()) {
                long newLastReadId = c.getLong(0);
                setLastReadId(accountId, newLastReadId);
            }
            c.close();
        }
    }

    /**
     * Matches both the tweet id and the account, so a copy stored under another account is not
     * returned; null when absent.
     */
    public Tweet getTweet(long accountId, long tweetId) {
        Tweet tweet = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ? AND %s = ?", "_id", "account_id")
                .setSelectionArguments(String.valueOf(tweetId), String.valueOf(accountId))
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) tweet = TweetFactory.newTweet(c);
            c.close();
        }
        return tweet;
    }

    /**
     * Returns the account's row with the highest _id, i.e. the newest one, or null when the
     * account has no rows.
     */
    public Tweet getLast(long accountId) {
        Tweet tweet = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .setLimit(1)
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) tweet = TweetFactory.newTweet(c);
            c.close();
        }
        return tweet;
    }

    /**
     * Every row of the account, newest first; an empty list when there are none.
     */
    public List<Tweet> getTweetList(long accountId) {
        List<Tweet> timeline = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Tweet tweet = TweetFactory.newTweet(c);
                    timeline.add(tweet);
                } while (c.moveToNext());
            }
            c.close();
        }
        return timeline;
    }

    /**
     * Only rows with _id strictly above minTweetId. Passing the last-read id, for example, yields
     * just the tweets after it.
     */
    public List<Tweet> getTweetList(long accountId, long minTweetId) {
        List<Tweet> timeline = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection("%s = ? AND %s > ?", "account_id", "_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(minTweetId))
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Tweet tweet = TweetFactory.newTweet(c);
                    timeline.add(tweet);
                } while (c.moveToNext());
            }
            c.close();
        }
        return timeline;
    }

    /**
     * A single insert outside any explicit transaction; an existing row with the same key is
     * replaced.
     */
    public void add(long accountId, Status status) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = TweetFactory.toContentValues(status, accountId);
        db.insertWithOnConflict(mTableName, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The batch runs as one transaction, so a failure partway through leaves the table as it was.
     */
    public void add(long accountId, List<Status> tweets) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Status status : tweets) {
                ContentValues v = TweetFactory.toContentValues(status, accountId);
                db.insertWithOnConflict(mTableName, null, v, SQLiteDatabase.CONFLICT_REPLACE);

            }
            // Skipping this line, as an exception does, makes endTransaction roll back every
            // insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getSize(long accountId) {
        int size = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String query = String.format("SELECT COUNT(*) FROM %s WHERE %s = ?",
                mTableName, "account_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(accountId)});
        if (c != null) {
            if (c.moveToFirst()) size = c.getInt(0);
            c.close();
        }
        return size;
    }

    /**
     * A last-read id of zero or below counts every stored row as unread. Otherwise only rows with
     * a greater _id are counted.
     */
    public int getUnreadCount(long accountId, long lastReadTweetId) {
        if (lastReadTweetId <= 0) return getSize(accountId);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int size = 0;
        String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s > ? AND %s = ?",
                "_id", mTableName, "_id", "account_id");
        Cursor c = db.rawQuery(query, new String[]{
                String.valueOf(lastReadTweetId), String.valueOf(accountId)});
        if (c != null) {
            if (c.moveToFirst()) size = c.getInt(0);
            c.close();
        }
        return size;
    }

    /**
     * Keeps the unread rows plus 50, capped by getMaxSize and then raised to at least 200. For a
     * home timeline with 1000 unread, min(1050, 3000) = 1050 and max(1050, 200) = 1050 rows stay.
     * With 10 unread it is min(60, 3000) = 60, raised to 200.
     */
    public void trim(long accountId) {
        long lastRead = getLastReadId(accountId);
        long unreadCount = getUnreadCount(accountId, lastRead);
        long trimTo = min(unreadCount + 50, getMaxSize());
        trimTo = max(trimTo, 200);
        LOGD(TAG, "Trimming " + mTableName + " to " + trimTo + " tweets");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The subquery selects the account's newest trimTo ids; the delete removes that account's
        // other rows only.
        String query = "DELETE FROM " + mTableName
                + " WHERE " + "account_id" + " == " + accountId
                + " AND " + "_id" + " NOT IN ("
                + " SELECT " + "_id" + " FROM " + mTableName
                + " WHERE " + "account_id" + " == " + accountId
                + " ORDER BY " + "_id" + " DESC "
                + " LIMIT " + trimTo + ")";
        db.execSQL(query);
    }

    /**
     * Finds a stored row whose retweet_original_id equals the given tweet id for this account, or
     * null. If several match, the first row the cursor yields is used.
     */
    public Tweet getRetweet(long accountId, long originalTweetId) {
        Tweet tweet = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get(mTableName)
                .setSelection(
                        "%s = ? AND %s = ?",
                        "retweet_original_id",
                        "account_id"
                )
                .setSelectionArguments(String.valueOf(originalTweetId), String.valueOf(accountId))
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) tweet = TweetFactory.newTweet(c);
            c.close();
        }
        return tweet;
    }

    /**
     * Column in the accounts table holding this list's last-read tweet id.
     */
    protected abstract String getLastReadColumnName();

    /**
     * Most rows trim may keep before the floor of 200 is applied.
     */
    protected abstract long getMaxSize();

    /**
     * One MAX or MIN over _id for the account, chosen by the flag; -1 if the cursor is null or
     * empty.
     */
    private long getEdgeId(long accountId, boolean maxId) {
        long edgeId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final String queryFormat = maxId ? "SELECT MAX(%s) FROM %s WHERE %s = ?" :
                "SELECT MIN(%s) FROM %s WHERE %s = ?";
        String query = String.format(queryFormat, "_id", mTableName, "account_id");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(accountId)});
        if (c != null) {
            if (c.moveToFirst()) edgeId = c.getLong(0);
            c.close();
        }
        return edgeId;
    }
}

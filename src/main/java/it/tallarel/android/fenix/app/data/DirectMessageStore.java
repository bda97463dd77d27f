/*
 * Caches direct messages per account in the direct_message table and answers the queries a
 * messaging screen needs. Rows are built from twitter4j messages through DirectMessageFactory and
 * start out unread. They also carry a local flag that setAllSynced clears, and getMaxId only looks
 * at rows whose local flag is 0. Reads turn rows back into the app's own DirectMessage type: whole
 * conversations, single messages, or one newest message per correspondent with counts attached.
 * trim caps each account at MAX_SIZE rows by dropping the lowest ids.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.data.twitter.factory.DirectMessageFactory;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.List;

import twitter4j.DirectMessage;

public class DirectMessageStore {

    private static final String TAG = Lumber.makeLogTag(DirectMessageStore.class);

    /**
     * Number of rows trim keeps for each account.
     */
    private static final int MAX_SIZE = 1000;

    private DatabaseHelper mDbHelper;

	public DirectMessageStore(DatabaseHelper databaseHelper) {
		mDbHelper = databaseHelper;
	}

	/**
	 * Stores one message marked unread, with local recording the caller's flag. An insert that
	 * conflicts with an existing row is skipped, so the stored row keeps its current flags.
	 */
	public void add(long accountId, DirectMessage directMessage, boolean local) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues values = DirectMessageFactory.toContentValues(directMessage, accountId);

		values.put("unread", true);
        values.put("local", local);

		db.insertWithOnConflict("direct_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

    /**
     * Inserts the batch in one transaction. Each message is marked unread, local is not set here,
     * and conflicting rows are skipped. If any insert throws, endTransaction rolls back the whole
     * batch.
     */
    public void add(long accountId, List<DirectMessage> messages) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            for (DirectMessage directMessage : messages) {
                ContentValues values = DirectMessageFactory.toContentValues(directMessage, accountId);
                values.put("unread", true);
                db.insertWithOnConflict("direct_message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears local on every row of the account, which brings those rows into the range getMaxId
     * considers.
     */
    public void setAllSynced(long accountId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        QueryBuilder.get("direct_message")
                .updateColumn("local", false)
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .update(db);
    }

    /**
     * Marks as read only the conversation with userId under this account; the overload below marks
     * the whole account.
     */
    public void setAllRead(long accountId, long userId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        QueryBuilder.get("direct_message")
                .updateColumn("unread", false)
                .setSelection("%s == ? AND %s == ? ", "account_id", "user_id")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(userId))
                .update(db);
    }

    public void setAllRead(long accountId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        QueryBuilder.get("direct_message")
                .updateColumn("unread", false)
                .setSelection("%s == ?", "account_id")
                .setSelectionArguments(String.valueOf(accountId))
                .update(db);
    }

	/**
	 * Counts the rows whose unread column equals 1, which is how the true stored by add is
	 * compared. Returns 0 if the query gives no row.
	 */
	public long getUnreadCount(long accountId) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String queryFormat = "SELECT COUNT(*) FROM %s WHERE %s = 1 AND %s = ?";
		String query = String.format(queryFormat,
				"direct_message",
				"unread",
				"account_id");

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(accountId)});
		long unread = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				unread = cursor.getLong(0);
			}

			cursor.close();
		}

		return unread;
	}
    
    public long getMaxId(long accountId) {
        return getEdgeId(accountId, true);
    }


    /**
     * Returns the largest or smallest _id among the account's rows whose local flag is 0, so
     * messages still marked local are left out. The value -1 is kept only when the cursor has no
     * row.
     */
    private long getEdgeId(long accountId, boolean maxId) {
        long edgeId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String queryFormat;
        if (maxId) {
            queryFormat = "SELECT MAX(%s) FROM %s WHERE %s = ? AND %s = 0";
        } else {
            queryFormat = "SELECT MIN(%s) FROM %s WHERE %s = ? AND %s = 0";
        }

        String query = String.format(queryFormat,
                "_id",
                "direct_message",
                "account_id",
                "local");

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(accountId)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                edgeId = cursor.getLong(0);
            }

            cursor.close();
        }

        return edgeId;
    }

    /**
     * Builds one row per correspondent. The subquery dd keeps, for each user_id, the message whose
     * _id equals that user's highest _id in the account. The subquery cc adds sum(unread) as
     * unread_count and count(*) as tot_count for each user. For example, if user 7 has messages
     * 10, 12 and 15 and messages 10 and 15 are unread, the result holds message 15 with
     * unread_count 2 and tot_count 3. Rows are ordered newest first by time.
     */
    public List<it.tallarel.android.fenix.data.twitter.DirectMessage> getMessagesGroups(long accountId) {
        List<it.tallarel.android.fenix.data.twitter.DirectMessage> messages = Lists.emptyList();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        final String tableName = "direct_message";
        final String _id = "_id";
        final String user_id = "user_id";
        final String account_id = "account_id";
        final String unread = "unread";

        // accountId is a long concatenated into the SQL text, so this query takes no bound
        // arguments.
        String query = "SELECT *, cc.unread_count FROM"
                + "(   " +
                " SELECT * FROM " + tableName + " AS dm1" +
                "    WHERE dm1." + _id + " >= " +
                "    (SELECT MAX(" + _id + ") FROM " + tableName + " AS dm2" +
                "        WHERE dm2." + user_id + " == dm1." + user_id +
                "        AND dm2." + account_id + " == " + accountId +
                "    ) AND dm1." + account_id + " == " + accountId +
                ") AS dd" +
                " JOIN(" +
                "    SELECT " + user_id + ", sum(" + unread + ") as unread_count, count(*) as tot_count" +
                " FROM " + tableName +
                "    WHERE " + account_id + " == " + accountId +
                "    GROUP BY " + user_id +
                ") AS cc" +
                " WHERE cc." + user_id + " == dd." + user_id +
                " ORDER BY time DESC";


        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    it.tallarel.android.fenix.data.twitter.DirectMessage message = DirectMessageFactory.newDirectMessage(cursor);
                    // The two counts come from the joined cc subquery and are read here by column
                    // name.
                    message.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
                    message.setTotCount(cursor.getInt(cursor.getColumnIndex("tot_count")));
                    messages.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return messages;
    }

    /**
     * Returns the full conversation with userId, oldest message first by time.
     */
    public List<it.tallarel.android.fenix.data.twitter.DirectMessage> getMessages(long accountId, long userId) {
        List<it.tallarel.android.fenix.data.twitter.DirectMessage> messages = Lists.emptyList();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cursor = QueryBuilder.get("direct_message")
                .setSelection("%s = ? AND %s = ?", "user_id", "account_id")
                .setSelectionArguments(String.valueOf(userId), String.valueOf(accountId))
                .setOrderBy("time", QueryBuilder.Order.ASC)
                .query(db);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    messages.add(DirectMessageFactory.newDirectMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return messages;
    }

    /**
     * Looks up by _id alone, without the account, and returns null when no row matches.
     */
    public it.tallarel.android.fenix.data.twitter.DirectMessage getMessage(long id) {
        it.tallarel.android.fenix.data.twitter.DirectMessage message = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cursor = QueryBuilder.get("direct_message")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(id))
                .query(db);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = DirectMessageFactory.newDirectMessage(cursor);
            }
            cursor.close();
        }

        return message;
    }

    public void delete(long id) {
        QueryBuilder.get("direct_message")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(id))
                .delete(mDbHelper.getWritableDatabase());
    }

    /**
     * Removes every stored message exchanged with userId under this account.
     */
    public void deleteConversation(long accountId, long userId) {
        QueryBuilder.get("direct_message")
                .setSelection("%s = ? AND %s = ?", "user_id", "account_id")
                .setSelectionArguments(String.valueOf(userId), String.valueOf(accountId))
                .delete(mDbHelper.getWritableDatabase());
    }

    /**
     * Deletes the account's rows whose _id is not among its MAX_SIZE highest. With 1200 rows, the
     * 200 lowest ids are deleted. Other accounts' rows are untouched.
     */
    public void trim(long accountId) {
        Lumber.LOGD(TAG, "Trimming direct messages table to " + MAX_SIZE + " items");

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String query = "DELETE FROM direct_message WHERE " +
                "account_id == " + accountId + " AND " +
                "_id NOT IN (" +
                " SELECT _id FROM direct_message" +
                " WHERE account_id == " + accountId +
                " ORDER BY _id DESC " +
                " LIMIT " + MAX_SIZE +
                ")";

        db.execSQL(query);

    }


}

/*
 * Stores each account's mute filters in the "mute_filters" table, one row per filter, with the
 * filter type saved as its enum ordinal. Reads rebuild MuteFilter objects from the columns, either
 * for one type, for all four types at once, or for one muted user. Every add or delete posts an
 * EventMuteFiltersUpdated on the default EventBus, so subscribers can reload the filters after
 * each change.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.events.EventMuteFiltersUpdated;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuteStore {

    private DatabaseHelper mDbHelper;

    public MuteStore(DatabaseHelper dbHelper){
        mDbHelper = dbHelper;
    }

    /**
     * @param accountId if we consider multiple accounts only filters set for
     *                  provided account will be returned.
     */
    public Map<MuteFilter.Type, List<MuteFilter>> get(long accountId) {
        // Runs one query per type, so the map always holds the four keys USER, HASHTAG, KEYWORD
        // and CLIENT, each mapped to a list that may be empty.
        Map<MuteFilter.Type, List<MuteFilter>> result = new HashMap<>();

        result.put(MuteFilter.Type.USER, get(accountId, MuteFilter.Type.USER));
        result.put(MuteFilter.Type.HASHTAG, get(accountId, MuteFilter.Type.HASHTAG));
        result.put(MuteFilter.Type.KEYWORD, get(accountId, MuteFilter.Type.KEYWORD));
        result.put(MuteFilter.Type.CLIENT, get(accountId, MuteFilter.Type.CLIENT));

        return result;
    }

    /**
     * The type is matched by its ordinal, so reordering or inserting MuteFilter.Type constants
     * would make stored rows match a different type.
     */
    public List<MuteFilter> get(long accountId, MuteFilter.Type type) {
        QueryBuilder builder = QueryBuilder.get("mute_filters")
                .setSelection("%s = ? AND %s = ?", "account_id", "type")
                .setSelectionArguments(String.valueOf(accountId), String.valueOf(type.ordinal()));

        final Cursor c = builder.query(mDbHelper.getReadableDatabase());

        List<MuteFilter> filters = Lists.emptyList();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    MuteFilter f = new MuteFilter();
                    f.setId(c.getLong(c.getColumnIndex("_id")));
                    f.setTextFilter(c.getString(c.getColumnIndex("text")));
                    f.setUserIdFilter(c.getLong(c.getColumnIndex("user_id")));
                    f.setCreated(new Date(c.getLong(c.getColumnIndex("created"))));
                    // The type comes from the argument rather than the column, since the selection
                    // already limits rows to that type.
                    f.setType(type);
                    filters.add(f);
                } while (c.moveToNext());
            }
            c.close();
        }
        return filters;
    }

    /**
     * Returns the first USER filter for this account and user id, or null when there is none or
     * the cursor is null.
     */
    public MuteFilter userMuteFilter(long accountId, long userId) {
        QueryBuilder builder = QueryBuilder.get("mute_filters")
                .setSelection("%s = ? AND %s = ? AND %s = ?", "account_id", "type", "user_id")
                .setSelectionArguments(String.valueOf(accountId),
                        String.valueOf(MuteFilter.Type.USER.ordinal()), String.valueOf(userId));

        final Cursor c = builder.query(mDbHelper.getReadableDatabase());

        MuteFilter filter = null;
        if (c != null) {
            if (c.moveToFirst()) {
                filter = new MuteFilter();
                filter.setId(c.getLong(c.getColumnIndex("_id")));
                filter.setTextFilter(c.getString(c.getColumnIndex("text")));
                filter.setUserIdFilter(c.getLong(c.getColumnIndex("user_id")));
                filter.setCreated(new Date(c.getLong(c.getColumnIndex("created"))));
                filter.setType(MuteFilter.Type.USER);
            }
            c.close();
        }
        return filter;
    }


    /**
     * CONFLICT_IGNORE skips a row that breaks a constraint without throwing, and the update event
     * is posted whether or not a row was inserted.
     */
    public void add(long accountId, MuteFilter filter) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = toContentValues(accountId, filter);
        db.insertWithOnConflict("mute_filters", null, v
                , SQLiteDatabase.CONFLICT_IGNORE);
        EventBus.getDefault().post(new EventMuteFiltersUpdated());
    }

    /**
     * The created column always gets the current time, whatever created value the filter carries;
     * type is stored as its ordinal to match the queries in get.
     */
    private ContentValues toContentValues(long accountId, MuteFilter filter) {
        ContentValues v = new ContentValues();
        v.put("text", filter.getTextFilter());
        v.put("user_id"
                , filter.getUserIdFilter());
        v.put("created", new Date().getTime());
        v.put("type", filter.getType().ordinal());
        v.put("account_id", accountId);
        return v;
    }

    /**
     * Adds the provided filters for the account in a single transaction.
     * Existing filters are retained.
     * @param accountId
     * @param filters
     */
    public void add(long accountId, List<MuteFilter> filters) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // All inserts share one transaction: if one throws, endTransaction runs without
        // setTransactionSuccessful, so none of the rows are kept and the exception skips the event
        // below.
        db.beginTransaction();
        try {
            for (MuteFilter filter : filters) {
                ContentValues v = toContentValues(accountId, filter);
                db.insertWithOnConflict("mute_filters", null, v
                        , SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        EventBus.getDefault().post(new EventMuteFiltersUpdated());
    }

    /**
     * Reads the row first so its values can be returned, then deletes it; returns null when no
     * filter has this id.
     */
    public MuteFilter delete(long filterId) {
        QueryBuilder builder = QueryBuilder.get("mute_filters")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(filterId));

        MuteFilter removed = null;
        Cursor c = builder.query(mDbHelper.getReadableDatabase());

        if (c != null) {
            if (c.moveToFirst()) {
                removed = new MuteFilter();
                removed.setId(c.getLong(c.getColumnIndex("_id")));
                removed.setTextFilter(c.getString(c.getColumnIndex("text")));
                removed.setUserIdFilter(c.getLong(c.getColumnIndex("user_id")));
                removed.setCreated(new Date(c.getLong(c.getColumnIndex("created"))));
                // Unlike the typed reads, the type here is rebuilt from the stored ordinal by
                // indexing Type.values().
                removed.setType(MuteFilter.Type.values()[c.getInt(c.getColumnIndex("type"))]);
            }
            c.close();
        }

        builder.delete(mDbHelper.getReadableDatabase());

        EventBus.getDefault().post(new EventMuteFiltersUpdated()); // should be done even if there was no actual removal
        return removed;
    }
}

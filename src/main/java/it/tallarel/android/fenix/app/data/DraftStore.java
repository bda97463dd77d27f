/*
 * Stores unsent tweet drafts in the drafts table, which is not tied to an account. Attachments are
 * file paths kept as one JSON array string in the attachment column. getValues writes that string
 * and newDraft parses it back, so the two must agree on the format. Deleting a draft can also
 * delete its attachment files from storage, and deleteAll does this for every draft.
 */
package it.tallarel.android.fenix.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.data.twitter.Draft;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QueryBuilder;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DraftStore {

    private DatabaseHelper mDbHelper;

    public DraftStore(DatabaseHelper databaseHelper) {
        mDbHelper = databaseHelper;
    }

    /**
     * Returns all drafts with the highest _id first, which puts the newest insert at the top.
     */
    public List<Draft> get() {
        List<Draft> drafts = Lists.emptyList();
        Cursor cursor = QueryBuilder.get("drafts")
                .setOrderBy("_id", QueryBuilder.Order.DESC)
                .query(mDbHelper.getReadableDatabase());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    drafts.add(newDraft(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return drafts;
    }

    /**
     * Returns null when no draft has this id.
     */
    public Draft get(long id) {
        Draft draft = null;

        Cursor cursor = QueryBuilder.get("drafts")
                .setSelection("%s == ?", "_id")
                .setSelectionArguments(String.valueOf(id))
                .query(mDbHelper.getReadableDatabase());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                draft = newDraft(cursor);
            }

            cursor.close();
        }

        return draft;
    }

    /**
     * Returns the total number of drafts, or 0 if the count query gives no row.
     */
    public int count() {
        int size = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String query = String.format("SELECT COUNT(*) FROM %s", "drafts");
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                size = cursor.getInt(0);
            }

            cursor.close();
        }

        return size;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. The
     * draft's own id is not written.
     */
    public long add(Draft draft) {
        return mDbHelper.getWritableDatabase().insert("drafts", null, getValues(draft));
    }

    /**
     * The row is removed by the draft's id. With deleteAttachments, each listed path is deleted as
     * a file and each delete's result is ignored, so a missing file does not stop the loop.
     */
    public void delete(Draft draft, boolean deleteAttachments) {
        QueryBuilder.get("drafts")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(draft.getId()))
                .delete(mDbHelper.getWritableDatabase());

        if (deleteAttachments) {
            if (draft.getAttachments() != null && !draft.getAttachments().isEmpty()) {
                for (String file : draft.getAttachments()) {
                    new File(file).delete();
                }
            }
        }
    }

    /**
     * Reads every draft first and then deletes them one at a time, attachments included.
     */
    public void deleteAll() {
        List<Draft> drafts = get();
        for (Draft d : drafts) {
            delete(d, true);
        }
    }

    private Draft newDraft(Cursor cursor) {
        Draft draft = new Draft();


        // Columns are looked up by name, so building the draft does not depend on column order.
        draft.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        draft.setText(cursor.getString(cursor.getColumnIndex("text")));
        draft.setInReplyToStatusId(cursor.getLong(cursor.getColumnIndex("in_reply_to_status_id")));
        draft.setInReplyToStatusText(cursor.getString(cursor.getColumnIndex("in_reply_to_status_text")));
        draft.setInReplyToStatusScreenName(cursor.getString(cursor.getColumnIndex("in_reply_to_status_screen_name")));

        // A value such as ["/a.jpg","/b.jpg"] becomes a two-element list. A null column leaves
        // attachments unset, and text that is not a JSON array is logged and also leaves them
        // unset.
        String attachmentsJson = cursor.getString(cursor.getColumnIndex("attachment"));
        if (attachmentsJson != null) {
            try {
                JSONArray jsonArray = new JSONArray(attachmentsJson);

                List<String> attachments = Lists.emptyList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    attachments.add(jsonArray.getString(i));
                }

                draft.setAttachments(attachments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return draft;
    }

    private ContentValues getValues(Draft draft) {
        ContentValues values = new ContentValues();
        // The attachment list is serialized to a JSON array string, the form newDraft parses.
        JSONArray jsonArray = new JSONArray(draft.getAttachments());
        values.put("text", draft.getText());
        values.put("attachment", jsonArray.toString());

        values.put("in_reply_to_status_id", draft.getInReplyToStatusId());
        values.put("in_reply_to_status_text", draft.getInReplyToStatusText());
        values.put("in_reply_to_status_screen_name", draft.getInReplyToStatusScreenName());
        return values;
    }
    
}

/*
 * Converts Twitter lists between twitter4j lists, the app's UserList model and ContentValues rows,
 * storing the three flags as 1 or 0 so newUserList(Cursor) can read them back with a
 * greater-than-zero test.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.content.ContentValues;
import android.database.Cursor;

import it.tallarel.android.fenix.data.twitter.UserList;

public class UserListFactory {

    public static UserList newUserList(long currentAccountId, twitter4j.UserList userList) {
        UserList list = new UserList();
        list.setId(userList.getId());
        list.setName(userList.getName());
        list.setDescription(userList.getDescription());
        list.setMemberCount(userList.getMemberCount());
        list.setPublic(userList.isPublic());
        // Ownership compares the list owner's id with the signed-in account: with account 42, a
        // list owned by user 42 is marked as mine and any other owner is not.
        list.setOwnedByMe(userList.getUser().getId() == currentAccountId);
        list.setFollowedByMe(userList.isFollowing());
        return list;
    }

    public static UserList newUserList(Cursor cursor) {
        UserList list = new UserList();
        list.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        list.setName(cursor.getString(cursor.getColumnIndex("name")));
        list.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        list.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
        list.setPublic(cursor.getInt(cursor.getColumnIndex("is_public")) > 0);
        list.setOwnedByMe(cursor.getInt(cursor.getColumnIndex("owned_by_me")) > 0);
        list.setFollowedByMe(cursor.getInt(cursor.getColumnIndex("followed_by_me")) > 0);
        return list;
    }

    /**
     * Writes the columns newUserList(Cursor) reads, plus account_id to tie the row to the account;
     * booleans are converted explicitly because the reader treats any positive integer as true.
     */
    public static ContentValues toContentValues(long accountId, UserList userList) {
        ContentValues values = new ContentValues();
        values.put("_id", userList.getId());
        values.put("name", userList.getName());
        values.put("account_id", accountId);

        values.put("description", userList.getDescription());
        values.put("member_count", userList.getMemberCount());
        values.put("is_public", userList.isPublic() ? 1 : 0);
        values.put("owned_by_me", userList.isOwnedByMe() ? 1 : 0);
        values.put("followed_by_me", userList.isFollowedByMe() ? 1 : 0);
        return values;
    }

}

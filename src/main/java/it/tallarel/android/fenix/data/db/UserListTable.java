/*
 * Defines the user_list table: list id, name, description, owning account, member count and three
 * more INTEGER columns. The CREATE statement is built once at class load and executed by onCreate,
 * while onUpgrade applies no changes.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class UserListTable extends BaseTable {

    public static final String TABLE_NAME = "user_list";
    /**
     * ACCOUNT_ID comes from BaseTable.Columns, since this class's Columns does not declare it.
     * Unlike the tweet and user tables, no addPrimaryKeyColumn call is made here.
     */
    private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
            .addColumn(Columns.ID, "INTEGER", 3)
            .addColumn(Columns.NAME, "TEXT", 4)
            .addColumn(Columns.DESCRIPTION, "TEXT", 4)
            .addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
            .addColumn(Columns.MEMBER_COUNT, "INTEGER", 4)
            .addColumn(Columns.IS_PUBLIC, "INTEGER", 4)
            .addColumn(Columns.OWNED_BY_ME, "INTEGER", 4)
            .addColumn(Columns.FOLLOWED_BY_ME, "INTEGER", 4)
            .build();

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
    /**
     * Has no migration steps, so a database upgraded from any older version keeps this table
     * exactly as onCreate made it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class Columns extends BaseTable.Columns {
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String MEMBER_COUNT = "member_count";
        public static final String IS_PUBLIC = "is_public";
        public static final String OWNED_BY_ME = "owned_by_me";
        public static final String FOLLOWED_BY_ME = "followed_by_me";
    }

}

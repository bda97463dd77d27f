/*
 * Defines the saved_search table schema. The CREATE statement comes from a CreateBuilder and is
 * built once when the class loads. onCreate runs that statement, and onUpgrade makes no changes
 * for any version pair.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;

public class SavedSearchTable extends BaseTable {

    public static final String TABLE_NAME = "saved_search";
    private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
            .addColumn(Columns.ID, "INTEGER", 3)
            .addColumn(Columns.QUERY, "TEXT", 4)
            .addColumn(Columns.ACCOUNT_ID, "INTEGER", 4)
            .build();

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * ACCOUNT_ID, used in the schema above, is not declared here; it is inherited from
     * BaseTable.Columns.
     */
    public static class Columns extends BaseTable.Columns {
        public static final String ID = "_id";
        public static final String QUERY = "query";
    }

}

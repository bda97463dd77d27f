/*
 * Defines the drafts table, created in onCreate from a statement built once, and onUpgrade changes
 * nothing.
 */
package it.tallarel.android.fenix.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DraftTable {
	
	public static final String TABLE_NAME = "drafts";

	/**
	 * There is no account column and no call to addPrimaryKeyColumn, so drafts are not split by
	 * account. A reply draft stores the replied-to status id, text and screen name in its own row.
	 */
	private static final String DATABASE_CREATE = new CreateBuilder(TABLE_NAME)
			.addColumn(Columns.ID, "INTEGER", 7)
			.addColumn(Columns.TEXT, "TEXT")
			.addColumn(Columns.ATTACHMENT, "TEXT")
			.addColumn(Columns.IN_REPLY_TO_STATUS_ID, "INTEGER")
			.addColumn(Columns.IN_REPLY_TO_STATUS_TEXT, "TEXT")
			.addColumn(Columns.IN_REPLY_TO_STATUS_SCREEN_NAME, "TEXT")
			.build();
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static class Columns {
		public static final String ID = BaseColumns._ID;
		public static final String TEXT = "text";
		public static final String ATTACHMENT = "attachment";
		public static final String IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
		public static final String IN_REPLY_TO_STATUS_TEXT = "in_reply_to_status_text";
		public static final String IN_REPLY_TO_STATUS_SCREEN_NAME = "in_reply_to_status_screen_name";
	}
}

/*
 * Holds the account_id column name that several tables reuse in their own Columns.
 */
package it.tallarel.android.fenix.data.db;

public class BaseTable {
	
	public static class Columns {
		public static final String ACCOUNT_ID = "account_id";
	}
}

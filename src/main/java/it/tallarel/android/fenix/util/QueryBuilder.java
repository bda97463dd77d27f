/*
 * Fluent builder that collects a table, columns, selection, arguments, grouping, ordering, limit,
 * distinct flag and update values, then runs them against an SQLiteDatabase through query, update
 * or delete. Instances come from get. Those three methods read the same selection and arguments,
 * so one builder can drive several operations on the same rows.
 */
package it.tallarel.android.fenix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class QueryBuilder {

  private String mSelection;
  private String mGroupBy;
  private String mHaving;
  private String mOrderBy;
  private List<String> mColumns;
  private List<String> mSelectionArgs;
  private String mTableName;
  private String mLimit;
  private boolean mDistinct;
  private ContentValues mUpdateValues;

  private QueryBuilder(String tableName) {
    // addColumns and setSelectionArguments append to these lists, so the lists must accept add.
    mColumns = Lists.emptyList();
    mSelectionArgs = Lists.emptyList();
    mTableName = tableName;
    mLimit = null;
    mDistinct = false;
    mUpdateValues = new ContentValues();
  }

  public static QueryBuilder get(String tableName) {
    return new QueryBuilder(tableName);
  }

  /**
   * Calls accumulate, so two calls add both sets of columns. A null array is ignored.
   */
  public QueryBuilder addColumns(String... columns) {
    if (columns != null) {
      for (String c : columns) {
        mColumns.add(c);
      }
    }
    return this;
  }

  /**
   * Use {@code "column_name=%1$s"} as selection
   */
  public QueryBuilder setSelection(final String selectionFormat, final String... args) {
    // The arguments are substituted into the SQL text itself, e.g. ("id=%1$s", "5") gives "id=5";
    // values from setSelectionArguments are bound to "?" placeholders instead. Each call replaces
    // the previous selection.
    mSelection = String.format(selectionFormat, args);
    return this;
  }

  /**
   * Appended in call order, and bound to the "?" placeholders in that same order.
   */
  public QueryBuilder setSelectionArguments(String... arguments) {
    if (arguments != null) {
      for (String c : arguments) {
        mSelectionArgs.add(c);
      }
    }
    return this;
  }

  public QueryBuilder setGroupBy(String groupBy) {
    mGroupBy = groupBy;
    return this;
  }

  public QueryBuilder setHaving(String having) {
    mHaving = having;
    return this;
  }

  public QueryBuilder setOrderBy(String column, Order order) {
    // The enum constant name is appended as text, e.g. ("created_at", DESC) gives "created_at
    // DESC".
    mOrderBy = column + " " + order.name();
    return this;
  }

  public QueryBuilder setLimit(int limit) {
    mLimit = String.valueOf(limit);
    return this;
  }

  public QueryBuilder setDistinct(boolean distinct) {
    mDistinct = distinct;
    return this;
  }

  public Cursor query(SQLiteDatabase db) {

    // The zero-length array only fixes the element type for toArray, which then allocates arrays
    // of the right size. Without a selection, every row matches.
    final String[] arr = new String[]{};
    return db.query(mDistinct, mTableName, mColumns.toArray(arr), mSelection, mSelectionArgs.toArray(arr), mGroupBy, mHaving, mOrderBy, mLimit);
  }

  public QueryBuilder updateColumn(String key, String value) {
    // ContentValues keeps one value per key, so setting the same column again overwrites it. The
    // values are used only by update.
    mUpdateValues.put(key, value);
    return this;
  }

  public QueryBuilder updateColumn(String key, Integer value) {
    mUpdateValues.put(key, value);
    return this;
  }

  public QueryBuilder updateColumn(String key, Boolean value) {
    mUpdateValues.put(key, value);
    return this;
  }

  public QueryBuilder updateColumn(String key, Long value) {
    mUpdateValues.put(key, value);
    return this;
  }

  /**
   * Returns the number of rows changed. Without a selection, every row in the table is updated.
   */
  public int update(SQLiteDatabase db) {
    return db.update(mTableName, mUpdateValues, mSelection, mSelectionArgs.toArray(new String[]{}));
  }

  /**
   * Without a selection, every row in the table is deleted.
   */
  public int delete(SQLiteDatabase db) {
    return db.delete(mTableName, mSelection, mSelectionArgs.toArray(new String[]{}));
  }

  public static enum Order {
    DESC,
    ASC
  }

}

/*
 * Builds SQLite files in older schema versions and opens them through DatabaseHelper at version
 * 11, so its upgrade path runs. Each test writes the old tables with raw SQL, then queries the
 * upgraded database. A missing table or column makes the query throw, and that exception fails the
 * test.
 */
package it.tallarel.android.fenix.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.tallarel.android.fenix.app.data.DatabaseHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Databases of older versions, opened by the app's DatabaseHelper (version 11). */
@RunWith(RobolectricTestRunner.class)
public class TableUpgradeTest {
  /**
   * Minimal old tables: accounts holds only ids, and interactions has no quoted_tweet_text column;
   * both starting versions use them.
   */
  private static final String ACCOUNTS = "CREATE TABLE accounts (_id INTEGER PRIMARY KEY)";
  private static final String INTERACTIONS = "CREATE TABLE interactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
      + "account_id INTEGER NOT NULL, interaction_type INTEGER NOT NULL, time INTEGER NOT NULL, source_user_id INTEGER, "
      + "source_user_name TEXT, source_user_screen_name TEXT, source_user_profile_image_url TEXT, tweet_id INTEGER, tweet_text TEXT)";

  /**
   * Writes the old schema, stamps the file's user version with oldVersion and closes it. Opening
   * it through DatabaseHelper at version 11 then sees an older version and upgrades from
   * oldVersion to 11.
   */
  private static SQLiteDatabase openUpgraded(int oldVersion, String... oldSql) {
    Context c = RuntimeEnvironment.getApplication();
    File f = c.getDatabasePath("old" + oldVersion + ".db");
    // openOrCreateDatabase does not create missing folders, and the databases folder may not exist
    // yet in the test app.
    f.getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
    for (String sql : oldSql) old.execSQL(sql);
    old.setVersion(oldVersion);
    old.close();
    return new DatabaseHelper(c, f.getName(), null, 11).getWritableDatabase();
  }

  /** Version 9 interactions survive the version 10 rebuild and gain the version 11 column. */
  @Test public void interactionsFromVersion9() {
    // Account 5 owns the single interaction, and tweet id 77 is used to find that row again after
    // the upgrade.
    SQLiteDatabase db = openUpgraded(9, ACCOUNTS, INTERACTIONS, "INSERT INTO accounts (_id) VALUES (5)",
        "INSERT INTO interactions (account_id, interaction_type, time, source_user_id, tweet_id, tweet_text)"
            + " VALUES (5, 0, 1000, 9, 77, 'liked one')");
    Cursor c = db.rawQuery("SELECT tweet_text, quoted_tweet_text FROM interactions WHERE tweet_id = ?", new String[] {"77"});
    assertTrue(c.moveToFirst());
    assertEquals("liked one", c.getString(0));
    // The column added by the upgrade exists and is null for rows carried over.
    assertNull(c.getString(1));
    c.close();
  }

  /** From version 4 the pinned-list and quoted-tweet tables are created once, with place columns. */
  @Test public void tweetTablesFromVersion4() {
    SQLiteDatabase db = openUpgraded(4, ACCOUNTS, INTERACTIONS, "CREATE TABLE home_timeline (_id INTEGER)",
        "CREATE TABLE favorites (_id INTEGER)", "CREATE TABLE mentions (_id INTEGER)");
    // Preparing each query throws if the table or any of the three columns is missing, so closing
    // the cursor unread is enough.
    for (String table : new String[] {"pinned_list", "quoted_tweets", "home_timeline"}) {
      db.rawQuery("SELECT place, latitude, longitude FROM " + table, null).close();
    }
  }
}

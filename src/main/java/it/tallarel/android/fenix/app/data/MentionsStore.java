/*
 * Points the shared tweet-list storage at the "mentions" table, with its own last-read column and
 * a 1000-row cap.
 */
package it.tallarel.android.fenix.app.data;

public class MentionsStore extends TweetListStore {

    public MentionsStore(DatabaseHelper dbHelper) {
        super(dbHelper, "mentions");
    }

    @Override
    protected String getLastReadColumnName() {
        return "last_read_id_mentions";
    }

    @Override
    protected long getMaxSize() {
        return 1000;
    }

}

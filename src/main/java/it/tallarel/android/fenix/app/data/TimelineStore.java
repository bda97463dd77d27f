package it.tallarel.android.fenix.app.data;

/**
 * DAO for accessing data in the home timeline table
 */
public class TimelineStore extends TweetListStore {

    /**
     * Most tweets trim() keeps per account in the home timeline.
     */
    public static final int MAX_SIZE = 3000;

    public TimelineStore(DatabaseHelper dbHelper) {
        super(dbHelper, "home_timeline");
    }

    @Override
    protected String getLastReadColumnName() {
        return "last_read_id_timeline";
    }

    @Override
    protected long getMaxSize() {
        return MAX_SIZE;
    }

}

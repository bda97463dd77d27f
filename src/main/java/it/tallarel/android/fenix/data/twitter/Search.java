package it.tallarel.android.fenix.data.twitter;

/**
 * A saved search: its Twitter id and query text.
 */
public class Search {

    private long mId;
    private String mQuery;

    /**
     * Not a BaseItem and not Parcelable, so it cannot go in a Parcel as is.
     */
    public long getId() {
        return mId;
    }
    public void setId(long id) {
        mId = id;
    }

    public String getQuery() {
        return mQuery;
    }
    public void setQuery(String query) {
        mQuery = query;
    }

}

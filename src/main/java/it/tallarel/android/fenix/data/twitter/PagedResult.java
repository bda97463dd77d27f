/*
 * Holds a list of results plus the cursor for the next page; mNextCursor is 0 until setNextCursor
 * is called.
 */
package it.tallarel.android.fenix.data.twitter;

import java.util.ArrayList;

public class PagedResult<T> extends ArrayList<T> {

    private long mNextCursor;

    public long getNextCursor() {
        return mNextCursor;
    }

    public void setNextCursor(long nextCursor) {
        mNextCursor = nextCursor;
    }

}

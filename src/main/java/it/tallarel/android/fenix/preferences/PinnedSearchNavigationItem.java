/*
 * Navigation entry for a pinned search, carrying the search id and its query text. It always
 * reports itself visible, and it equals only an object of exactly this class with the same search
 * id and query.
 */
package it.tallarel.android.fenix.preferences;

public class PinnedSearchNavigationItem extends NavigationItem {

    private long mPinnedSearchId;
    private String mQuery;

    public PinnedSearchNavigationItem() {

    }

    public PinnedSearchNavigationItem(long pinnedSearchId, String query) {
        super(ID_PINNED_SEARCH, true);
        this.mPinnedSearchId = pinnedSearchId;
        this.mQuery = query;
    }

    public long getPinnedSearchId() {
        return mPinnedSearchId;
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PinnedSearchNavigationItem that = (PinnedSearchNavigationItem) o;

        if (mPinnedSearchId != that.mPinnedSearchId) return false;
        // Queries compare null-safely: two null queries are equal, while null and any string are
        // not.
        if (mQuery != null ? !mQuery.equals(that.mQuery) : that.mQuery != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, search id 2 with a null query hashes to (31 * 10 + 2) * 31 + 0 = 9672.
        result = 31 * result + (int) (mPinnedSearchId ^ (mPinnedSearchId >>> 32));
        result = 31 * result + (mQuery != null ? mQuery.hashCode() : 0);
        return result;
    }
}

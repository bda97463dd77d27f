/*
 * Navigation entry for a pinned user list, identified by section id 9 plus a list id. It always
 * reports itself visible, so it is never hidden, and it equals only another pinned list item with
 * the same list id.
 */
package it.tallarel.android.fenix.preferences;

public class PinnedListNavigationItem extends NavigationItem {

    private long mListId;

    public PinnedListNavigationItem() {

    }

    public PinnedListNavigationItem(long listId) {
        super(ID_PINNED_LIST, true);
        this.mListId = listId;
    }

    public long getListId() {
        return mListId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PinnedListNavigationItem)) return false;
        if (!super.equals(o)) return false;

        PinnedListNavigationItem that = (PinnedListNavigationItem) o;

        if (mListId != that.mListId) return false;

        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit list id into an int; for example, list id 5 gives 31 * 9 + 5 = 284.
        result = 31 * result + (int) (mListId ^ (mListId >>> 32));
        return result;
    }
}

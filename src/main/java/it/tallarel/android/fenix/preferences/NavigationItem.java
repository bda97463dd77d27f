/*
 * Describes one navigation section by a numeric id, with flags for whether it can be dragged and
 * whether it is shown; subclasses add pinned list and search data. Jackson writes the subtype name
 * into an "itemType" property and reads it back, falling back to this class when that property is
 * absent. Equality and hashing use only the id.
 */
package it.tallarel.android.fenix.preferences;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property="itemType",
        defaultImpl = NavigationItem.class
)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = PinnedListNavigationItem.class),
        @JsonSubTypes.Type(value = PinnedSearchNavigationItem.class)
})
public class NavigationItem {

    // Ids 0 to 8 are the built-in sections; 9 and 10 mark pinned lists and searches, which the
    // subclass constructors set.
    public static final int ID_TIMELINE = 0;
    public static final int ID_MENTIONS = 1;
    public static final int ID_ACTIVITY = 2;
    public static final int ID_MESSAGES = 3;
    public static final int ID_FAVORITES = 4;
    public static final int ID_DISCOVER = 5;
    public static final int ID_LISTS = 6;
    public static final int ID_SAVED_SEARCHES = 7;
    public static final int ID_FAVORITE_USERS = 8;
    public static final int ID_PINNED_LIST = 9;
    public static final int ID_PINNED_SEARCH = 10;

    private int mId;
    private boolean mIsRearrangable;
    // Items start visible, including those created with the no-arg constructor.
    private boolean mIsVisible = true;

    public NavigationItem() {

    }

    public NavigationItem(int id, boolean isRearrangable) {
        this.mId = id;
        this.mIsRearrangable = isRearrangable;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isRearrangable() {
        return mIsRearrangable;
    }

    public void setRearrangable(boolean isRearrangable) {
        this.mIsRearrangable = isRearrangable;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavigationItem)) return false;

        NavigationItem that = (NavigationItem) o;

        // Only ids are compared, so two items of the same built-in section are equal whatever
        // their flags; hashCode returns the id to match.
        if (mId != that.mId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}

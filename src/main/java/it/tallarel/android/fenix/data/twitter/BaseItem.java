package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every item with a long id. Writes the id first; subclasses write their own fields after
 * it and read them back in the same order.
 */
public abstract class BaseItem implements Parcelable {

    private long mId;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * The id stays 0 until set.
     */
    public BaseItem() {
    }

    /**
     * Must be the first read in every subclass Parcel constructor, because writeToParcel writes
     * the id first.
     */
    protected BaseItem(Parcel in) {
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
    }

}

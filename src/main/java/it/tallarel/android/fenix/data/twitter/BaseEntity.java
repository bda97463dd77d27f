/*
 * Serves as the base for items that carry text plus lists of tweet and media entities. It appends
 * those three fields to whatever BaseItem writes into a Parcel. Subclasses extend the parcel
 * layout by calling super first in both writeToParcel and their Parcel constructor.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

import java.util.List;

public abstract class BaseEntity extends BaseItem {

    private String mText;
    private List<TweetEntity> mTweetEntities;
    private List<MediaEntity> mMediaEntities;

    public String getText() {
        return mText;
    }
    public void setText(String text) {
        this.mText = text;
    }

    public List<TweetEntity> getTweetEntities() {
        return mTweetEntities;
    }
    public void setTweetEntities(List<TweetEntity> entities) {
        mTweetEntities = entities;
    }

    public List<MediaEntity> getMediaEntities() {
        return mMediaEntities;
    }
    public void setMediaEntities(List<MediaEntity> entities) {
        mMediaEntities = entities;
    }

    public BaseEntity() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first and these three follow in this order. The Parcel
        // constructor below must read them back in exactly the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
        dest.writeList(mTweetEntities);
        dest.writeList(mMediaEntities);
    }

    protected BaseEntity(Parcel in) {
        super(in);
        mText = in.readString();
        // Lists are read back with the class loader of the runtime subclass, so their element
        // types must be loadable from it. A null list written by writeList comes back as null.
        mTweetEntities = in.readArrayList(this.getClass().getClassLoader());
        mMediaEntities = in.readArrayList(this.getClass().getClassLoader());
    }

}

/*
 * Describes one item inside a tweet's text (media, URL, mention or hashtag) with start and end
 * positions, display text, resource URI and user details. Instances are made only through Builder
 * or from a Parcel, and there are getters but no setters, so values are fixed after creation.
 * Parcel writing stores the type by enum ordinal and the other fields in a fixed order that the
 * Parcel constructor mirrors.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;

public class TweetEntity implements Parcelable {

    /**
     * Parcels store these by ordinal: MEDIA 0, URL 1, USER_MENTION 2, HASHTAG 3. Reordering or
     * inserting constants changes how already-written parcels decode.
     */
    public static enum Type {
        MEDIA,
        URL,
        USER_MENTION,
        HASHTAG
    }

    /**
     * The constructor requires type, start and end. Every other field has a default that build
     * copies when its setter is not called: null strings, user id -1, and not extended.
     */
    public static class Builder {
        private Type mType;
        private int mStart;
        private int mEnd;
        private String mDisplayText = null;
        private String mResourceUri = null;
        private long mUserId = -1;
        private String mUserScreenName = null;
        private String mUserName = null;
        private boolean mIsExtended = false;
        public Builder(Type type, int start, int end) {
            mType = type;
            mStart = start;
            mEnd = end;
        }
        public Builder setDisplayText(String text) {
            mDisplayText = text;
            return this;
        }
        public Builder setResourceUri(String resourceUri) {
            mResourceUri = resourceUri;
            return this;
        }
        public Builder setUserId(long userId) {
            mUserId = userId;
            return this;
        }
        public Builder setUserScreenName(String userScreenName) {
            mUserScreenName = userScreenName;
            return this;
        }
        public Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }
        public Builder isExtended(boolean isExtended) {
            mIsExtended = isExtended;
            return this;
        }
        /**
         * Each call makes a new entity from the builder's current values, so one builder can
         * produce several entities. The nested class writes the entity's private fields directly.
         */
        public TweetEntity build() {
            TweetEntity e = new TweetEntity();
            e.mStart = mStart;
            e.mEnd = mEnd;
            e.mType = mType;
            e.mDisplayText = mDisplayText;
            e.mResourceUri = mResourceUri;
            e.mUserId = mUserId;
            e.mUserName = mUserName;
            e.mUserScreenName = mUserScreenName;
            e.mExtended = mIsExtended;
            return e;
        }
    }

    private Type mType;
    private int mStart;
    private int mEnd;
    private String mDisplayText;
    private String mResourceUri;
    private long mUserId;
    private String mUserScreenName;
    private String mUserName;
    private boolean mExtended;

    public Type getType() {
        return mType;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getResourceUri() {
        return mResourceUri;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserScreenName() {
        return mUserScreenName;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean getExtended() {
        return mExtended;
    }

    @Override
    public String toString() {
        // A mention renders as "@" plus the screen name, for example "@bob". Every other type
        // returns the resource URI, which is null if setResourceUri was never called.
        return mType == Type.USER_MENTION ? "@"+mUserScreenName : mResourceUri;
    }

    /**
     * Private, so instances come only from Builder or the Parcel constructor.
     */
    private TweetEntity() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type must be non-null here, because ordinal() on null throws; Builder does not check
        // it.
        dest.writeInt(mType.ordinal());
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeString(mDisplayText);
        dest.writeString(mResourceUri);
        dest.writeLong(mUserId);
        dest.writeString(mUserScreenName);
        dest.writeString(mUserName);
        dest.writeInt(mExtended ? 1 : 0);
    }

    private TweetEntity(Parcel in) {
        // Indexes the enum by the stored ordinal; a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        mType = Type.values()[in.readInt()];
        mStart = in.readInt();
        mEnd = in.readInt();
        mDisplayText = in.readString();
        mResourceUri = in.readString();
        mUserId = in.readLong();
        mUserScreenName = in.readString();
        mUserName = in.readString();
        // Any positive int reads as true, matching the 1 written for true.
        mExtended = in.readInt() > 0;
    }

    public static Parcelable.Creator<TweetEntity> CREATOR = new Parcelable.Creator<TweetEntity>() {
        @Override
        public TweetEntity createFromParcel(Parcel in) {
            return new TweetEntity(in);
        }
        @Override
        public TweetEntity[] newArray(int size) {
            return new TweetEntity[size];
        }
    };

}

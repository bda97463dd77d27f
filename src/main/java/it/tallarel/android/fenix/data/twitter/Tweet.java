/*
 * Models a tweet, adding retweet, author, counter, reply, source and location data to BaseEntity
 * and caching the text built for display. Formatted text comes from TweetViewHelper on first
 * request and is kept for later calls. Parcel writing and reading extend BaseEntity's layout field
 * by field in a fixed order. The cached display values are not parceled, so they are rebuilt
 * lazily after a round trip.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

import it.tallarel.android.fenix.ui.TweetViewHelper;
import it.tallarel.android.fenix.util.DateFormatter;

import java.util.Date;

public class Tweet extends BaseEntity {

    private boolean mIsRetweet;
    private long mRetweetUserId;
    private String mRetweetUsername;
    private Date mRetweetTime;
    private long mOriginalId;
    private Date mTime;
    private SimpleUser mUser;
    private long mFavoriteCount;
    private long mRetweetCount;
    private long mReplyStatusId;
    private boolean mIsFavorited;
    private boolean mIsRetweetedByMe;
    private String mSource;

    /**
     * These caches are filled on first use by the getters below, and nothing resets them. Text or
     * user changes made after the first call therefore do not show in the cached values.
     */
    private Spannable mClickableText;
    private Spannable mClickableRetweetText;
    private String mDisplayText;

    private String mPlace;
    private double mLatitude;
    private double mLongitude;

    public boolean isRetweet() {
        return mIsRetweet;
    }
    public void setRetweet(boolean retweet) {
        mIsRetweet = retweet;
    }

    public String getRetweetUsername() {
        return mRetweetUsername;
    }
    public void setRetweetUsername(String retweetUsername) {
        mRetweetUsername = retweetUsername;
    }

    public Date getRetweetTime() {
        return mRetweetTime;
    }
    public void setRetweetTime(Date retweetTime) {
        mRetweetTime = retweetTime;
    }

    public long getOriginalId() {
        return mOriginalId;
    }
    public void setOriginalId(long originalId) {
        mOriginalId = originalId;
    }

    public Date getTime() {
        return mTime;
    }
    public void setTime(Date time) {
        mTime = time;
    }

    public boolean isFavorited() {
        return mIsFavorited;
    }
    public void setFavorited(boolean favorited) {
        mIsFavorited = favorited;
    }

    public boolean isRetweetedByMe() {
        return mIsRetweetedByMe;
    }
    public void setRetweetedByMe(boolean retweetedByMe) {
        mIsRetweetedByMe = retweetedByMe;
    }

    public long getReplyStatusId() {
        return mReplyStatusId;
    }
    public void setReplyStatusId(long replyStatusId) {
        mReplyStatusId = replyStatusId;
    }

    public SimpleUser getUser() {
        return mUser;
    }
    public void setUser(SimpleUser user) {
        mUser = user;
    }

    /**
     * Needs a non-null user. For screen name "bob" and text "hi" it returns "[bob] hi".
     */
    @Override
    public String toString() {
        return "["+getUser().getScreenName()+"] "+getText();
    }

    public long getRetweetCount() {
        return mRetweetCount;
    }
    public void setRetweetCount(long retweetCount) {
        mRetweetCount = retweetCount;
    }

    public long getFavoriteCount() {
        return mFavoriteCount;
    }
    public void setFavoriteCount(long favoriteCount) {
        mFavoriteCount = favoriteCount;
    }

    public long getRetweetUserId() {
        return mRetweetUserId;
    }
    public void setRetweetUserId(long retweetUserId) {
        mRetweetUserId = retweetUserId;
    }

    /**
     * The helper passed on the first call builds the span. Later calls return that cached span and
     * ignore their argument.
     */
    public Spannable getClickableText(TweetViewHelper tweetViewHelper) {
        if (mClickableText == null)
            mClickableText = tweetViewHelper.buildClickableText(this);
        return mClickableText;
    }

    /**
     * Caches the same way as getClickableText. The helper and date formatter given on the first
     * call fix the label for as long as this object lives.
     */
    public Spannable getClickableRetweetText(TweetViewHelper tweetViewHelper, DateFormatter dateFormatter) {
        if (mClickableRetweetText == null)
            mClickableRetweetText = tweetViewHelper.buildRetweetLabel(this, dateFormatter);
        return mClickableRetweetText;
    }

    /**
     * Built by a static helper, so unlike the two spans it needs no helper instance.
     */
    public String getDisplayText() {
        if (mDisplayText == null)
            mDisplayText = TweetViewHelper.buildDisplayText(this);
        return mDisplayText;
    }

    public String getSource() {
        return mSource;
    }
    public void setSource(String source) {
        mSource = source;
    }

    public String getPlace() {
        return mPlace;
    }

    public void setPlace(String place) {
        mPlace = place;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public Tweet() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the parent's fields, booleans are written as 1 or 0 ints, dates as epoch
        // milliseconds and the user as a nested Parcelable. The Parcel constructor reads in this
        // exact order, so a new field must be added at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(mIsRetweet ? 1 : 0);
        dest.writeLong(mRetweetUserId);
        dest.writeString(mRetweetUsername);
        // A missing retweet time is written as -1, and the reader turns any value not above 0 back
        // into null.
        dest.writeLong(mRetweetTime != null ? mRetweetTime.getTime() : -1);
        dest.writeLong(mOriginalId);
        dest.writeParcelable(mUser, 0);
        // mTime has no null guard, so it must be set before a tweet is parceled; otherwise getTime
        // throws a NullPointerException.
        dest.writeLong(mTime.getTime());
        dest.writeInt(mIsFavorited ? 1 : 0);
        dest.writeInt(mIsRetweetedByMe ? 1 : 0);
        dest.writeLong(mReplyStatusId);
        dest.writeLong(mRetweetCount);
        dest.writeLong(mFavoriteCount);
        dest.writeString(mSource);
        dest.writeString(mPlace);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    /**
     * Private and reached through CREATOR. super(in) consumes the BaseItem and BaseEntity fields
     * first.
     */
    private Tweet(Parcel in) {
        super(in);
        mIsRetweet = in.readInt() > 0;
        mRetweetUserId = in.readLong();
        mRetweetUsername = in.readString();
        long retweetTime = in.readLong();
        // Example: the -1 written for a null retweet time fails this test and leaves the field
        // null. 0 also fails, so an epoch-zero time comes back null as well.
        if (retweetTime > 0)
            mRetweetTime = new Date(retweetTime);
        mOriginalId = in.readLong();
        // Uses this class's loader to find the user's Parcelable class.
        mUser = in.readParcelable(this.getClass().getClassLoader());
        mTime = new Date(in.readLong());
        mIsFavorited = in.readInt() > 0;
        mIsRetweetedByMe = in.readInt() > 0;
        mReplyStatusId = in.readLong();
        mRetweetCount = in.readLong();
        mFavoriteCount = in.readLong();
        mSource = in.readString();
        mPlace = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    /**
     * Android's Parcel machinery looks up this static field by name to rebuild a Tweet; newArray
     * only allocates an array of nulls.
     */
    public static Parcelable.Creator<Tweet> CREATOR
            = new Parcelable.Creator<Tweet>() {
        @Override
        public Tweet createFromParcel(Parcel in) {
            return new Tweet(in);
        }
        @Override
        public Tweet[] newArray(int size) {
            return new Tweet[size];
        }
    };

}

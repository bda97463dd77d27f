/*
 * Describes one activity event: the user who acted, the kind of action as one of the TYPE
 * constants, and the tweet concerned by id and text, plus a time and a quoted text. It is a plain
 * holder on top of BaseItem.
 */
package it.tallarel.android.fenix.data.twitter;

import java.util.Date;

public class Interaction extends BaseItem {

    /**
     * The four kinds are the ints 0 to 3. setType stores whatever int it is given, so getType can
     * return values outside this set.
     */
    public static final int TYPE_FAVORITE = 0;
    public static final int TYPE_RETWEET = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_QUOTE = 3;

    private SimpleUser mSourceUser;
    private int mType;
    private long mTweetId;
    private String mTweetText;
    private Date mTime;
    private String mQuotedTweetText;

    public SimpleUser getSourceUser() {
        return mSourceUser;
    }
    public void setSourceUser(SimpleUser user) {
        mSourceUser = user;
    }

    public int getType() {
        return mType;
    }
    public void setType(int type) {
        mType = type;
    }

    public long getTweetId() {
        return mTweetId;
    }
    public void setTweetId(long id) {
        mTweetId = id;
    }

    public String getTweetText() {
        return mTweetText;
    }
    public void setTweetText(String text) {
        mTweetText = text;
    }

    public Date getTime() {
        return mTime;
    }
    public void setTime(Date time) {
        mTime = time;
    }

    public String getQuotedTweetText() {
        return mQuotedTweetText;
    }
    public void setQuotedTweetText(String quotedTweetText) {
        mQuotedTweetText = quotedTweetText;
    }

}

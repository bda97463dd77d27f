package it.tallarel.android.fenix.data;

import java.util.Date;

/**
 * One mute rule of an account. The Type ordinal is stored in "mute_filters", so keep the order.
 * Hashtag text carries its leading "#"; a user filter keeps the user id and the screen name.
 */
public class MuteFilter {

    /**
     * Stored by ordinal, so add new types at the end only. Inserting or reordering changes the
     * meaning of saved rows.
     */
    public enum Type {
        USER, HASHTAG, KEYWORD, CLIENT
    }

    private long mId;
    private Type mType;
    private String mTextFilter;
    /**
     * Zero for every type but USER, as MuteFilterFactory builds them.
     */
    private long mUserIdFilter;
    private Date mCreated;

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        mId = id;
    }

    public Type getType() {
        return mType;
    }
    public void setType(Type type) {
        mType = type;
    }

    public String getTextFilter() {
        return mTextFilter;
    }
    public void setTextFilter(String textFilter) {
        mTextFilter = textFilter;
    }

    public long getUserIdFilter() {
        return mUserIdFilter;
    }
    public void setUserIdFilter(long userId) {
        mUserIdFilter = userId;
    }

    public void setCreated(Date created) {
        mCreated = created;
    }

}

/*
 * Represents a message built on BaseEntity's text and entity fields, adding a time, a user, a
 * direction and two counts.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;

import java.util.Date;

public class DirectMessage extends BaseEntity {

    /**
     * These are the values meant for mDirection. setDirection does not check its argument, so any
     * other int is stored as given.
     */
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    private Date mTime;
    private SimpleUser mUser;
    private int mDirection;
    private int mUnreadCount;
    private int mTotCount;

    public Date getTime() {
        return mTime;
    }
    public void setTime(Date time) {
        this.mTime = time;
    }

    public SimpleUser getUser() {
        return mUser;
    }
    public void setUser(SimpleUser user) {
        mUser = user;
    }

    public int getDirection() {
        return mDirection;
    }
    public void setDirection(int direction) {
        mDirection = direction;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }
    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    public int getTotCount() {
        return mTotCount;
    }
    public void setTotCount(int totCount) {
        mTotCount = totCount;
    }


    public DirectMessage() {
        super();
    }

    /**
     * Reads only what BaseEntity's parcel layout holds, matching the writeToParcel this class
     * inherits. Time, user, direction and counts keep their default values after unparceling.
     */
    protected DirectMessage(Parcel in) {
        super(in);
    }

}

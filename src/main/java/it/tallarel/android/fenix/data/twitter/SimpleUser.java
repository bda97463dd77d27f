/*
 * Row-level user bean whose name, screen name and avatar URL follow BaseItem's id in the Parcel,
 * read back in the same order.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as shown in rows: id, name, screen name and avatar.
 */
public class SimpleUser extends BaseItem {

    private String mName;
    private String mScreenName;
    private String mProfileImageUrl;

    public SimpleUser() {
    }

    /**
     * The avatar URL is left null; set it with setProfileImageUrl.
     */
    public SimpleUser(long id, String name, String screenName) {
        setId(id);
        mName = name;
        mScreenName = screenName;
    }

    public String getName() {
        return mName;
    }
    public void setName(String name) {
        mName = name;
    }

    public String getScreenName() {
        return mScreenName;
    }
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }
    public void setProfileImageUrl(String profileImageUrl) {
        mProfileImageUrl = profileImageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mScreenName);
        dest.writeString(mProfileImageUrl);
    }

    /**
     * Protected so subclasses can chain to it and then read their own fields, which come after
     * these three.
     */
    protected SimpleUser(Parcel in) {
        super(in);
        mName = in.readString();
        mScreenName = in.readString();
        mProfileImageUrl = in.readString();
    }

    /**
     * Always builds a plain SimpleUser, so a subclass needs its own CREATOR to come back as
     * itself.
     */
    public static Parcelable.Creator<SimpleUser> CREATOR
            = new Parcelable.Creator<SimpleUser>() {
        @Override
        public SimpleUser createFromParcel(Parcel in) {
            return new SimpleUser(in);
        }
        @Override
        public SimpleUser[] newArray(int size) {
            return new SimpleUser[size];
        }
    };

}

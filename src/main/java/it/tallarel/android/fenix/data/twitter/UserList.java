/*
 * Bean for a cached Twitter list that crosses Parcels: its name, description, member count and
 * three flags follow BaseItem's id.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Twitter list as cached in "user_list".
 */
public class UserList extends BaseItem {

    private String mName;
    private String mDescription;
    /**
     * Number of members as reported for the list; nothing here keeps it in step with an actual
     * member list.
     */
    private int mMemberCount;
    /**
     * The three flags are independent; for example, a list can be owned by the account and still
     * be private.
     */
    private boolean mIsPublic;
    private boolean mIsOwnedByMe;
    private boolean mIsFollowedByMe;

    public UserList() {
    }

    public String getName() {
        return mName;
    }
    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        mDescription = description;
    }

    public int getMemberCount() {
        return mMemberCount;
    }
    public void setMemberCount(int memberCount) {
        mMemberCount = memberCount;
    }

    public boolean isPublic() {
        return mIsPublic;
    }
    public void setPublic(boolean isPublic) {
        mIsPublic = isPublic;
    }

    public boolean isOwnedByMe() {
        return mIsOwnedByMe;
    }
    public void setOwnedByMe(boolean ownedByMe) {
        mIsOwnedByMe = ownedByMe;
    }

    public boolean isFollowedByMe() {
        return mIsFollowedByMe;
    }
    public void setFollowedByMe(boolean followedByMe) {
        mIsFollowedByMe = followedByMe;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeInt(mMemberCount);
        // Booleans are written as ints, 1 for true and 0 for false, since the reads use readInt.
        dest.writeInt(mIsPublic ? 1 : 0);
        dest.writeInt(mIsOwnedByMe ? 1 : 0);
        dest.writeInt(mIsFollowedByMe ? 1 : 0);
    }

    /**
     * Reads follow exactly the write order of writeToParcel; reordering either side breaks both
     * strings and flags.
     */
    private UserList(Parcel in) {
        super(in);
        mName = in.readString();
        mDescription = in.readString();
        mMemberCount = in.readInt();
        // Any positive int reads as true, so the 1 and 0 written above come back unchanged.
        mIsPublic = in.readInt() > 0;
        mIsOwnedByMe = in.readInt() > 0;
        mIsFollowedByMe = in.readInt() > 0;
    }

    /**
     * Parcel rebuilds lists only through the private Parcel constructor.
     */
    public static Parcelable.Creator<UserList> CREATOR
            = new Parcelable.Creator<UserList>() {
        @Override
        public UserList createFromParcel(Parcel in) {
            return new UserList(in);
        }
        @Override
        public UserList[] newArray(int size) {
            return new UserList[size];
        }
    };

}

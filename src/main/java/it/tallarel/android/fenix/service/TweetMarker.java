/*
 * Plain mutable holder for a marker record: an id, the time it was last updated, a version number
 * and a user screen name. Each one has a getter and a setter, with no validation or defaults
 * beyond Java's zero and null.
 */
package it.tallarel.android.fenix.service;

import java.util.Date;

public class TweetMarker {
    private long mId;
    private Date mUpdatedAt;
    private long mVersion;
    private String mUserScreenName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(long version) {
        mVersion = version;
    }

    public String getUserScreenName() {
        return mUserScreenName;
    }

    public void setUserScreenName(String userScreenName) {
        mUserScreenName = userScreenName;
    }
}

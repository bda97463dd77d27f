/*
 * Holds the full profile of a Twitter account on top of the basic identity kept by SimpleUser:
 * tweet, favorite, follower and following counts, the bio text with its parsed entities, the
 * verified flag, location, banner image URL and the profile link. Each field is a plain property
 * with a getter and setter that store and return values as given, with no checks or defaults
 * beyond Java's zero, false and null.
 */
package it.tallarel.android.fenix.data.twitter;

import java.util.List;

public class User extends SimpleUser {

    private int mTweetsCount;

    private int mFavoritesCount;

    private int mFollowersCount;

    private int mFollowingCount;

    private String mDescription;

    /**
     * Entities found in mDescription, each with start and end offsets into that text; null until a
     * setter fills it.
     */
    private List<TweetEntity> mDescriptionEntities;

    private boolean mIsVerified;

    private String mLocation;

    private String mProfileBannerUrl;

    /**
     * The profile link is kept as a TweetEntity rather than a bare string, so it carries a display
     * text and a resource URI like the links inside tweets.
     */
    private TweetEntity mUrl;

    public String getProfileBannerUrl() {
        return mProfileBannerUrl;
    }

    public void setProfileBannerUrl(String profileBannerUrl) {
        mProfileBannerUrl = profileBannerUrl;
    }

    public TweetEntity getUrl() {
        return mUrl;
    }

    public void setUrl(TweetEntity url) {
        mUrl = url;
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public void setFollowersCount(int followersCount) {
        mFollowersCount = followersCount;
    }

    public int getFollowingCount() {
        return mFollowingCount;
    }

    public void setFollowingCount(int followingCount) {
        mFollowingCount = followingCount;
    }

    public int getTweetsCount() {
        return mTweetsCount;
    }

    public void setTweetsCount(int tweetsCount) {
        mTweetsCount = tweetsCount;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public int getFavoritesCount() {
        return mFavoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        mFavoritesCount = favoritesCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public List<TweetEntity> getDescriptionEntities() {
        return mDescriptionEntities;
    }

    public void setDescriptionEntities(List<TweetEntity> descriptionEntities) {
        mDescriptionEntities = descriptionEntities;
    }

    public boolean isVerified() {
        return mIsVerified;
    }

    /**
     * Sets the value that isVerified returns; the setter name drops the "Is" of the field.
     */
    public void setVerified(boolean verified) {
        mIsVerified = verified;
    }

}

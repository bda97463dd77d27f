package it.tallarel.android.fenix.data;

import android.content.ContentValues;

/**
 * A signed-in Twitter account: its OAuth access token pair and the profile fields kept in the
 * "accounts" table. The last-read columns of that table belong to the stores, not to this class.
 */
public class Account {

    private long mId;
    private String mAccessToken;
    private String mAccessTokenSecret;
    private String mName;
    private String mScreenName;
    private String mProfileImageUrl;
    private String mProfileBackgroundImageUrl;

    /**
     * Profile fields stay null until set, and toContentValues then puts null for them.
     */
    public Account(long id, String accessToken, String accessTokenSecret) {
        mId = id;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
    }

    /**
     * Takes the profile fields from the twitter4j user; the background is the banner, as
     * DataStore.updateAccount stores it later.
     */
    public Account(long id, String accessToken, String accessTokenSecret, twitter4j.User user) {
        this(id, accessToken, accessTokenSecret);
        mName = user.getName();
        mScreenName = user.getScreenName();
        // The original-size avatar, not the default small one.
        mProfileImageUrl = user.getOriginalProfileImageURL();
        mProfileBackgroundImageUrl = user.getProfileBannerMobileRetinaURL();
    }

    public long getId() {
        return mId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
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
    public void setProfileImageUrl(String url) {
        mProfileImageUrl = url;
    }

    public String getProfileBackgroundImageUrl() {
        return mProfileBackgroundImageUrl;
    }
    public void setProfileBackgroundImageUrl(String url) {
        mProfileBackgroundImageUrl = url;
    }

    /**
     * Keys are the "accounts" column names. The last-read columns are not included, so an update
     * with these values leaves them as they are.
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("_id", mId);
        v.put("access_token", mAccessToken);
        v.put("access_token_secret", mAccessTokenSecret);
        v.put("name", mName);
        v.put("screen_name", mScreenName);
        v.put("profile_image_url", mProfileImageUrl);
        // The banner URL goes in the background_image_url column.
        v.put("background_image_url", mProfileBackgroundImageUrl);
        return v;
    }

}

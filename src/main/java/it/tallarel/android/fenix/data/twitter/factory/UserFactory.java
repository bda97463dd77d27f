/*
 * Maps Twitter users between twitter4j User objects, the app's lightweight SimpleUser and full
 * profile User models, and ContentValues rows. The two toContentValues overloads write the same
 * five columns that newSimpleUser(Cursor) reads back, so a user saved from either source reloads
 * as a SimpleUser.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

import twitter4j.URLEntity;
import twitter4j.User;

public class UserFactory {

    /**
     * Reads the row at the cursor's current position; _id holds the Twitter user id written by
     * toContentValues, not a local key.
     */
    public static SimpleUser newSimpleUser(Cursor cursor) {
        SimpleUser user = new SimpleUser();
        user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        user.setName(cursor.getString(cursor.getColumnIndex("user_name")));
        user.setScreenName(cursor.getString(cursor.getColumnIndex("user_screen_name")));
        user.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("user_profile_image_url")));
        return user;
    }

    public static SimpleUser newSimpleUser(User user) {
        SimpleUser simpleUser = new SimpleUser();
        simpleUser.setId(user.getId());
        simpleUser.setName(user.getName());
        simpleUser.setScreenName(user.getScreenName());
        simpleUser.setProfileImageUrl(user.getOriginalProfileImageURL());
        return simpleUser;
    }

    /**
     * The app's User type is written fully qualified because twitter4j.User is imported under the
     * same simple name; the following count comes from the friends count.
     */
    public static it.tallarel.android.fenix.data.twitter.User newUser(User user) {
        it.tallarel.android.fenix.data.twitter.User profile = new it.tallarel.android.fenix.data.twitter.User();
        profile.setId(user.getId());
        profile.setName(user.getName());
        profile.setScreenName(user.getScreenName());
        profile.setProfileImageUrl(user.getOriginalProfileImageURL());
        profile.setProfileBannerUrl(user.getProfileBannerMobileRetinaURL());
        profile.setFollowersCount(user.getFollowersCount());
        profile.setFollowingCount(user.getFriendsCount());
        profile.setTweetsCount(user.getStatusesCount());
        profile.setFavoritesCount(user.getFavouritesCount());
        // The profile link becomes a URL TweetEntity only when the raw URL is non-empty; its start
        // and end offsets come from the URL entity, with the display text shown and the expanded
        // address as the target.
        if (!TextUtils.isEmpty(user.getURL())) {
            URLEntity urlEntity = user.getURLEntity();
            TweetEntity entity = new TweetEntity.Builder(TweetEntity.Type.URL, urlEntity.getStart(), urlEntity.getEnd()).setDisplayText(urlEntity.getDisplayURL()).setResourceUri(urlEntity.getExpandedURL()).build();
            profile.setUrl(entity);
        }
        profile.setLocation(user.getLocation());
        profile.setDescription(user.getDescription());
        // The list is appended to below, so it must be mutable; a description without links leaves
        // it empty.
        List<TweetEntity> entities = Lists.emptyList();
        for (URLEntity descriptionURLEntity : user.getDescriptionURLEntities()) {
            TweetEntity entity = new TweetEntity.Builder(TweetEntity.Type.URL, descriptionURLEntity.getStart(), descriptionURLEntity.getEnd()).setDisplayText(descriptionURLEntity.getDisplayURL()).setResourceUri(descriptionURLEntity.getExpandedURL()).build();
            entities.add(entity);
        }
        profile.setDescriptionEntities(entities);
        profile.setVerified(user.isVerified());
        return profile;
    }

    /**
     * Stores the original-size image URL, whereas the SimpleUser overload stores whatever URL the
     * SimpleUser already holds.
     */
    public static ContentValues toContentValues(User user, long currentAccountId) {
        ContentValues values = new ContentValues();
        values.put("_id", user.getId());
        values.put("account_id", currentAccountId);

        values.put("user_name", user.getName());
        values.put("user_screen_name", user.getScreenName());
        values.put("user_profile_image_url", user.getOriginalProfileImageURL());
        return values;
    }

    public static ContentValues toContentValues(SimpleUser user, long currentAccountId) {
        ContentValues values = new ContentValues();
        values.put("_id", user.getId());
        values.put("account_id", currentAccountId);

        values.put("user_name", user.getName());
        values.put("user_screen_name", user.getScreenName());
        values.put("user_profile_image_url", user.getProfileImageUrl());
        return values;
    }

}

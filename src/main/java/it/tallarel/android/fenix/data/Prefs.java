/*
 * Typed getters and setters over the default SharedPreferences. Each value sits under a fixed
 * prefix plus an account, list, search or widget id, and every write goes through an editor's
 * apply(). Dates are kept as epoch milliseconds, with a missing key read back as null. Navigation
 * lists are stored as JSON through a shared field-based Jackson mapper. getPinnedSearchQuery finds
 * a search by parsing every saved navigation, not only one account's.
 */
package it.tallarel.android.fenix.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.widget.WidgetConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * App state kept in the default SharedPreferences. Per-account and per-list values use the id as
 * key suffix. getCache() returns the consumer key/secret pair stored under "cache_key" and
 * "cache_secret" by a completed bootstrap, or a pair of empty strings.
 */
public class Prefs {

    /**
     * The only key read without a Prefs instance, through the static isTweetMarkerEnabled.
     */
    private static final String KEY_TWEETMARKER = "pref_key_tweetmarker";
    /**
     * Prefix of each account's navigation key; getPinnedSearchQuery treats every key starting with
     * it as a navigation list and skips the ones that do not parse.
     */
    private static final String NAVIGATION = "navigation_";

    /** Field based, like BaseEntityFactory: the navigation items have no setters for all fields. */
    private static final ObjectMapper sMapper = new ObjectMapper();
    static {
        // Fields of any visibility are read and written directly, and getters and setters are
        // ignored, so the JSON mirrors the private fields of each item.
        sMapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        sMapper.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
        sMapper.setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        sMapper.setVisibility(JsonMethod.SETTER, JsonAutoDetect.Visibility.NONE);
    }
    /**
     * Keeps the generic element type at runtime, so reads build an ArrayList of NavigationItem and
     * writes serialize against the declared list type.
     */
    private static final TypeReference<ArrayList<NavigationItem>> NAVIGATION_TYPE
            = new TypeReference<ArrayList<NavigationItem>>() {};

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private Prefs(Context context) {
        mContext = context;
        // Always the application context, because get() passes it, so a Prefs never keeps the
        // caller's Activity alive.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs get(Context context) {
        // Each call builds a new wrapper; all of them share the same underlying preferences, so
        // values written through one are seen by the others.
        return new Prefs(context.getApplicationContext());
    }

    public static boolean isTweetMarkerEnabled(Context context) {
        // Defaults to false when the setting was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TWEETMARKER, false);
    }

    /** [0] consumer key, [1] consumer secret; both empty until a bootstrap has stored them. */
    public String[] getCache() {
        return new String[]{mPrefs.getString("cache_key", ""), mPrefs.getString("cache_secret", "")};
    }

    public long getCurrentAccountId() {
        // -1 means no account has been chosen yet.
        return mPrefs.getLong("current_account_id", -1);
    }
    public void setCurrentAccountId(long accountId) {
        putLong("current_account_id", accountId);
    }

    public int getCurrentPrimaryColor() {
        // Falls back to the default primary color resource until a color is saved.
        return mPrefs.getInt("primary_color", mContext.getResources().getColor(R.color.default_primary_color));
    }
    public void setCurrentPrimaryColor(int color) {
        mPrefs.edit().putInt("primary_color", color).apply();
    }

    public int getCurrentForegroundColor() {
        return mPrefs.getInt("foreground_color", Color.WHITE);
    }
    public void setCurrentForegroundColor(int color) {
        mPrefs.edit().putInt("foreground_color", color).apply();
    }

    public long getFavoriteUsersTimelineLastRead(long accountId) {
        // 0 means nothing of the favorite users timeline has been marked read.
        return mPrefs.getLong("fav_users_last_read_" + accountId, 0);
    }
    public void setFavoriteUsersTimelineLastRead(long accountId, long tweetId) {
        putLong("fav_users_last_read_" + accountId, tweetId);
    }

    public Date getLastSync(long accountId) {
        // Null when this account has never been synced.
        return getDate("last_sync_" + accountId);
    }
    public void setLastSync(long accountId, Date date) {
        // The date must be non-null, since getTime() is called on it.
        putLong("last_sync_" + accountId, date.getTime());
    }

    public Date getLastTimelineSync(long accountId) {
        return getDate("last_timeline_sync_" + accountId);
    }
    public void setLastTimelineSync(long accountId, Date date) {
        putLong("last_timeline_sync_" + accountId, date.getTime());
    }

    public Date getLastActivitySync(long accountId) {
        return getDate("last_activity_sync_" + accountId);
    }
    public void setLastActivitySync(long accountId, Date date) {
        putLong("last_activity_sync_" + accountId, date.getTime());
    }

    /** Read and written (setLastUserSync) under the same key. */
    public Date getLastUsersSync(long accountId) {
        return getDate("last_users_sync_" + accountId);
    }
    public void setLastUserSync(long accountId, Date date) {
        putLong("last_users_sync_" + accountId, date.getTime());
    }

    /** Returns a mutable list, or null when the account has no saved navigation. */
    public List<NavigationItem> getNavigation(long accountId) {
        // Null both when the key is missing and when the stored JSON no longer parses.
        return readNavigation(mPrefs.getString(NAVIGATION + accountId, null));
    }
    public void setNavigation(long accountId, List<NavigationItem> navigation) {
        try {
            // The list is serialized before apply(), so a failing serialization leaves the old
            // value in place.
            mPrefs.edit().putString(NAVIGATION + accountId,
                    sMapper.writerWithType(NAVIGATION_TYPE).writeValueAsString(navigation)).apply();
        } catch (Exception e) {
            // Wrapped unchecked, so callers need no try block; the error still reaches them.
            throw new IllegalStateException(e);
        }
    }

    /** Defaults to the system notification sound. */
    public Uri getNotificationSound(long accountId) {
        String uri = mPrefs.getString(soundKey(accountId), null);
        // A stored URI string takes priority; otherwise the system default notification sound is
        // returned.
        return uri != null ? Uri.parse(uri) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
    public void setNotificationSound(long accountId, Uri sound) {
        // The sound must be non-null, since toString() is called on it.
        mPrefs.edit().putString(soundKey(accountId), sound.toString()).apply();
    }

    public long getPinnedListLastRead(long listId) {
        // 0 until a tweet of this list is marked read.
        return mPrefs.getLong("pinned_list_last_read_" + listId, 0);
    }
    public void setPinnedListLastRead(long listId, long tweetId) {
        putLong("pinned_list_last_read_" + listId, tweetId);
    }

    public long getPinnedSearchLastRead(long searchId) {
        // 0 until a tweet of this search is marked read.
        return mPrefs.getLong("pinned_search_last_read_" + searchId, 0);
    }
    public void setPinnedSearchLastRead(long searchId, long tweetId) {
        putLong("pinned_search_last_read_" + searchId, tweetId);
    }

    /** The query is the one of the pinned search item in any account's saved navigation. */
    public String getPinnedSearchQuery(long searchId) {
        // Parses every saved navigation on each call. The first match wins, and the map has no
        // defined order, so two accounts pinning the same id may yield either query.
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            // Skips keys of other settings and any non-string value stored under the prefix.
            if (!e.getKey().startsWith(NAVIGATION) || !(e.getValue() instanceof String)) continue;
            List<NavigationItem> items = readNavigation((String) e.getValue());
            // Corrupt navigation JSON is passed over rather than ending the search.
            if (items == null) continue;
            for (NavigationItem item : items) {
                if (item instanceof PinnedSearchNavigationItem
                        && ((PinnedSearchNavigationItem) item).getPinnedSearchId() == searchId) {
                    return ((PinnedSearchNavigationItem) item).getQuery();
                }
            }
        }
        // No saved navigation holds a pinned search with this id.
        return null;
    }

    public ComponentName getShareHistory() {
        String name = mPrefs.getString("share_history", null);
        // Null when nothing has been shared yet; a malformed stored string also yields null from
        // unflattenFromString.
        return name != null ? ComponentName.unflattenFromString(name) : null;
    }
    public void setShareHistory(ComponentName name) {
        mPrefs.edit().putString("share_history", name.flattenToString()).apply();
    }

    /** A WOEID; -1 (the default) means local trends. */
    public int getTrendLocation() {
        // -1 until a location is chosen.
        return mPrefs.getInt("trend_location", -1);
    }
    public void setTrendLocation(int woeid) {
        mPrefs.edit().putInt("trend_location", woeid).apply();
    }

    public long getTweetMarkerTimelineVersion(long accountId) {
        // 0 until a version is stored.
        return mPrefs.getLong("tweetmarker_timeline_version_" + accountId, 0);
    }
    public void setTweetMarkerTimelineVersion(long accountId, long version) {
        putLong("tweetmarker_timeline_version_" + accountId, version);
    }

    /** Returns null when the widget was never configured. */
    public WidgetConfig getWidgetConfig(int appWidgetId) {
        // Only the account key decides whether a config exists; if the type key is missing, the
        // type comes back as -1.
        if (!mPrefs.contains("widget_account_" + appWidgetId)) return null;
        return new WidgetConfig(mPrefs.getLong("widget_account_" + appWidgetId, -1),
                mPrefs.getInt("widget_type_" + appWidgetId, -1));
    }
    public void setWidgetConfig(int appWidgetId, WidgetConfig config) {
        // Both keys are written in one editor, so they are applied together.
        mPrefs.edit().putLong("widget_account_" + appWidgetId, config.getAccountId())
                .putInt("widget_type_" + appWidgetId, config.getType()).apply();
    }
    public void clearWidget(int appWidgetId) {
        // Removes both keys, so getWidgetConfig returns null afterwards.
        mPrefs.edit().remove("widget_account_" + appWidgetId).remove("widget_type_" + appWidgetId).apply();
    }

    private String soundKey(long accountId) {
        // The key comes from a format string resource, with the account id as its argument.
        return mContext.getString(R.string.pref_key_notifications_custom_sound, accountId);
    }

    private Date getDate(String key) {
        // -1 marks a missing key. A stored date before the epoch, such as -5 ms, also fails the
        // check and reads back as null.
        long time = mPrefs.getLong(key, -1);
        return time >= 0 ? new Date(time) : null;
    }

    private void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    private static List<NavigationItem> readNavigation(String json) {
        // Parse errors are swallowed into null, so callers cannot tell corrupt JSON from a missing
        // key.
        if (json == null) return null;
        try {
            return sMapper.readValue(json, NAVIGATION_TYPE);
        } catch (Exception e) {
            return null;
        }
    }

}

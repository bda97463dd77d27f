/*
 * Keeps the app's local SQLite data behind one process-wide object. It stores accounts, saved
 * searches, user lists, quoted tweets and favorite-user queries, and forwards timelines, mentions,
 * direct messages, interactions, users, mute filters and the other per-feature tables to store
 * objects. All of them share one DatabaseHelper. init must run before get, because get only
 * returns the instance that init built. The current account is cached in memory and its id is kept
 * in Prefs, so the next start can reload it. Writes to timelines and mentions refresh the
 * home-screen widgets, and adding a mute filter deletes the stored tweets it matches.
 */
package it.tallarel.android.fenix.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.data.BlockedUsersStore;
import it.tallarel.android.fenix.app.data.DatabaseHelper;
import it.tallarel.android.fenix.app.data.DirectMessageStore;
import it.tallarel.android.fenix.app.data.DraftStore;
import it.tallarel.android.fenix.app.data.FavoriteUsersStore;
import it.tallarel.android.fenix.app.data.HashtagStore;
import it.tallarel.android.fenix.app.data.InteractionsStore;
import it.tallarel.android.fenix.app.data.MentionsStore;
import it.tallarel.android.fenix.app.data.MuteStore;
import it.tallarel.android.fenix.app.data.NoRetweetsUsersStore;
import it.tallarel.android.fenix.app.data.PinnedListStore;
import it.tallarel.android.fenix.app.data.PinnedSearchStore;
import it.tallarel.android.fenix.app.data.TimelineStore;
import it.tallarel.android.fenix.app.data.UsersStore;
import it.tallarel.android.fenix.app.data.VideoStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.Search;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.data.twitter.factory.SavedSearchFactory;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.data.twitter.factory.UserListFactory;
import it.tallarel.android.fenix.events.EventHomeTimelineFiltered;
import it.tallarel.android.fenix.events.EventMentionsFiltered;
import it.tallarel.android.fenix.jobs.JobDeleteUserMuteFilter;
import it.tallarel.android.fenix.service.PinnedListService;
import it.tallarel.android.fenix.service.PinnedSearchService;
import it.tallarel.android.fenix.service.SyncFilter;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QueryBuilder;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import twitter4j.DirectMessage;
import twitter4j.SavedSearch;
import twitter4j.Status;

/**
 * Singleton facade: callers reach it through get(), and it hands out the per-feature stores
 * through the accessor methods at the bottom.
 */
public class DataStore {
    private static final String DB_NAME = "fenix.db";
    /**
     * Passed to DatabaseHelper together with DB_NAME as the schema version of the database file.
     */
    private static final int DB_VERSION = 11;
    /**
     * Assigned only by init; stays null until init has run.
     */
    private static DataStore mInstance;
    private static final String TAG = Lumber.makeLogTag(DataStore.class);

    private Context mContext;
    private DatabaseHelper mDbHelper;
    /**
     * Cached copy of the account row whose id is in Prefs, or null when there is none. It is
     * replaced by setCurrentAccount and reloaded by updateAccount.
     */
    private Account mCurrentAccount;
    private MuteStore mMuteFilterStore;
    private DraftStore mDraftStore;
    private FavoriteUsersStore mFavoriteUsersStore;
    private HashtagStore mHashtagStore;
    private BlockedUsersStore mBlockedUsersStore;
    private NoRetweetsUsersStore mNoRetweetsUsersStore;
    private PinnedListStore mPinnedListStore;
    private VideoStore mVideoStore;
    private PinnedSearchStore mPinnedSearchStore;
    private TimelineStore mTimelineStore;
    private MentionsStore mMentionsStore;
    private DirectMessageStore mDirectMessageStore;
    private InteractionsStore mInteractionsStore;
    private UsersStore mUsersStore;

    /**
     * Wraps the application context rather than the caller's, so the long-lived singleton keeps no
     * reference to a shorter-lived context. Calling it again replaces the instance.
     */
    static void init(Context context) {
        mInstance = new DataStore(context.getApplicationContext());
    }

    /**
     * Order matters here: mDbHelper and mContext must be set before the current account is loaded,
     * because getAccount reads through mDbHelper and Prefs needs the context.
     */
    private DataStore(Context context) {
        mDbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // If Prefs holds -1 (written by setCurrentAccount(null)) or an id with no row, getAccount
        // returns null and the app starts with no current account.
        long accountId = Prefs.get(mContext).getCurrentAccountId();
        mCurrentAccount = getAccount(accountId);
        // Every store receives the same helper, so they all work on the one database file.
        mTimelineStore = new TimelineStore(mDbHelper);
        mMentionsStore = new MentionsStore(mDbHelper);
        mDirectMessageStore = new DirectMessageStore(mDbHelper);
        mInteractionsStore = new InteractionsStore(mDbHelper);
        mUsersStore = new UsersStore(mDbHelper);
        mFavoriteUsersStore = new FavoriteUsersStore(mDbHelper);
        mMuteFilterStore = new MuteStore(mDbHelper);
        mDraftStore = new DraftStore(mDbHelper);
        mHashtagStore = new HashtagStore(mDbHelper);
        mBlockedUsersStore = new BlockedUsersStore(mDbHelper);
        mNoRetweetsUsersStore = new NoRetweetsUsersStore(mDbHelper);
        // These three stores also receive the application context in addition to the helper.
        mPinnedListStore = new PinnedListStore(mDbHelper, mContext);
        mVideoStore = new VideoStore(mDbHelper, mContext);
        mPinnedSearchStore = new PinnedSearchStore(mDbHelper, mContext);
    }

    /**
     * Returns null if init has not been called yet.
     */
    public static DataStore get() {
        return mInstance;
    }

    /**
     * Reads every row of the accounts table and builds one Account per row, with its tokens and
     * profile fields. A missing cursor or an empty table gives an empty list.
     */
    public List<Account> getAccounts() {
        List<Account> accounts = Lists.emptyList();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = QueryBuilder.get("accounts")
                .query(db);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        long id = c.getLong(c.getColumnIndex("_id"));
                        String accessToken = c.getString(c.getColumnIndex("access_token"));
                        String accessTokenSecret = c.getString(c.getColumnIndex("access_token_secret"));
                        Account a = new Account(id, accessToken, accessTokenSecret);
                        a.setName(c.getString(c.getColumnIndex("name")));
                        a.setScreenName(c.getString(c.getColumnIndex("screen_name")));
                        a.setProfileBackgroundImageUrl(c.getString(c.getColumnIndex("background_image_url")));
                        a.setProfileImageUrl(c.getString(c.getColumnIndex("profile_image_url")));
                        accounts.add(a);
                    } while (c.moveToNext());
                }
                c.close();
            }
        return accounts;
    }

    /**
     * Same row mapping as getAccounts, limited to the row whose _id equals accountId. Returns null
     * when no row matches.
     */
    public Account getAccount(long accountId) {
        Account a = null;
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = db.query("accounts", null, "_id = ?",
                    new String[]{String.valueOf(accountId)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String accessToken = c.getString(c.getColumnIndex("access_token"));
                    String accessTokenSecret = c.getString(c.getColumnIndex("access_token_secret"));
                    a = new Account(id, accessToken, accessTokenSecret);
                    a.setName(c.getString(c.getColumnIndex("name")));
                    a.setScreenName(c.getString(c.getColumnIndex("screen_name")));
                    a.setProfileBackgroundImageUrl(c.getString(c.getColumnIndex("background_image_url")));
                    a.setProfileImageUrl(c.getString(c.getColumnIndex("profile_image_url")));
                }
                c.close();
            }
        return a;
    }

    /**
     * Inserts the account row and then makes that account current, which also saves its id in
     * Prefs.
     */
    public void addAccount(Account account) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.insert("accounts", null, account.toContentValues());
            setCurrentAccount(account);
    }

    /**
     * Copies the profile fields of the given user into the account row. The cached current account
     * is reloaded from the database only when it is the account that was updated, so
     * getCurrentAccount shows the new name and images.
     */
    public void updateAccount(long accountId, User u) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues update = new ContentValues();
            update.put("screen_name", u.getScreenName());
            update.put("name", u.getName());
            update.put("profile_image_url", u.getProfileImageUrl());
            update.put("background_image_url", u.getProfileBannerUrl());
            db.update("accounts", update, "_id = ?", new String[]{String.valueOf(accountId)});
            if (mCurrentAccount.getId() == accountId) {
                mCurrentAccount = getAccount(mCurrentAccount.getId());
            }
    }

    public Account getCurrentAccount() {
        return mCurrentAccount;
    }

    /**
     * Saves the account id in Prefs so the constructor can restore it, or -1 when clearing. The
     * in-memory cache is updated after that.
     */
    public void setCurrentAccount(Account account) {
        if (account != null) {
            Prefs.get(mContext).setCurrentAccountId(account.getId());
        } else {
            Prefs.get(mContext).setCurrentAccountId(-1);
        }
        mCurrentAccount = account;
    }

    /**
     * Deletes the current account's home timeline, mentions, saved searches and user lists, then
     * the account row itself. It then clears the current account and refreshes both kinds of
     * widgets. It returns another stored account, or null if none is left, but does not make that
     * account current; the caller decides.
     */
    public Account logout() {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // The id is read once, before setCurrentAccount(null) clears the field it comes from.
            String accountId = String.valueOf(mCurrentAccount.getId());
            QueryBuilder.get("home_timeline")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(accountId)
                    .delete(db);
            QueryBuilder.get("mentions")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(accountId)
                    .delete(db);
            QueryBuilder.get("saved_search")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(accountId)
                    .delete(db);
            QueryBuilder.get("user_list")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(accountId)
                    .delete(db);
            QueryBuilder.get("accounts")
                    .setSelection("%s = ?", "_id")
                    .setSelectionArguments(accountId)
                    .delete(db);

            setCurrentAccount(null);
            Util.updateWidgets(mContext);
            Util.updateQuickWidgets(mContext);
            // The accounts query has no ORDER BY, so "first" means the first row SQLite happens to
            // return.
            List<Account> accounts = getAccounts();
            return !accounts.isEmpty() ? accounts.get(0) : null;

    }

    /**
     * The home-timeline methods below pass straight through to TimelineStore, keyed by account id.
     */
    public long getHomeTimelineMaxId(long accountId) {
        return mTimelineStore.getMaxId(accountId);
    }

    public long getHomeTimelineMinId(long accountId) {
        return mTimelineStore.getMinId(accountId);
    }

    public Tweet getHomeTimelineTweet(long accountId, long tweetId) {
        return mTimelineStore.getTweet(accountId, tweetId);
    }

    public Tweet getHomeTimelineRetweet(long accountId, long originalTweetId) {
        return mTimelineStore.getRetweet(accountId, originalTweetId);
    }

    public List<Tweet> getHomeTimeline(long accountId) {
        return mTimelineStore.getTweetList(accountId);
    }

    public List<Tweet> getHomeTimeline(long accountId, long minTweetId) {
        return mTimelineStore.getTweetList(accountId, minTweetId);
    }

    /**
     * After storing, both widget types are refreshed so they show the new tweets.
     */
    public void addToHomeTimeline(long accountId, List<Status> tweets) {
        mTimelineStore.add(accountId, tweets);
        Util.updateWidgets(mContext);
        Util.updateQuickWidgets(mContext);
    }

    public void addToHomeTimeline(long accountId, Status tweet) {
        mTimelineStore.add(accountId, tweet);
        Util.updateWidgets(mContext);
        Util.updateQuickWidgets(mContext);
    }

    public int getHomeTimelineUnreadCount(long accountId, long lastReadTweetId) {
        return mTimelineStore.getUnreadCount(accountId, lastReadTweetId);
    }

    public int getHomeTimelineSize(long accountId) {
        return mTimelineStore.getSize(accountId);
    }

    /**
     * The last-read marker only moves forward, and only onto a tweet still in the table. With a
     * stored marker of 100, a request for 90 is ignored. A request for 120 is applied only if
     * tweet 120 is stored for that account.
     */
    public void setTimelineLastRead(long accountId, long lastReadTweetId) {
        long currentLastRead = mTimelineStore.getLastReadId(accountId);
        if ((currentLastRead <= lastReadTweetId) && (mTimelineStore.getTweet(accountId, lastReadTweetId) != null)) {
            mTimelineStore.setLastReadId(accountId, lastReadTweetId);
        }
    }

    public long getTimelineLastRead(long accountId) {
        return mTimelineStore.getLastReadId(accountId);
    }

    /**
     * Trims each per-account table, then every pinned list and pinned search that the services
     * report for this account. Each trim is delegated to its store.
     */
    public void trim(long accountId) {
        mTimelineStore.trim(accountId);
        mMentionsStore.trim(accountId);
        mInteractionsStore.trim(accountId);
        mDirectMessageStore.trim(accountId);
        for (long pinnedListId : PinnedListService.getAccountPinnedLists(mContext, accountId)) {
            mPinnedListStore.trim(pinnedListId);
        }
        for (long pinnedSearchId : PinnedSearchService.getAccountPinnedSearches(mContext, accountId)) {
            mPinnedSearchStore.trim(pinnedSearchId);
        }
    }

    /**
     * Trims only the home timeline, leaving mentions, messages and pinned content alone.
     */
    public void trimHomeTimeline(long accountId) {
        mTimelineStore.trim(accountId);
    }

    /**
     * The mentions methods below pass through to MentionsStore.
     */
    public long getMentionsMaxId(long accountId) {
        return mMentionsStore.getMaxId(accountId);
    }

    public long getMentionsMinId(long accountId) {
        return mMentionsStore.getMinId(accountId);
    }

    public List<Tweet> getMentions(long accountId) {
        return mMentionsStore.getTweetList(accountId);
    }

    public List<Tweet> getMentions(long accountId, long minTweetId) {
        return mMentionsStore.getTweetList(accountId, minTweetId);
    }

    public Tweet getMentionsRetweet(long accountId, long originalTweetId) {
        return mMentionsStore.getRetweet(accountId, originalTweetId);
    }

    public void addToMentions(long accountId, Status tweet) {
        mMentionsStore.add(accountId, tweet);
        Util.updateWidgets(mContext);
        Util.updateQuickWidgets(mContext);
    }

    public void addToMentions(long accountId, List<Status> tweets) {
        mMentionsStore.add(accountId, tweets);
        Util.updateWidgets(mContext);
        Util.updateQuickWidgets(mContext);
    }

    /**
     * There is no forward-only check here, unlike setTimelineLastRead. With checkConsistent false,
     * the id is written even if that mention is not stored. With true, it is written only when the
     * tweet exists, so moving back from 120 to 90 is allowed if 90 is stored.
     */
    public void setMentionsLastRead(long accountId, long lastReadTweetId, boolean checkConsistent) {
        if (!checkConsistent || (mMentionsStore.getTweet(accountId, lastReadTweetId) != null)) {
            mMentionsStore.setLastReadId(accountId, lastReadTweetId);
        }
    }

    public long getMentionsLastRead(long accountId) {
        return mMentionsStore.getLastReadId(accountId);
    }

    public int getMentionsUnreadCount(long accountId, long lastReadTweetId) {
        return mMentionsStore.getUnreadCount(accountId, lastReadTweetId);
    }

    public Tweet getLastMention(long accountId) {
        return mMentionsStore.getLast(accountId);
    }

    /**
     * Direct-message writes refresh only the quick widgets, not the timeline widgets.
     */
    public void addDirectMessage(long accountId, DirectMessage dm, boolean local) {
        mDirectMessageStore.add(accountId, dm, local);
        Util.updateQuickWidgets(mContext);
    }

    public void addToDirectMessages(long accountId, List<DirectMessage> dms) {
        mDirectMessageStore.add(accountId, dms);
        Util.updateQuickWidgets(mContext);
    }

    public long getDirectMessagesMaxId(long accountId) {
        return mDirectMessageStore.getMaxId(accountId);
    }

    /**
     * The full name is needed because twitter4j.DirectMessage is the imported DirectMessage type
     * in this file.
     */
    public List<it.tallarel.android.fenix.data.twitter.DirectMessage> getGroupedDirectMessages(long accountId) {
        return mDirectMessageStore.getMessagesGroups(accountId);
    }

    public void setDirectMessagesAsSynced(long accountId) {
        mDirectMessageStore.setAllSynced(accountId);
    }

    public void setDirectMessagesAsRead(long accountId) {
        mDirectMessageStore.setAllRead(accountId);
    }

    public void setDirectMessagesAsRead(long accountId, long userId) {
        mDirectMessageStore.setAllRead(accountId, userId);
    }

    public List<it.tallarel.android.fenix.data.twitter.DirectMessage> getDirectMessages(long accountId, long userId) {
        return mDirectMessageStore.getMessages(accountId, userId);
    }

    public long getDirectMessagesUnreadCount(long accountId) {
        return mDirectMessageStore.getUnreadCount(accountId);
    }

    public void deleteDirectMessage(long messageId) {
        mDirectMessageStore.delete(messageId);
    }

    public void deleteConversation(long accountId, long userId) {
        mDirectMessageStore.deleteConversation(accountId, userId);
    }

    /**
     * The interaction methods below pass through to InteractionsStore.
     */
    public List<Interaction> getInteractions(long accountId) {
        return mInteractionsStore.get(accountId);
    }

    public long addInteraction(long accountId, Interaction interaction) {
        return mInteractionsStore.add(accountId, interaction);
    }

    public void setInteractionsLastRead(long accountId, long lastReadId) {
        mInteractionsStore.setLastReadId(accountId, lastReadId);
    }

    public long getInteractionLastRead(long accountId) {
        return mInteractionsStore.getLastReadId(accountId);
    }

    public int getInteractionUnreadCount(long accountId, long lastReadId) {
        return mInteractionsStore.getUnreadCount(accountId, lastReadId);
    }

    /**
     * Uses the cached current account's id.
     */
    public List<Search> getSavedSearches() {
        return getSavedSearches(mCurrentAccount.getId());
    }

    /**
     * Maps each saved_search row of the account through SavedSearchFactory, sorted by query text
     * in ascending order. Returns an empty list when there are no rows.
     */
    public List<Search> getSavedSearches(long accountId) {
        List<Search> searches = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = QueryBuilder.get("saved_search")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .setOrderBy("query", QueryBuilder.Order.ASC)
                    .query(db);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        searches.add(SavedSearchFactory.newSavedSearch(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
                return searches;

    }

    /**
     * Looks up by exact query text across all accounts and returns the _id of the first matching
     * row, or -1 when none matches.
     */
    public long getSavedSearche(String query) {
        long id = -1;
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = QueryBuilder.get("saved_search")
                    .addColumns("_id")
                    .setSelection("%s = ?", "query")
                    .setSelectionArguments(query)
                    .query(db);
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
                c.close();
            }
        return id;
    }

    /**
     * Replaces the account's saved searches: all of its rows are deleted, then one row is inserted
     * per search, using the search's own id as _id. An empty list leaves the account with none.
     */
    public void setSavedSearches(long accountId, List<Search> searches) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("saved_search")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .delete(db);
            for (Search s : searches) {
                ContentValues v = new ContentValues();
                v.put("_id", s.getId());
                v.put("query", s.getQuery());
                v.put("account_id", accountId);
                db.insert("saved_search", null, v);
            }
    }

    /**
     * The row is linked to the current account, not to an account passed in.
     */
    public void addSavedSearch(SavedSearch savedSearch) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("_id", savedSearch.getId());
            v.put("query", savedSearch.getQuery());
            v.put("account_id", mCurrentAccount.getId());
            db.insert("saved_search", null, v);
    }

    public void deleteSavedSearch(long searchId) {
        QueryBuilder.get("saved_search")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(searchId))
                .delete(mDbHelper.getWritableDatabase());
    }

    public List<Search> getRecentSearches() {
        // not implemented
        return Lists.emptyList();
    }

    /**
     * Returns the user_list row with this _id, built by UserListFactory, or null when there is
     * none.
     */
    public UserList getUserList(long listId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        UserList list = null;
        Cursor c = QueryBuilder.get("user_list")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(listId))
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) {
                list = UserListFactory.newUserList(c);
            }
            c.close();
        }
        return list;
    }

    public List<UserList> getUserLists() {
        return getUserLists(mCurrentAccount.getId());
    }

    /**
     * Lists of the account sorted by name; an empty list when it has none.
     */
    public List<UserList> getUserLists(long accountId) {
        List<UserList> lists = new ArrayList<>();
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            Cursor c = QueryBuilder.get("user_list")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .setOrderBy("name", QueryBuilder.Order.ASC)
                    .query(db);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        lists.add(UserListFactory.newUserList(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
            return lists;
    }

    /**
     * CONFLICT_REPLACE makes this an upsert: a row that clashes on a unique key is replaced, not
     * rejected.
     */
    public void addUserList(long accountId, UserList list) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.insertWithOnConflict("user_list", null, UserListFactory.toContentValues(accountId, list), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes all of the account's lists first, so lists absent from the new collection disappear.
     * Each list is then upserted.
     */
    public void setUserLists(long accountId, List<UserList> lists) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("user_list")
                    .setSelection("%s = ?", "account_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .delete(db);
            for (UserList l : lists) {
                db.insertWithOnConflict("user_list", null, UserListFactory.toContentValues(accountId, l), SQLiteDatabase.CONFLICT_REPLACE);
            }
    }

    /**
     * Deletes by list id only, whichever account owns the list.
     */
    public void deleteUserList(long listId) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("user_list")
                    .setSelection("%s = ?", "_id")
                    .setSelectionArguments(String.valueOf(listId))
                    .delete(db);
    }

    /**
     * Sets the favorite flag only in home_timeline, matching by tweet _id for every account that
     * holds that tweet.
     */
    public void setFavorite(long tweetId, boolean fav) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("is_favorited", fav);
            db.update("home_timeline", v, "_id = ?", new String[]{String.valueOf(tweetId)});
    }

    /**
     * Removes the tweet from home_timeline and mentions for all accounts. For each account whose
     * timeline or mentions marker pointed at the removed tweet, the store's adjustLastRead is then
     * called. This runs after the delete, so the adjustment sees the tweet already gone.
     */
    public void deleteTweet(long tweetId) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("home_timeline")
                    .setSelection("%s = ?", "_id")
                    .setSelectionArguments(String.valueOf(tweetId))
                    .delete(db);
            QueryBuilder.get("mentions")
                    .setSelection("%s = ?", "_id")
                    .setSelectionArguments(String.valueOf(tweetId))
                    .delete(db);
            for (Account account : getAccounts()) {
                long lastReadId = mTimelineStore.getLastReadId(account.getId());
                if (lastReadId == tweetId) {
                    Lumber.LOGD(TAG, "Timeline is positioned on a deleted tweet, adjusting");
                    mTimelineStore.adjustLastRead(account.getId(), tweetId);
                }
                if (mMentionsStore.getLastReadId(account.getId()) == tweetId) {
                    Lumber.LOGD(TAG, "Mentions timeline is positioned on a deleted tweet, adjusting");
                    mMentionsStore.adjustLastRead(account.getId(), tweetId);
                }
            }
    }

    /**
     * The user methods below pass through to UsersStore.
     */
    public void setUsers(long accountId, List<twitter4j.User> users) {
        mUsersStore.set(accountId, users);
    }

    public List<SimpleUser> getUsers(int limit) {
        return mUsersStore.get(limit);
    }

    public List<SimpleUser> getUsers() {
        return mUsersStore.get();
    }

    /**
     * A null user is skipped; other users are logged by screen name and stored.
     */
    public void addUser(long accountId, twitter4j.User user) {
        if (user != null) {
            Lumber.LOGD(TAG, "Adding user " + user.getScreenName());
            mUsersStore.add(accountId, user);
        }
    }

    public List<SimpleUser> getUserSuggestions(String text) {
        return mUsersStore.getUserSuggestions(text);
    }
    /**
     * Filters of the account grouped by MuteFilter.Type.
     */
    public Map<MuteFilter.Type, List<MuteFilter>> getMuteFilters(long accountId) {
        return mMuteFilterStore.get(accountId);
    }

    /**
     * Saves the filter, then deletes already-stored tweets that it matches: first from the home
     * timeline and mentions, then from every pinned list of the account. addMuteFilters below only
     * saves and deletes nothing.
     */
    public void addMuteFilter(long accountId, MuteFilter muteFilter) {
        mMuteFilterStore.add(accountId, muteFilter);
        applyNewFilter(accountId, muteFilter);
        applyFilterToPinnedLists(accountId, muteFilter);
    }

    public void addMuteFilters(long accountId, List<MuteFilter> filters) {
        mMuteFilterStore.add(accountId, filters);
    }

    /**
     * Wraps the one new filter in a SyncFilter so only that filter is tested against stored
     * tweets, and applies it to the home timeline and then to mentions.
     */
    private void applyNewFilter(long accountId, MuteFilter muteFilter) {
        SyncFilter filters = new SyncFilter(muteFilter);
        applyFilterToTimeline(filters, accountId);
        applyFilterToMentions(filters, accountId);
    }

    /**
     * Loads all stored mentions of the account and collects the ids that the filter matches. It
     * deletes them in one statement, moves the read marker if it was on a deleted tweet, and posts
     * EventMentionsFiltered. When nothing matches, nothing is deleted and no event is posted.
     */
    private void applyFilterToMentions(SyncFilter filter, long accountId) {
        List<Tweet> mentions = getMentions(accountId);
        List<Long> matches = Lists.emptyList();
        for (Tweet tweet : mentions) {
            if (filter.matchesFilters(tweet)) {
                matches.add(tweet.getId());
            }
        }
        if (!matches.isEmpty()) {
            // The ids are written into the SQL as a literal list. For matches 5, 9 and 12 the
            // selection becomes "account_id = ? AND _id IN (5, 9, 12)", and only the account id is
            // a bound argument.
            StringBuilder in = new StringBuilder("(");
            in.append(matches.get(0));
            for (int i = 1; i < matches.size(); i++) {
                in.append(", ").append(matches.get(i));
            }
            in.append(")");
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("mentions")
                    .setSelection("%s = ? AND %s IN " + in, "account_id", "_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .delete(db);
            // Read after the delete: if the marker was one of the removed ids, adjustLastRead is
            // given that id so the store can reposition it.
            long lastReadId = mMentionsStore.getLastReadId(accountId);
            if (matches.contains(lastReadId)) {
                Lumber.LOGD(TAG, "Mentions timeline is positioned on a deleted tweet, adjusting");
                mMentionsStore.adjustLastRead(accountId, lastReadId);
            }
            EventBus.getDefault().post(new EventMentionsFiltered());
        }
    }

    /**
     * Same steps as applyFilterToMentions, applied to home_timeline with TimelineStore, and ending
     * with EventHomeTimelineFiltered.
     */
    private void applyFilterToTimeline(SyncFilter filter, long accountId) {
        List<Tweet> timeline = getHomeTimeline(accountId);
        List<Long> matches = Lists.emptyList();
        for (Tweet tweet : timeline) {
            if (filter.matchesFilters(tweet)) {
                matches.add(tweet.getId());
            }
        }
        if (!matches.isEmpty()) {
            StringBuilder in = new StringBuilder("(");
            in.append(matches.get(0));
            for (int i = 1; i < matches.size(); i++) {
                in.append(", ").append(matches.get(i));
            }
            in.append(")");
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            QueryBuilder.get("home_timeline")
                    .setSelection("%s = ? AND %s IN " + in, "account_id", "_id")
                    .setSelectionArguments(String.valueOf(accountId))
                    .delete(db);
            long lastReadId = mTimelineStore.getLastReadId(accountId);
            if (matches.contains(lastReadId)) {
                Lumber.LOGD(TAG, "Timeline is positioned on a deleted tweet, adjusting");
                mTimelineStore.adjustLastRead(accountId, lastReadId);
            }
            EventBus.getDefault().post(new EventHomeTimelineFiltered());
        }
    }

    /**
     * For each pinned list of the account, tests its stored tweets against the new filter and
     * deletes the matches from pinned_list. The rows are limited by list_id, and the IN list is
     * built the same way as above. No read marker is adjusted and no event is posted.
     */
    private void applyFilterToPinnedLists(long accountId, MuteFilter muteFilter) {
        SyncFilter filters = new SyncFilter(muteFilter);
        for (long listId : PinnedListService.getAccountPinnedLists(mContext, accountId)) {
            List<Tweet> tweets = pinnedListStore().getTweets(listId);
            List<Long> matches = Lists.emptyList();
            for (Tweet tweet : tweets) {
                if (filters.matchesFilters(tweet)) {
                    matches.add(tweet.getId());
                }
            }
            if (!matches.isEmpty()) {
                StringBuilder in = new StringBuilder("(");
                in.append(matches.get(0));
                for (int i = 1; i < matches.size(); i++) {
                    in.append(", ").append(matches.get(i));
                }
                in.append(")");
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                QueryBuilder.get("pinned_list")
                        .setSelection("%s = ? AND %s IN " + in, "list_id", "_id")
                        .setSelectionArguments(String.valueOf(listId))
                        .delete(db);
            }
        }
    }

    /**
     * Delegates to MuteStore for the filter of one muted user of the account.
     */
    public MuteFilter getUserMuteFilter(long accountId, long userId) {
        return mMuteFilterStore.userMuteFilter(accountId, userId);
    }

    /**
     * Removes the filter from the database and gets back the removed filter. For USER-type
     * filters, a background network job is then queued with the filter id and the muted user's id.
     */
    public void deleteMuteFilter(long filterId) {
        MuteFilter removed = mMuteFilterStore.delete(filterId);
        if (removed.getType() == MuteFilter.Type.USER) {
            FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobDeleteUserMuteFilter(filterId, removed.getUserIdFilter()));
        }
    }

    /**
     * Returns the account's home-timeline tweets that are newer than the favorite-users read
     * marker in Prefs. Retweets (is_retweet not NULL) are excluded, and only authors listed in
     * favorite_users for the same account are kept. Results are newest first. The account id is
     * bound twice, once for the outer query and once for the subquery.
     */
    public List<Tweet> getFavoriteUsersUnreadTweets(long accountId) {
        List<Tweet> result = Lists.emptyList();
        long lastRead = Prefs.get(mContext).getFavoriteUsersTimelineLastRead(accountId);
        String query =
                "SELECT * FROM home_timeline WHERE account_id = ? " +
                        " AND _id > ? " +
                        " AND is_retweet IS NULL " +
                        " AND user_id IN ( " +
                        " SELECT _id FROM favorite_users" +
                        " WHERE account_id == ? " +
                        ")" +
                        " ORDER BY _id DESC ";
            Cursor c = mDbHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(accountId), String.valueOf(lastRead), String.valueOf(accountId)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result.add(TweetFactory.newTweet(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        return result;
    }

    /**
     * Counts the same rows as getFavoriteUsersUnreadTweets, but against the marker passed in. A
     * marker of 0 or less returns 0 straight away. For example, marker 0 gives 0 even with
     * favorite tweets stored, while marker 500 counts qualifying tweets with _id above 500.
     */
    public int getFavoriteUsersUnreadCount(long accountId, long lastReadTweetId) {
        if (lastReadTweetId <= 0) {
            return 0;
        }
        int count = 0;
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String query =
                    "SELECT COUNT(_id) " + " FROM home_timeline WHERE account_id = ? " +
                            " AND _id > ? " +
                            " AND is_retweet IS NULL " +
                            " AND user_id IN ( " +
                            " SELECT _id FROM favorite_users" +
                            " WHERE account_id == ? " +
                            ")";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(accountId), String.valueOf(lastReadTweetId), String.valueOf(accountId)});
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
                c.close();
            }
        return count;
    }

    /**
     * Same filter as the unread query without the _id bound: every non-retweet of favorite users
     * for the account, newest first.
     */
    public List<Tweet> getFavoriteUsersTweets(long accountId) {
        List<Tweet> result = Lists.emptyList();
        String query =
                "SELECT * FROM home_timeline" +
                        " WHERE account_id = ? " +
                        " AND is_retweet IS NULL " +
                        " AND user_id IN ( " +
                        " SELECT _id FROM favorite_users" +
                        " WHERE account_id == ? " +
                        ")" +
                        " ORDER BY _id DESC ";
            Cursor c = mDbHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(accountId), String.valueOf(accountId)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result.add(TweetFactory.newTweet(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        return result;
    }

    /**
     * The hashtag methods pass through to HashtagStore.
     */
    public void addHashtag(String hashtag) {
        mHashtagStore.add(hashtag);
    }

    public List<String> getHashtagSuggestions(String text) {
        return mHashtagStore.getSuggestions(text);
    }

    /**
     * Returns the quoted_tweets row with this id built by TweetFactory, or null when none is
     * stored.
     */
    public Tweet getQuotedTweet(long tweetId) {
        Tweet tweet = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = QueryBuilder.get("quoted_tweets")
                .setSelection("%s = ?", "_id")
                .setSelectionArguments(String.valueOf(tweetId))
                .query(db);
        if (c != null) {
            if (c.moveToFirst()) {
                tweet = TweetFactory.newTweet(c);
            }
            c.close();
        }
        return tweet;
    }

    /**
     * Upserts the status into quoted_tweets, replacing any row that clashes on a key, so the same
     * quoted tweet can be stored again without error.
     */
    public void addQuotedTweet(Status status) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues v = TweetFactory.toContentValues(status, 0);
        db.insertWithOnConflict("quoted_tweets", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The accessors below return the single store instances built in the constructor, shared by
     * all callers.
     */
    public DraftStore drafts() {
        return mDraftStore;
    }

    public FavoriteUsersStore favoriteUsers() {
        return mFavoriteUsersStore;
    }

    public BlockedUsersStore blockedUsers() {
        return mBlockedUsersStore;
    }

    public NoRetweetsUsersStore noRetweetsUsers() {
        return mNoRetweetsUsersStore;
    }

    public PinnedListStore pinnedListStore() {
        return mPinnedListStore;
    }

    public PinnedSearchStore pinnedSearchStore() {
        return mPinnedSearchStore;
    }

    public VideoStore videoStore() {
        return mVideoStore;
    }

    public MuteStore muteFilters() {
        return mMuteFilterStore;
    }

    public UsersStore users() {
        return mUsersStore;
    }
}

/*
 * Handles every Twitter call for one account, plus two outside HTTP services. init must run before
 * any call that talks to Twitter. It stores the account and the application context, builds a
 * twitter4j configuration from the consumer pair and the account's tokens, and creates the REST
 * and streaming instances that the other methods use. Most methods pass paging ids through
 * PagingBuilder and convert twitter4j results into the app's Tweet, User and UserList types. The
 * read-position and long-post methods go through http, which signs each request with the account's
 * credentials. Calling init again replaces the account and both instances for every caller of
 * get().
 */
package it.tallarel.android.fenix.app;

import android.content.Context;
import android.net.Uri;

import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.PagedResult;
import it.tallarel.android.fenix.data.twitter.Search;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.factory.SavedSearchFactory;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.data.twitter.factory.UserFactory;
import it.tallarel.android.fenix.data.twitter.factory.UserListFactory;
import it.tallarel.android.fenix.service.TweetMarker;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import twitter4j.Category;
import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Location;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Relationship;
import twitter4j.SavedSearch;
import twitter4j.Status;
import twitter4j.Trend;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserList;
import twitter4j.auth.Authorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Wraps twitter4j for one account: get() is the current account's client, new + init() gives one
 * for any account. Base URLs come from the twitter4j.* system properties; the consumer pair comes
 * from Prefs.getCache(). The marker and long-tweet services are plain HTTP with OAuth Echo.
 */
public class TwitterClient {

  private static final String TAG = Lumber.makeLogTag(TwitterClient.class);
  /**
   * Sent as the api_key parameter in every TweetMarker URL; the TwitLonger key below is sent as
   * the X-API-KEY header.
   */
  private static final String TWEETMARKER_API_KEY = "YOUR_TWEETMARKER_API_KEY";
  private static final String TWITLONGER_API_KEY = "YOUR_TWITLONGER_API_KEY";
  /**
   * Created lazily by get() without an account, so it cannot reach Twitter until init has run.
   */
  private static TwitterClient sInstance;

  private Context mContext;
  private Account mAccount;
  private Twitter mTwitter;
  private TwitterStream mStream;

  public static synchronized TwitterClient get() {
    if (sInstance == null) {
      sInstance = new TwitterClient();
    }
    return sInstance;
  }

  public void init(Account account, Context context) {
    // The application context is kept when there is one, so this long-lived client does not hold
    // on to an Activity passed in.
    mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    mAccount = account;
    // Index 0 is used as the consumer key and index 1 as the consumer secret.
    String[] consumer = Prefs.get(context).getCache();
    // Built on the system properties (base URLs); the credentials are set here, never there.
    Configuration conf = new ConfigurationBuilder()
        .setOAuthConsumerKey(consumer[0])
        .setOAuthConsumerSecret(consumer[1])
        .setOAuthAccessToken(account.getAccessToken())
        .setOAuthAccessTokenSecret(account.getAccessTokenSecret())
        .build();
    // The built configuration is patched before the REST and stream instances are created from it.
    setUploadBaseURL(conf);
    mTwitter = new TwitterFactory(conf).getInstance();
    mStream = new TwitterStreamFactory(conf).getInstance();
  }

  /** twitter4j 4.0.4 has no setting for the media upload address: twitter4j.uploadBaseURL sets it. */
  private static void setUploadBaseURL(Configuration conf) {
    String url = System.getProperty("twitter4j.uploadBaseURL");
    // Without the property, the library's own upload address stays in place.
    if (url == null) return;
    try {
      // The private field is written through reflection. Any failure, such as a missing class or
      // field or denied access, is logged, and the default address is kept.
      java.lang.reflect.Field f = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredField("uploadBaseURL");
      f.setAccessible(true);
      f.set(conf, url);
    } catch (Exception e) {
      Lumber.LOGE(TAG, "uploadBaseURL", e);
    }
  }

  public Twitter getTwitterInstance() {
    return mTwitter;
  }

  public TwitterStream getTwitterStreamInstance() {
    return mStream;
  }

  // Timelines

  public List<Status> getHomeTimeline(long sinceId, long maxId) throws TwitterException {
    // Pages default to 200 tweets. Passing 0 for both ids asks for the newest page, because
    // PagingBuilder drops ids below 1.
    return getHomeTimeline(200, sinceId, maxId);
  }

  public List<Status> getHomeTimeline(int count, long sinceId, long maxId) throws TwitterException {
    return mTwitter.getHomeTimeline(paging(count, sinceId, maxId));
  }

  public List<Status> getMentions(long sinceId, long maxId) throws TwitterException {
    return mTwitter.getMentionsTimeline(paging(200, sinceId, maxId));
  }

  public List<Status> getListStatus(long listId, long sinceId, long maxId) throws TwitterException {
    return mTwitter.getUserListStatuses(listId, paging(200, sinceId, maxId));
  }

  public List<Status> searchStatuses(String query, long sinceId, long maxId) throws TwitterException {
    // A search page holds up to 100 tweets; the ids follow the same rule as PagingBuilder and are
    // set only when above 0.
    Query q = new Query(query).count(100);
    if (sinceId > 0) q.setSinceId(sinceId);
    if (maxId > 0) q.setMaxId(maxId);
    return mTwitter.search(q).getTweets();
  }

  public List<Tweet> getFavorites(long sinceId, long maxId) throws TwitterException {
    // Favorites and user timelines use pages of 50 and are converted to the app's Tweet type,
    // unlike the raw Status lists above.
    return tweets(mTwitter.getFavorites(paging(50, sinceId, maxId)));
  }

  public List<Tweet> getFavorites(String screenName, long sinceId, long maxId) throws TwitterException {
    return tweets(mTwitter.getFavorites(screenName, paging(50, sinceId, maxId)));
  }

  public List<Tweet> getUserTimeline(String screenName, long sinceId, long maxId) throws TwitterException {
    return tweets(mTwitter.getUserTimeline(screenName, paging(50, sinceId, maxId)));
  }

  public Tweet getTweet(long tweetId) throws TwitterException {
    return TweetFactory.newTweet(mTwitter.showStatus(tweetId));
  }

  // Direct messages

  public List<DirectMessage> getSentDirectMessages(long sinceId, long maxId) throws TwitterException {
    return mTwitter.getSentDirectMessages(paging(200, sinceId, maxId));
  }

  public List<DirectMessage> getReceivedDirectMessages(long sinceId, long maxId) throws TwitterException {
    return mTwitter.getDirectMessages(paging(200, sinceId, maxId));
  }

  public DirectMessage sendDirectMessage(long recipientId, String text) throws TwitterException {
    return mTwitter.sendDirectMessage(recipientId, text);
  }

  public void deleteDirectMessage(long id) throws TwitterException {
    mTwitter.destroyDirectMessage(id);
  }

  // Users

  public User getUser(long userId) throws TwitterException {
    return UserFactory.newUser(mTwitter.showUser(userId));
  }

  public User getUser(String screenName) throws TwitterException {
    return UserFactory.newUser(mTwitter.showUser(screenName));
  }

  public List<User> searchUser(String query, int page) throws TwitterException {
    return users(mTwitter.searchUsers(query, page));
  }

  public PagedResult<User> getRetweeters(long statusId, long cursor) throws TwitterException {
    // Fetches one page of up to 100 retweeter ids, then makes a second call to resolve them to
    // users. The lookup is skipped when the page is empty, and the next cursor is kept either way,
    // so callers can keep paging.
    IDs ids = mTwitter.getRetweeterIds(statusId, 100, cursor);
    PagedResult<User> result = new PagedResult<>();
    if (ids.getIDs().length > 0) {
      result.addAll(users(mTwitter.lookupUsers(ids.getIDs())));
    }
    result.setNextCursor(ids.getNextCursor());
    return result;
  }

  public PagedResult<User> getFollowers(String screenName, long cursor) throws TwitterException {
    return paged(mTwitter.getFollowersList(screenName, cursor));
  }

  public PagedResult<User> getFollowing(String screenName, long cursor) throws TwitterException {
    return paged(mTwitter.getFriendsList(screenName, cursor));
  }

  public Relationship getUserRelationship(String screenName) throws TwitterException {
    // Compares the signed-in account, by screen name, with the given user.
    return mTwitter.showFriendship(mAccount.getScreenName(), screenName);
  }

  public void blockUser(long userId) throws TwitterException {
    mTwitter.createBlock(userId);
  }

  public void unblockUser(long userId) throws TwitterException {
    mTwitter.destroyBlock(userId);
  }

  public void reportSpam(String screenName) throws TwitterException {
    mTwitter.reportSpam(screenName);
  }

  public List<Long> getBlockedUserIds() throws TwitterException {
    List<Long> result = Lists.emptyList();
    // Cursor -1 asks for the first page, and each answer gives the next cursor. A cursor of 0 ends
    // the loop, so all pages are gathered into one list.
    long cursor = -1;
    do {
      IDs ids = mTwitter.getBlocksIDs(cursor);
      for (long id : ids.getIDs()) result.add(id);
      cursor = ids.getNextCursor();
    } while (cursor > 0);
    return result;
  }

  public List<Long> getNoRetweetsUsers() throws TwitterException {
    List<Long> result = Lists.emptyList();
    for (long id : mTwitter.getNoRetweetsFriendships().getIDs()) result.add(id);
    return result;
  }

  public List<User> getCategoryMembers(String slug) throws TwitterException {
    return users(mTwitter.getMemberSuggestions(slug));
  }

  public List<Category> getUserCategories() throws TwitterException {
    return mTwitter.getSuggestedUserCategories();
  }

  // Own profile

  public twitter4j.User updateProfile(String name, String description, String location, String website) throws TwitterException {
    // twitter4j takes the website before location and description, so the arguments are reordered
    // here.
    return mTwitter.updateProfile(name, website, location, description);
  }

  public twitter4j.User updateProfileImage(Uri fileUri) throws TwitterException {
    // Only the URI's path is used, as a file, so the URI must point at a local file.
    return mTwitter.updateProfileImage(new File(fileUri.getPath()));
  }

  public void updateHeaderImage(Uri uri) throws TwitterException, IOException {
    // The content is opened through the resolver, so content URIs also work. The stream is closed
    // even when the upload throws.
    InputStream in = mContext.getContentResolver().openInputStream(uri);
    try {
      mTwitter.updateProfileBanner(in);
    } finally {
      in.close();
    }
  }

  // Lists

  public List<it.tallarel.android.fenix.data.twitter.UserList> getLists() throws TwitterException {
    // Returns the signed-in account's own lists, looked up by its id.
    return lists(mTwitter.getUserLists(mAccount.getId()));
  }

  public List<it.tallarel.android.fenix.data.twitter.UserList> getUserLists(String screenName) throws TwitterException {
    return lists(mTwitter.getUserLists(screenName));
  }

  public List<it.tallarel.android.fenix.data.twitter.UserList> getUserListMemberships(long userId) throws TwitterException {
    // Makes one call for up to 1000 memberships, starting at cursor -1 (the first page); later
    // pages are not fetched.
    return lists(mTwitter.getUserListMemberships(userId, 1000, -1));
  }

  public PagedResult<User> getListMembers(long listId, long cursor) throws TwitterException {
    return paged(mTwitter.getUserListMembers(listId, cursor));
  }

  public UserList createList(String name, String description, boolean isPublic) throws TwitterException {
    // twitter4j takes isPublic before the description; updateList below does the same.
    return mTwitter.createUserList(name, isPublic, description);
  }

  public UserList updateList(long listId, String name, String description, boolean isPublic) throws TwitterException {
    return mTwitter.updateUserList(listId, name, isPublic, description);
  }

  public void deleteList(long listId) throws TwitterException {
    mTwitter.destroyUserList(listId);
  }

  public UserList followUserList(long listId) throws TwitterException {
    return mTwitter.createUserListSubscription(listId);
  }

  public UserList unfollowUserList(long listId) throws TwitterException {
    return mTwitter.destroyUserListSubscription(listId);
  }

  public void addUserToList(long listId, long userId) throws TwitterException {
    mTwitter.createUserListMember(listId, userId);
  }

  public void removeUserFromList(long listId, long userId) throws TwitterException {
    mTwitter.destroyUserListMember(listId, userId);
  }

  // Saved searches and trends

  public List<Search> getSavedSearches() throws TwitterException {
    List<Search> result = Lists.emptyList();
    for (SavedSearch s : mTwitter.getSavedSearches()) result.add(SavedSearchFactory.newSavedSearch(s));
    return result;
  }

  public void deleteSavedSearch(long id) throws TwitterException {
    mTwitter.destroySavedSearch(id);
  }

  public List<String> getTrends(int woeid) throws TwitterException {
    List<String> result = Lists.emptyList();
    for (Trend t : mTwitter.getPlaceTrends(woeid).getTrends()) result.add(t.getName());
    return result;
  }

  /** Trends of the account's trend location (account settings), else worldwide. */
  public List<String> getLocalTrends() throws TwitterException {
    Location[] locations = mTwitter.getAccountSettings().getTrendLocations();
    // Uses the first trend location in the account settings; when there is none, it falls back to
    // woeid 1.
    return getTrends(locations != null && locations.length > 0 ? locations[0].getWoeid() : 1);
  }

  public List<String> getWorldTrends() throws TwitterException {
    return getTrends(1);
  }

  /** The places that have trends (the trend location choice). */
  public List<Location> getTrendLocations() throws TwitterException {
    return mTwitter.getAvailableTrends();
  }

  // TweetMarker (last read position), OAuth Echo

  public TweetMarker getTimelineLastRead() {
    return getLastRead("timeline");
  }

  public TweetMarker getMentionsLastRead() {
    return getLastRead("mentions");
  }

  public void saveTimelineLastRead(long statusId) {
    saveLastRead("timeline", statusId);
  }

  public void saveMentionsLastRead(long statusId) {
    saveLastRead("mentions", statusId);
  }

  private String tweetMarkerUrl() throws IOException {
    // The base URL can be overridden with the fenix.tweetmarkerBaseURL property, and the screen
    // name is URL-encoded as the username parameter.
    return System.getProperty("fenix.tweetmarkerBaseURL", "https://api.tweetmarker.net/v2/")
        + "lastread?api_key=" + TWEETMARKER_API_KEY + "&username=" + enc(mAccount.getScreenName());
  }

  private TweetMarker getLastRead(String collection) {
    try {
      // The answer is read as an object keyed by collection name. For example,
      // {"timeline":{"id":123,"version":4}} gives a marker with id 123 and version 4; a missing
      // version becomes 0, while a missing id throws and ends in null.
      String body = http("GET", tweetMarkerUrl() + "&collection=" + collection, null, null);
      JSONObject o = body == null ? null : new JSONObject(body).optJSONObject(collection);
      // Returns null for a failed request, or when the answer has no entry for this collection.
      if (o == null) return null;
      TweetMarker marker = new TweetMarker();
      marker.setId(o.getLong("id"));
      marker.setVersion(o.optLong("version"));
      marker.setUserScreenName(mAccount.getScreenName());
      return marker;
    } catch (Exception e) {
      // Any failure, from the network or from the JSON, becomes a logged warning and a null
      // result, so callers must handle a missing marker.
      Lumber.LOGW(TAG, "Cannot read TweetMarker " + collection, e);
      return null;
    }
  }

  private void saveLastRead(String collection, long statusId) {
    try {
      // For saveTimelineLastRead(456) the body is {"timeline":{"id":456}}. Failures are only
      // logged, so the caller never learns of them.
      String body = new JSONObject().put(collection, new JSONObject().put("id", statusId)).toString();
      http("POST", tweetMarkerUrl(), "application/json", body);
    } catch (Exception e) {
      Lumber.LOGW(TAG, "Cannot save TweetMarker " + collection, e);
    }
  }

  // TwitLonger

  /** Posts the long text; returns the shortened tweet text to post, or null on failure. */
  public String postTwitLonger(String text, long inReplyToStatusId, String inReplyToUserScreenName) {
    try {
      String form = "content=" + enc(text);
      // Reply fields are added only when set: a status id above 0 and a non-null screen name.
      if (inReplyToStatusId > 0) form += "&reply_to_id=" + inReplyToStatusId;
      if (inReplyToUserScreenName != null) form += "&reply_to_screen_name=" + enc(inReplyToUserScreenName);
      String body = http("POST", System.getProperty("fenix.twitlongerBaseURL", "http://api.twitlonger.com/2/") + "posts",
          "application/x-www-form-urlencoded", form, "X-API-KEY", TWITLONGER_API_KEY);
      // The shortened text comes from the tweet_content field; without that field the result is
      // null.
      return body == null ? null : new JSONObject(body).optString("tweet_content", null);
    } catch (Exception e) {
      Lumber.LOGW(TAG, "Cannot post to TwitLonger", e);
      return null;
    }
  }

  /** Plain HTTP with OAuth Echo headers; returns the body of a 2xx answer, else null. */
  private String http(String method, String url, String contentType, String body, String... headers) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try {
      c.setRequestMethod(method);
      // Uses OAuth Echo. The request names the provider URL (verify_credentials on the configured
      // REST base) and carries an OAuth header signed as if for a GET to that URL.
      String provider = mTwitter.getConfiguration().getRestBaseURL() + "account/verify_credentials.json";
      Authorization auth = mTwitter.getAuthorization();
      c.setRequestProperty("X-Auth-Service-Provider", provider);
      c.setRequestProperty("X-Verify-Credentials-Authorization", auth.getAuthorizationHeader(
          new twitter4j.HttpRequest(twitter4j.RequestMethod.GET, provider, new twitter4j.HttpParameter[0], auth, null)));
      // Extra headers come as name and value pairs, and a trailing name without a value is
      // ignored; for example, ("X-API-KEY", key) sets one header.
      for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
      // Output and Content-Type are set only when there is a body, so GET requests send none; the
      // body is encoded as UTF-8.
      if (body != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
      }
      int code = c.getResponseCode();
      // Codes outside 200 to 299 are logged and give null. I/O errors are thrown to the caller,
      // and every caller here catches them.
      if (code < 200 || code > 299) {
        Lumber.LOGW(TAG, method + " " + url + " -> " + code);
        return null;
      }
      return Util.readStream(c.getInputStream());
    } finally {
      // Runs on every path, including when an exception is thrown.
      c.disconnect();
    }
  }

  private static String enc(String s) throws IOException {
    return URLEncoder.encode(s, "UTF-8");
  }

  // Conversions

  private static Paging paging(int count, long sinceId, long maxId) {
    return PagingBuilder.get().setCount(count).setSinceId(sinceId).setMaxId(maxId).build();
  }

  private static List<Tweet> tweets(List<Status> statuses) {
    List<Tweet> result = Lists.emptyList();
    for (Status s : statuses) result.add(TweetFactory.newTweet(s));
    return result;
  }

  private static List<User> users(List<twitter4j.User> users) {
    List<User> result = Lists.emptyList();
    for (twitter4j.User u : users) result.add(UserFactory.newUser(u));
    return result;
  }

  private static PagedResult<User> paged(twitter4j.PagableResponseList<twitter4j.User> users) {
    PagedResult<User> result = new PagedResult<>();
    result.addAll(users(users));
    result.setNextCursor(users.getNextCursor());
    return result;
  }

  /**
   * This method is not static, because each list is tagged with the signed-in account's id.
   */
  private List<it.tallarel.android.fenix.data.twitter.UserList> lists(List<UserList> lists) {
    List<it.tallarel.android.fenix.data.twitter.UserList> result = Lists.emptyList();
    for (UserList l : lists) result.add(UserListFactory.newUserList(mAccount.getId(), l));
    return result;
  }

  /** Builds a twitter4j Paging; since/max ids below 1 mean "unset" and are left out. */
  public static class PagingBuilder {
    /**
     * build returns this same object, so setters called after build still change the returned
     * Paging.
     */
    private final Paging mPaging = new Paging();

    public static PagingBuilder get() {
      return new PagingBuilder();
    }

    public PagingBuilder setCount(int count) {
      mPaging.setCount(count);
      return this;
    }

    public PagingBuilder setSinceId(long sinceId) {
      // An id of 0 or less leaves the field unset, so callers pass 0 to mean no bound.
      if (sinceId > 0) mPaging.setSinceId(sinceId);
      return this;
    }

    public PagingBuilder setMaxId(long maxId) {
      if (maxId > 0) mPaging.setMaxId(maxId);
      return this;
    }

    public Paging build() {
      return mPaging;
    }
  }
}

// Stand-in for the Twitter API and the other services the app calls: the in-memory state that
// every answer is computed from, the Java API that tests use to seed and read it, and the JSON
// shapes of twitter4j 4.0.4 (as seen by one caller).
package standin;

import static standin.Json.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps users, tweets, DMs, lists, searches and media in in-memory maps and renders them as
 * Twitter REST and stream JSON for the viewing user. Most methods synchronize on this object, and
 * ids for all of these come from one counter that starts at 1001. Tests seed and read the data
 * through the public methods. New tweets, deletions, follows, favorites, quotes and DMs also queue
 * JSON lines on the user-stream connections they concern. Unlike Twitter, links are not wrapped,
 * and many user and tweet fields are fixed values rather than per-account or per-tweet data.
 */
public final class State {
  public static final class User {
    public final long id;
    public String screenName, name, description = "", location = "", url;
    public boolean verified, isProtected;
    public long createdAt = now();
    /** The access token pair of this user (what sign-in returns for it). */
    public final String token, tokenSecret;
    public int trendWoeid = 1;
    final Set<Long> friends = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(),
        mutes = new LinkedHashSet<>(), noRetweets = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
    boolean spam;
    byte[] avatar, banner;
    int avatarVer, bannerVer;

    User(long id, String screenName, String name) {
      this.id = id;
      this.screenName = screenName;
      this.name = name;
      // Both tokens are computed from the id alone, so a user always gets the same pair. Twitter
      // issues random tokens.
      token = id + "-standin" + Long.toHexString(id * 7919);
      tokenSecret = "secret" + Long.toHexString(id * 104729);
    }
  }

  public static final class Tweet {
    public final long id, userId;
    public String text, inReplyToScreenName;
    public long createdAt = now(), inReplyToStatusId, inReplyToUserId, retweetOf, quotedId;
    public long[] mediaIds = {};
    public Double lat, lon;
    /** Full name of the place it was sent from, or null. */
    public String place;

    Tweet(long id, long userId, String text) {
      this.id = id;
      this.userId = userId;
      this.text = text;
    }
  }

  public static final class DirectMessage {
    public final long id, senderId, recipientId;
    public String text;
    public long createdAt = now(), mediaId;
    final Set<Long> hiddenFor = new LinkedHashSet<>();

    DirectMessage(long id, long senderId, long recipientId, String text) {
      this.id = id;
      this.senderId = senderId;
      this.recipientId = recipientId;
      this.text = text;
    }
  }

  public static final class UserList {
    public final long id, ownerId;
    public String name, slug, description;
    public boolean isPublic;
    public long createdAt = now();
    public final Set<Long> members = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>();

    UserList(long id, long ownerId) {
      this.id = id;
      this.ownerId = ownerId;
    }
  }

  public static final class SavedSearch {
    public final long id, userId;
    public final String query;
    public final long createdAt = now();

    SavedSearch(long id, long userId, String query) {
      this.id = id;
      this.userId = userId;
      this.query = query;
    }
  }

  public static final class Media {
    public final long id;
    public final byte[] data;
    public final String type;
    public final int w, h;

    Media(long id, byte[] data) {
      this.id = id;
      this.data = data;
      type = Images.type(data);
      int[] s = Images.size(data);
      w = s[0];
      h = s[1];
    }
  }

  /** A last-read marker of the TweetMarker-like service. */
  public static final class Marker {
    public long id, version, updatedAt;
  }

  /** One request that reached the server. */
  public static final class Hit {
    public final String method, path, body;
    public final Map<String, String> params;
    public final long callerId;

    Hit(String method, String path, Map<String, String> params, String body, long callerId) {
      this.method = method;
      this.path = path;
      this.params = params;
      this.body = body;
      this.callerId = callerId;
    }

    @Override public String toString() {
      return method + " " + path + " " + params;
    }
  }

  static final class RequestToken {
    String token, secret, callback, verifier;
    long userId;
  }

  static final class Conn {
    final long userId;
    final BlockingQueue<String> q = new LinkedBlockingQueue<>();

    Conn(long userId) {
      this.userId = userId;
    }
  }

  static final String CLOSE = new String("close");
  static final Pattern URL = Pattern.compile("https?://\\S+?(?=[.,!?:;)\"']*(?:\\s|$))");
  static final Pattern TAG = Pattern.compile("(?<![\\w&])[#\uFF03](\\w*[^\\W\\d]\\w*)", Pattern.UNICODE_CHARACTER_CLASS);
  static final Pattern AT = Pattern.compile("(?<![\\w@])[@\uFF20](\\w{1,20})");
  static final String SOURCE = "<a href=\"http://127.0.0.1/\" rel=\"nofollow\">Stand-in</a>";
  final String base;
  private long seq = 1000;
  final Map<Long, User> users = new LinkedHashMap<>();
  final TreeMap<Long, Tweet> tweets = new TreeMap<>();
  final TreeMap<Long, DirectMessage> dms = new TreeMap<>();
  final Map<Long, UserList> lists = new LinkedHashMap<>();
  final Map<Long, SavedSearch> searches = new LinkedHashMap<>();
  final Map<Long, Media> media = new HashMap<>();
  final Map<String, Object[]> categories = new LinkedHashMap<>();
  final Map<String, String[]> articles = new HashMap<>();
  /** Places of the trends service by woeid: woeid, name, country, countryCode, placeType code, placeType name, parent woeid, lat, long. */
  final Map<Integer, Object[]> places = new LinkedHashMap<>();
  /** GIFs of the GIF search service: media id to the words it is found by. */
  final Map<Long, String> gifs = new LinkedHashMap<>();
  /** Vine posts: short code to the media ids of the thumbnail and the video. */
  final Map<String, long[]> vines = new HashMap<>();
  final Map<String, Marker> markers = new HashMap<>();
  final Map<String, String> longPosts = new LinkedHashMap<>();
  final Map<String, RequestToken> requestTokens = new LinkedHashMap<>();
  final Map<String, byte[]> images = new HashMap<>();
  final List<Hit> hits = new ArrayList<>();
  final List<Conn> conns = new CopyOnWriteArrayList<>();
  /** Calls allowed in a window, for every path. */
  static final int RATE_LIMIT = 15;
  /** Remaining calls reported by application/rate_limit_status and the rate-limit headers, by path ("/statuses/home_timeline"); default RATE_LIMIT. */
  public final Map<String, Integer> rateRemaining = new HashMap<>();
  String lastRequestToken, lastConsumerKey;
  Tweet lastStatus;

  State(String base) {
    this.base = base;
  }

  static long now() {
    return System.currentTimeMillis();
  }

  synchronized long nextId() {
    return ++seq;
  }

  // ---- Java API for tests ----

  public synchronized long addUser(String screenName, String name) {
    User u = new User(nextId(), screenName, name);
    users.put(u.id, u);
    return u.id;
  }

  public synchronized User user(long id) {
    return users.get(id);
  }

  public synchronized User user(String screenName) {
    for (User u : users.values()) if (u.screenName.equalsIgnoreCase(screenName)) return u;
    return null;
  }

  public synchronized void follow(long source, long target) {
    if (users.get(source).friends.add(target)) {
      event("follow", source, target, null, source, target);
    }
  }

  public synchronized void unfollow(long source, long target) {
    if (users.get(source).friends.remove(target)) event("unfollow", source, target, null, source);
  }

  public synchronized void block(long source, long target) {
    users.get(source).blocks.add(target);
    users.get(source).friends.remove(target);
    users.get(target).friends.remove(source);
  }

  public synchronized void unblock(long source, long target) {
    users.get(source).blocks.remove(target);
  }

  public synchronized void mute(long source, long target) {
    users.get(source).mutes.add(target);
  }

  public synchronized void unmute(long source, long target) {
    users.get(source).mutes.remove(target);
  }

  public synchronized void setWantRetweets(long source, long target, boolean want) {
    if (want) users.get(source).noRetweets.remove(target);
    else users.get(source).noRetweets.add(target);
  }

  /** A tweet of userId; hashtags, mentions and links come from the text; mediaIds from addPhoto/addMedia. */
  public synchronized long addTweet(long userId, String text, long... mediaIds) {
    Tweet t = new Tweet(nextId(), userId, text);
    t.mediaIds = mediaIds;
    return add(t).id;
  }

  public synchronized long addReply(long userId, String text, long inReplyTo) {
    Tweet t = new Tweet(nextId(), userId, text);
    Tweet r = tweets.get(inReplyTo);
    t.inReplyToStatusId = inReplyTo;
    t.inReplyToUserId = r.userId;
    t.inReplyToScreenName = users.get(r.userId).screenName;
    return add(t).id;
  }

  /** The retweet's id; 0 when userId has retweeted it already. */
  public synchronized long retweet(long userId, long tweetId) {
    Tweet o = original(tweets.get(tweetId));
    if (myRetweet(o.id, userId) != null) return 0;
    String text = "RT @" + users.get(o.userId).screenName + ": " + o.text;
    if (text.length() > 140) text = text.substring(0, 139) + "\u2026";
    Tweet t = new Tweet(nextId(), userId, text);
    t.retweetOf = o.id;
    return add(t).id;
  }

  public synchronized boolean favorite(long userId, long tweetId) {
    Tweet o = original(tweets.get(tweetId));
    if (!users.get(userId).favorites.add(o.id)) return false;
    event("favorite", userId, o.userId, o, userId, o.userId);
    return true;
  }

  public synchronized boolean unfavorite(long userId, long tweetId) {
    Tweet o = original(tweets.get(tweetId));
    if (!users.get(userId).favorites.remove(o.id)) return false;
    event("unfavorite", userId, o.userId, o, userId);
    return true;
  }

  /** Deletes a tweet (and, for an original, its retweets); tells every connected stream. */
  public synchronized void deleteTweet(long id) {
    Tweet t = tweets.remove(id);
    if (t == null) return;
    for (Tweet r : new ArrayList<>(tweets.values())) if (r.retweetOf == id) deleteTweet(r.id);
    for (User u : users.values()) u.favorites.remove(id);
    Map<String, Object> n = o("delete", o("status", o("id", id, "id_str", "" + id, "user_id", t.userId,
        "user_id_str", "" + t.userId), "timestamp_ms", "" + now()));
    for (Conn c : conns) c.q.add(Json.str(n));
  }

  public synchronized Tweet tweet(long id) {
    return tweets.get(id);
  }

  /** Every tweet held, oldest first. */
  public synchronized List<Tweet> tweets() {
    return new ArrayList<>(tweets.values());
  }

  /** The last tweet posted through statuses/update. */
  public synchronized Tweet lastStatus() {
    return lastStatus;
  }

  public synchronized long addPhoto(int w, int h) {
    return addMedia(Images.make("png", w, h, seq));
  }

  /** Media from PNG, JPEG or GIF bytes (a GIF becomes an animated_gif entity). */
  public synchronized long addMedia(byte[] data) {
    Media m = new Media(nextId(), data);
    media.put(m.id, m);
    return m.id;
  }

  public synchronized Media media(long id) {
    return media.get(id);
  }

  /** A DM (no follower check: that is for direct_messages/new); mediaId 0 for none. */
  public synchronized long addDirectMessage(long from, long to, String text, long mediaId) {
    DirectMessage d = new DirectMessage(nextId(), from, to, text);
    d.mediaId = mediaId;
    dms.put(d.id, d);
    for (Conn c : conns) {
      if (c.userId == from || c.userId == to) c.q.add(Json.str(o("direct_message", dm(d, c.userId))));
    }
    return d.id;
  }

  public synchronized long addDirectMessage(long from, long to, String text) {
    return addDirectMessage(from, to, text, 0);
  }

  /** DMs held, oldest first (including ones deleted by one side). */
  public synchronized List<DirectMessage> directMessages() {
    return new ArrayList<>(dms.values());
  }

  public synchronized long addList(long ownerId, String name, String description, boolean isPublic) {
    UserList l = new UserList(nextId(), ownerId);
    l.name = name;
    l.slug = name.toLowerCase().replaceAll("[^a-z0-9_]+", "-");
    l.description = description == null ? "" : description;
    l.isPublic = isPublic;
    lists.put(l.id, l);
    return l.id;
  }

  public synchronized UserList list(long id) {
    return lists.get(id);
  }

  public synchronized void addListMember(long listId, long userId) {
    lists.get(listId).members.add(userId);
  }

  public synchronized void subscribeList(long listId, long userId) {
    lists.get(listId).subscribers.add(userId);
  }

  public synchronized long addSavedSearch(long userId, String query) {
    SavedSearch s = new SavedSearch(nextId(), userId, query);
    searches.put(s.id, s);
    return s.id;
  }

  public synchronized List<SavedSearch> savedSearches(long userId) {
    List<SavedSearch> r = new ArrayList<>();
    for (SavedSearch s : searches.values()) if (s.userId == userId) r.add(s);
    return r;
  }

  /** A who-to-follow category (users/suggestions). */
  public synchronized void addCategory(String name, String slug, long... userIds) {
    categories.put(slug, new Object[] {name, userIds});
  }

  /** What the reader (Readability-like parser) returns for url. */
  public synchronized void addArticle(String url, String title, String html) {
    articles.put(url, new String[] {title, html});
  }

  /**
   * A place of the trends service: the top one (parent 0) is a supername, its children countries,
   * theirs towns. Its trends come from the tweets sent from it (the top one's from all tweets).
   */
  public synchronized void addPlace(int woeid, String name, int parentWoeid, double lat, double lon) {
    Object[] parent = places.get(parentWoeid);
    if (parent == null) {
      places.put(woeid, new Object[] {woeid, name, "", null, 19, "Supername", 0, lat, lon});
    } else {
      boolean country = (Integer) parent[6] == 0;
      places.put(woeid, new Object[] {woeid, name, country ? name : parent[2], null, country ? 12 : 7,
          country ? "Country" : "Town", parentWoeid, lat, lon});
    }
  }

  /** A GIF of the GIF search service, found by any of the words in tags; returns its media id. */
  public synchronized long addGif(String tags, int w, int h) {
    long id = addMedia(Images.make("gif", w, h, seq));
    gifs.put(id, tags.toLowerCase());
    return id;
  }

  /** A Vine post: its short code (as in https://vine.co/v/CODE), with media of this state as its thumbnail and video. */
  public synchronized void addVine(String shortcode, long thumbnailMediaId, long videoMediaId) {
    vines.put(shortcode, new long[] {thumbnailMediaId, videoMediaId});
  }

  /** The TweetMarker-like marker of screenName's collection ("timeline", "mentions"), or null. */
  public synchronized Marker marker(String screenName, String collection) {
    return markers.get(screenName.toLowerCase() + "/" + collection);
  }

  public synchronized Marker setMarker(String screenName, String collection, long id) {
    String k = screenName.toLowerCase() + "/" + collection;
    Marker m = markers.get(k);
    if (m == null) markers.put(k, m = new Marker());
    m.id = id;
    m.version++;
    m.updatedAt = now();
    return m;
  }

  /** Posts of the long-tweet service: id to full text. */
  public synchronized Map<String, String> longPosts() {
    return new LinkedHashMap<>(longPosts);
  }

  public synchronized String lastRequestToken() {
    return lastRequestToken;
  }

  public synchronized String lastConsumerKey() {
    return lastConsumerKey;
  }

  /** Signs userId in for a request token, as the login page does; returns the oauth_verifier. */
  public synchronized String authorize(String requestToken, long userId) {
    RequestToken rt = requestTokens.get(requestToken);
    rt.userId = userId;
    rt.verifier = "verifier" + nextId();
    return rt.verifier;
  }

  public synchronized List<Hit> requests() {
    return new ArrayList<>(hits);
  }

  /** Requests whose path contains part, oldest first. */
  public synchronized List<Hit> requests(String part) {
    List<Hit> r = new ArrayList<>();
    for (Hit h : hits) if (h.path.contains(part)) r.add(h);
    return r;
  }

  public synchronized void clearRequests() {
    hits.clear();
  }

  /** Number of user streams connected for userId (0 for all users). */
  public int streams(long userId) {
    int n = 0;
    for (Conn c : conns) if (userId == 0 || c.userId == userId) n++;
    return n;
  }

  /** Sends one raw line to userId's user streams. */
  public void pushRaw(long userId, String line) {
    for (Conn c : conns) if (c.userId == userId) c.q.add(line);
  }

  /** Ends every user stream (twitter4j then reconnects). */
  public void dropStreams() {
    for (Conn c : conns) c.q.add(CLOSE);
  }

  // ---- rules ----

  synchronized Conn connect(long userId) {
    Conn c = new Conn(userId);
    List<Long> f = new ArrayList<>(users.get(userId).friends);
    c.q.add(Json.str(o("friends", f)));
    conns.add(c);
    return c;
  }

  User byToken(String token) {
    if (token != null) for (User u : users.values()) if (u.token.equals(token)) return u;
    return null;
  }

  Tweet original(Tweet t) {
    return t.retweetOf != 0 && tweets.containsKey(t.retweetOf) ? tweets.get(t.retweetOf) : t;
  }

  Tweet myRetweet(long id, long userId) {
    for (Tweet t : tweets.values()) if (t.retweetOf == id && t.userId == userId) return t;
    return null;
  }

  Tweet add(Tweet t) {
    tweets.put(t.id, t);
    if (t.quotedId == 0 && t.retweetOf == 0) {
      Matcher m = Pattern.compile("/status(?:es)?/(\\d+)").matcher(t.text);
      while (m.find()) if (t.quotedId == 0 && tweets.containsKey(Long.parseLong(m.group(1)))) t.quotedId = Long.parseLong(m.group(1));
    }
    Tweet o = t.retweetOf != 0 ? tweets.get(t.retweetOf) : null;
    for (Conn c : conns) {
      User v = users.get(c.userId);
      boolean to = v.id == t.userId || (v.friends.contains(t.userId) && !(o != null && v.noRetweets.contains(t.userId)))
          || (o == null ? mentions(t, v) : o.userId == v.id);
      if (to) c.q.add(Json.str(status(t, v.id)));
    }
    if (t.quotedId != 0) event("quoted_tweet", t.userId, tweets.get(t.quotedId).userId, t, tweets.get(t.quotedId).userId);
    return t;
  }

  private void event(String name, long source, long target, Tweet obj, long... to) {
    for (Conn c : conns) {
      boolean hit = false;
      for (long id : to) hit |= c.userId == id;
      if (!hit) continue;
      Map<String, Object> e = o("event", name, "created_at", Json.date(now()),
          "source", user(users.get(source), c.userId, false), "target", user(users.get(target), c.userId, false));
      if (obj != null) e.put("target_object", status(obj, c.userId));
      c.q.add(Json.str(e));
    }
  }

  boolean mentions(Tweet t, User u) {
    if (t.retweetOf != 0) return false;
    Matcher m = AT.matcher(t.text);
    while (m.find()) if (m.group(1).equalsIgnoreCase(u.screenName)) return true;
    return false;
  }

  List<Tweet> newestFirst() {
    return new ArrayList<>(tweets.descendingMap().values());
  }

  List<Tweet> home(User u) {
    List<Tweet> r = new ArrayList<>();
    for (Tweet t : newestFirst()) {
      boolean mine = t.userId == u.id;
      if (mine || (u.friends.contains(t.userId) && !u.blocks.contains(t.userId) && !u.mutes.contains(t.userId)
          && !(t.retweetOf != 0 && u.noRetweets.contains(t.userId)))) r.add(t);
    }
    return r;
  }

  List<Tweet> mentionsOf(User u) {
    List<Tweet> r = new ArrayList<>();
    for (Tweet t : newestFirst()) {
      if (mentions(t, u) && !u.blocks.contains(t.userId) && !u.mutes.contains(t.userId)) r.add(t);
    }
    return r;
  }

  List<Tweet> by(Set<Long> authors, boolean rts) {
    List<Tweet> r = new ArrayList<>();
    for (Tweet t : newestFirst()) if (authors.contains(t.userId) && (rts || t.retweetOf == 0)) r.add(t);
    return r;
  }

  int count(long tweetId, boolean favorites) {
    int n = 0;
    if (favorites) {
      for (User u : users.values()) if (u.favorites.contains(tweetId)) n++;
    } else {
      for (Tweet t : tweets.values()) if (t.retweetOf == tweetId) n++;
    }
    return n;
  }

  List<Long> followers(long id) {
    List<Long> r = new ArrayList<>();
    for (User u : users.values()) if (u.friends.contains(id)) r.add(u.id);
    return r;
  }

  /** Trends of a place: the hashtags of the tweets sent from it (the top place: all), most used first. */
  List<String> trends(Object[] place) {
    final Map<String, Integer> n = new LinkedHashMap<>();
    Map<String, String> name = new HashMap<>();
    for (Tweet t : newestFirst()) {
      if (t.retweetOf != 0) continue;
      // Only hashtags are counted and at most ten are returned. Twitter's trends also include
      // plain phrases and run to fifty per place.
      if ((Integer) place[6] != 0 && (t.place == null || !Arrays.asList(t.place.split(",\\s*")).contains(place[1]))) continue;
      Matcher m = TAG.matcher(t.text);
      while (m.find()) {
        String k = m.group(1).toLowerCase();
        n.put(k, n.containsKey(k) ? n.get(k) + 1 : 1);
        if (!name.containsKey(k)) name.put(k, "#" + m.group(1));
      }
    }
    List<String> keys = new ArrayList<>(n.keySet());
    Collections.sort(keys, (a, b) -> n.get(b) - n.get(a));
    List<String> r = new ArrayList<>();
    for (String k : keys.subList(0, Math.min(10, keys.size()))) r.add(name.get(k));
    return r;
  }

  // ---- JSON shapes ----

  String avatarUrl(User u) {
    return base + "img/profile/" + u.id + "-" + u.avatarVer + "_normal.png";
  }

  Map<String, Object> user(User u, long viewer, boolean withStatus) {
    User v = users.get(viewer);
    int statuses = 0, listed = 0;
    Tweet last = null;
    for (Tweet t : tweets.values()) if (t.userId == u.id) { statuses++; last = t; }
    for (UserList l : lists.values()) if (l.members.contains(u.id)) listed++;
    String pic = avatarUrl(u);
    Map<String, Object> urlEnt = o("urls", u.url == null ? Collections.emptyList()
        : Collections.singletonList(o("url", u.url, "expanded_url", u.url, "display_url", display(u.url),
            "indices", Arrays.asList(0, u.url.length()))));
    // utc_offset, time_zone, lang, geo_enabled and the profile colours are fixed values, and
    // default_profile is always true. Twitter returns each account's own settings for these
    // fields.
    Map<String, Object> m = o("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.screenName,
        "location", u.location, "description", u.description, "url", u.url,
        "entities", o("url", urlEnt, "description", o("urls", entities(u.description, null).get("urls"))),
        "protected", u.isProtected, "followers_count", followers(u.id).size(), "friends_count", u.friends.size(),
        "listed_count", listed, "created_at", Json.date(u.createdAt), "favourites_count", u.favorites.size(),
        "utc_offset", 0, "time_zone", "UTC", "geo_enabled", false, "verified", u.verified,
        "statuses_count", statuses, "lang", "en", "contributors_enabled", false, "is_translator", false,
        "profile_background_color", "C0DEED", "profile_background_image_url", null,
        "profile_background_image_url_https", null, "profile_background_tile", false,
        "profile_image_url", pic, "profile_image_url_https", pic,
        "profile_banner_url", base + "img/banner/" + u.id + "/" + u.bannerVer,
        "profile_link_color", "0084B4", "profile_sidebar_border_color", "C0DEED",
        "profile_sidebar_fill_color", "DDEEF6", "profile_text_color", "333333",
        "profile_use_background_image", true, "default_profile", true, "default_profile_image", u.avatar == null,
        "following", v != null && v.friends.contains(u.id), "follow_request_sent", false, "notifications", false,
        "muting", v != null && v.mutes.contains(u.id), "blocking", v != null && v.blocks.contains(u.id));
    if (withStatus && last != null) m.put("status", status(last, viewer, false, 1));
    return m;
  }

  List<Object> users(List<Long> ids, long viewer) {
    List<Object> r = new ArrayList<>();
    for (long id : ids) if (users.containsKey(id)) r.add(user(users.get(id), viewer, true));
    return r;
  }

  Map<String, Object> status(Tweet t, long viewer) {
    return status(t, viewer, true, 0);
  }

  List<Object> statuses(List<Tweet> ts, long viewer) {
    List<Object> r = new ArrayList<>();
    for (Tweet t : ts) r.add(status(t, viewer));
    return r;
  }

  private Map<String, Object> status(Tweet t, long viewer, boolean withUser, int depth) {
    User a = users.get(t.userId), v = users.get(viewer);
    Tweet o = t.retweetOf != 0 ? tweets.get(t.retweetOf) : null, orig = o != null ? o : t;
    String link = base + "web/" + a.screenName + "/status/" + t.id + "/photo/1";
    List<Media> md = new ArrayList<>();
    for (long id : t.mediaIds) if (media.containsKey(id)) md.add(media.get(id));
    // Twitter appends a t.co link for attached media. Here the appended link points to this
    // server's web page for the tweet.
    String text = md.isEmpty() ? t.text : t.text + (t.text.isEmpty() ? "" : " ") + link;
    Map<String, Object> ent = entities(t.text, null);
    List<Object> mediaEntities = new ArrayList<>();
    int a1 = text.codePointCount(0, text.length()), a0 = md.isEmpty() ? a1 : a1 - link.length();
    for (Media m : md) mediaEntities.add(mediaJson(m, link, a0, a1));
    if (!mediaEntities.isEmpty()) ent.put("media", mediaEntities.subList(0, 1));
    Object geo = t.lat == null ? null : o("type", "Point", "coordinates", Arrays.asList(t.lat, t.lon));
    Map<String, Object> m = o("created_at", Json.date(t.createdAt), "id", t.id, "id_str", "" + t.id, "text", text,
        "source", SOURCE, "truncated", false,
        "in_reply_to_status_id", t.inReplyToStatusId == 0 ? null : t.inReplyToStatusId,
        "in_reply_to_status_id_str", t.inReplyToStatusId == 0 ? null : "" + t.inReplyToStatusId,
        "in_reply_to_user_id", t.inReplyToUserId == 0 ? null : t.inReplyToUserId,
        "in_reply_to_user_id_str", t.inReplyToUserId == 0 ? null : "" + t.inReplyToUserId,
        "in_reply_to_screen_name", t.inReplyToScreenName);
    if (withUser) m.put("user", user(a, viewer, false));
    m.put("geo", geo);
    m.put("coordinates", t.lat == null ? null : o("type", "Point", "coordinates", Arrays.asList(t.lon, t.lat)));
    // Every place is typed city, with an empty country and an id hashed from its name. Twitter
    // returns the real place type, country and place id.
    m.put("place", t.place == null ? null : o("id", Long.toHexString(t.place.hashCode()), "name", t.place,
        "full_name", t.place, "place_type", "city", "country", "", "country_code", "", "url", base + "place"));
    m.put("contributors", null);
    if (o != null) m.put("retweeted_status", status(o, viewer, true, depth + 1));
    Tweet q = tweets.get(t.quotedId);
    m.put("is_quote_status", q != null);
    if (q != null) {
      m.put("quoted_status_id", q.id);
      m.put("quoted_status_id_str", "" + q.id);
      if (depth < 2) m.put("quoted_status", status(q, viewer, true, depth + 1));
    }
    m.put("retweet_count", count(orig.id, false));
    m.put("favorite_count", count(orig.id, true));
    m.put("entities", ent);
    if (!mediaEntities.isEmpty()) m.put("extended_entities", o("media", mediaEntities));
    m.put("favorited", v != null && v.favorites.contains(orig.id));
    Tweet mine = v == null ? null : myRetweet(orig.id, viewer);
    m.put("retweeted", mine != null);
    if (mine != null) m.put("current_user_retweet", o("id", mine.id, "id_str", "" + mine.id));
    m.put("possibly_sensitive", false);
    // Twitter detects each tweet's language and flags sensitive media. Here every tweet is English
    // and never sensitive.
    m.put("lang", "en");
    return m;
  }

  String mediaUrl(Media m) {
    return base + "img/media/" + m.id + (m.type.endsWith("gif") ? ".gif" : m.type.endsWith("jpeg") ? ".jpg" : ".png");
  }

  private Map<String, Object> mediaJson(Media m, String link, int a0, int a1) {
    boolean gif = m.type.endsWith("gif");
    Map<String, Object> sizes = o("thumb", o("w", 150, "h", 150, "resize", "crop"));
    for (String s : new String[] {"small", "medium", "large"}) sizes.put(s, o("w", m.w, "h", m.h, "resize", "fit"));
    Map<String, Object> r = o("id", m.id, "id_str", "" + m.id, "indices", Arrays.asList(a0, a1),
        "media_url", mediaUrl(m), "media_url_https", mediaUrl(m), "url", link, "display_url", "pic.twitter.com/" + Long.toString(link.hashCode() & 0xffffffffL, 36),
        "expanded_url", link, "type", gif ? "animated_gif" : "photo", "sizes", sizes);
    if (gif) {
      r.put("video_info", o("aspect_ratio", Arrays.asList(m.w, m.h),
          "variants", Collections.singletonList(o("bitrate", 0, "content_type", "image/gif", "url", mediaUrl(m)))));
    }
    return r;
  }

  static String display(String url) {
    String s = url.replaceFirst("^https?://(www\\.)?", "");
    return s.length() > 26 ? s.substring(0, 25) + "\u2026" : s;
  }

  private static List<Integer> idx(String text, int s, int e) {
    return Arrays.asList(text.codePointCount(0, s), text.codePointCount(0, e));
  }

  /** hashtags, symbols, user_mentions, urls of text (plus a DM's media). */
  Map<String, Object> entities(String text, Media dmMedia) {
    List<Object> urls = new ArrayList<>(), tags = new ArrayList<>(), at = new ArrayList<>();
    List<int[]> spans = new ArrayList<>();
    Matcher m = URL.matcher(text);
    while (m.find()) {
      spans.add(new int[] {m.start(), m.end()});
      // Each link keeps its own text as url. Twitter replaces every link with a t.co link and
      // keeps the original only in expanded_url.
      urls.add(o("url", m.group(), "expanded_url", m.group(), "display_url", display(m.group()),
          "indices", idx(text, m.start(), m.end())));
    }
    m = TAG.matcher(text);
    while (m.find()) {
      if (!inside(spans, m.start())) tags.add(o("text", m.group(1), "indices", idx(text, m.start(), m.end())));
    }
    m = AT.matcher(text);
    while (m.find()) {
      User u = user(m.group(1));
      if (u != null && !inside(spans, m.start())) {
        at.add(o("screen_name", u.screenName, "name", u.name, "id", u.id, "id_str", "" + u.id,
            "indices", idx(text, m.start(), m.end())));
      }
    }
    // Cashtags are never extracted, so symbols is always empty. Twitter lists them under symbols.
    Map<String, Object> r = o("hashtags", tags, "symbols", new ArrayList<>(), "user_mentions", at, "urls", urls);
    if (dmMedia != null) {
      String u = base + "img/dm/" + dmMedia.id + ".png";
      r.put("media", Collections.singletonList(mediaJson(dmMedia, u, text.length(), text.length())));
    }
    return r;
  }

  private static boolean inside(List<int[]> spans, int at) {
    for (int[] s : spans) if (at >= s[0] && at < s[1]) return true;
    return false;
  }

  Map<String, Object> dm(DirectMessage d, long viewer) {
    User s = users.get(d.senderId), r = users.get(d.recipientId);
    return o("id", d.id, "id_str", "" + d.id, "text", d.text, "sender_id", s.id, "sender_id_str", "" + s.id,
        "sender_screen_name", s.screenName, "sender", user(s, viewer, false), "recipient_id", r.id,
        "recipient_id_str", "" + r.id, "recipient_screen_name", r.screenName, "recipient", user(r, viewer, false),
        "created_at", Json.date(d.createdAt), "entities", entities(d.text, media.get(d.mediaId)));
  }

  Map<String, Object> list(UserList l, long viewer) {
    User u = users.get(l.ownerId);
    return o("id", l.id, "id_str", "" + l.id, "name", l.name, "full_name", "@" + u.screenName + "/" + l.slug,
        "slug", l.slug, "description", l.description, "subscriber_count", l.subscribers.size(),
        "member_count", l.members.size(), "mode", l.isPublic ? "public" : "private",
        "following", l.subscribers.contains(viewer), "uri", "/" + u.screenName + "/lists/" + l.slug,
        "created_at", Json.date(l.createdAt), "user", user(u, viewer, false));
  }

  Map<String, Object> saved(SavedSearch s) {
    return o("id", s.id, "id_str", "" + s.id, "query", s.query, "name", s.query, "position", null,
        "created_at", Json.date(s.createdAt));
  }

  static Map<String, Object> place(Object[] p) {
    return o("name", p[1], "woeid", p[0], "country", p[2], "countryCode", p[3], "parentid", p[6],
        "url", "http://where.yahooapis.com/v1/place/" + p[0], "placeType", o("code", p[4], "name", p[5]));
  }

  Object[] place(int woeid) {
    return places.get(woeid);
  }
}

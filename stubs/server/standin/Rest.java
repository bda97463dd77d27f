// Stand-in for the Twitter API and the other services the app calls: the Twitter REST API v1.1
// endpoints that twitter4j 4.0.4 calls for the app, answered from the State.
package standin;

import static standin.Json.o;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.State.DirectMessage;
import standin.State.SavedSearch;
import standin.State.Tweet;
import standin.State.User;
import standin.State.UserList;
import standin.StandInServer.Err;
import standin.StandInServer.Req;

final class Rest {
  private Rest() {}

  private static final Pattern ID_PATH =
      Pattern.compile("(statuses/(?:show|destroy|retweet|retweets)|saved_searches/(?:destroy|show))/(\\d+)");
  private static final Pattern SLUG_PATH = Pattern.compile("users/suggestions/([\\w-]+)(/members)?");
  private static final Pattern TERM = Pattern.compile("(-?)(?:(from|to|filter|exclude|lang|since|until|result_type):)?(\"[^\"]*\"|\\S+)");
  private static final String[][] LIMITS = {
    {"statuses", "/statuses/home_timeline", "/statuses/mentions_timeline", "/statuses/user_timeline",
        "/statuses/show/:id", "/statuses/retweets/:id", "/statuses/retweeters/ids", "/statuses/lookup"},
    {"direct_messages", "/direct_messages", "/direct_messages/sent", "/direct_messages/sent_and_received",
        "/direct_messages/show"},
    {"search", "/search/tweets"},
    {"lists", "/lists/list", "/lists/statuses", "/lists/members", "/lists/memberships", "/lists/ownerships",
        "/lists/subscriptions", "/lists/show", "/lists/subscribers"},
    {"users", "/users/show/:id", "/users/lookup", "/users/search", "/users/suggestions",
        "/users/suggestions/:slug", "/users/suggestions/:slug/members"},
    {"friends", "/friends/ids", "/friends/list"}, {"followers", "/followers/ids", "/followers/list"},
    {"friendships", "/friendships/show", "/friendships/no_retweets/ids"},
    {"favorites", "/favorites/list"}, {"trends", "/trends/place", "/trends/closest", "/trends/available"},
    {"saved_searches", "/saved_searches/list", "/saved_searches/show/:id"},
    {"blocks", "/blocks/ids", "/blocks/list"}, {"mutes", "/mutes/users/ids", "/mutes/users/list"},
    {"account", "/account/verify_credentials", "/account/settings"},
    {"application", "/application/rate_limit_status"}};

  static Object handle(State s, Req r) {
    String p = r.path;
    Matcher m = ID_PATH.matcher(p);
    if (m.matches()) {
      r.p.put("id", m.group(2));
      p = m.group(1);
    }
    m = SLUG_PATH.matcher(p);
    // A slug named members would clash with the /members form, so it is not taken as a slug.
    if (m.matches() && !m.group(1).equals("members")) {
      r.p.put("slug", m.group(1));
      p = "users/suggestions/:slug" + (m.group(2) == null ? "" : m.group(2));
    }
    User me = r.caller;
    if (me == null) throw new Err(401, 89, "Invalid or expired token.");
    long v = me.id;
    User u;
    Tweet t;
    UserList l;
    switch (p) {
      case "account/verify_credentials":
        return s.user(me, v, true);
      case "statuses/home_timeline":
        return s.statuses(page(s.home(me), r, 20, 200), v);
      case "statuses/mentions_timeline":
        return s.statuses(page(s.mentionsOf(me), r, 20, 200), v);
      case "statuses/user_timeline":
        u = target(s, r, "user_id", "screen_name", me);
        List<Tweet> ut = s.by(Collections.singleton(u.id), !"false".equals(r.p.get("include_rts")));
        if ("true".equals(r.p.get("exclude_replies"))) ut.removeIf(x -> x.inReplyToStatusId != 0);
        return s.statuses(page(ut, r, 20, 200), v);
      case "statuses/show":
        return s.status(tweet(s, r), v);
      case "statuses/lookup":
        List<Tweet> found = new ArrayList<>();
        for (long id : longs(r.p.get("id"))) if (s.tweets.containsKey(id)) found.add(s.tweets.get(id));
        return s.statuses(found, v);
      case "statuses/update":
        return update(s, r, me);
      case "statuses/destroy":
        t = tweet(s, r);
        if (t.userId != v) throw new Err(403, 183, "You may not delete another user's status.");
        Map<String, Object> gone = s.status(t, v);
        s.deleteTweet(t.id);
        return gone;
      case "statuses/retweet":
        t = s.original(tweet(s, r));
        long rt = s.retweet(v, t.id);
        if (rt == 0) throw new Err(403, 327, "You have already retweeted this Tweet.");
        return s.status(s.tweets.get(rt), v);
      case "statuses/retweets":
        t = s.original(tweet(s, r));
        List<Tweet> rts = new ArrayList<>();
        for (Tweet x : s.newestFirst()) if (x.retweetOf == t.id) rts.add(x);
        return s.statuses(page(rts, r, 100, 100), v);
      case "statuses/retweeters/ids":
        t = s.original(tweet(s, r));
        List<Long> who = new ArrayList<>();
        for (Tweet x : s.newestFirst()) if (x.retweetOf == t.id) who.add(x.userId);
        return cursored("ids", who, r, 100, x -> x);
      case "favorites/create":
        t = tweet(s, r);
        if (!s.favorite(v, t.id)) throw new Err(403, 139, "You have already favorited this status.");
        return s.status(t, v);
      case "favorites/destroy":
        t = tweet(s, r);
        if (!s.unfavorite(v, t.id)) throw new Err(404, 144, "No status found with that ID.");
        return s.status(t, v);
      case "favorites/list":
        u = target(s, r, "user_id", "screen_name", me);
        List<Tweet> favs = new ArrayList<>();
        for (long id : u.favorites) if (s.tweets.containsKey(id)) favs.add(0, s.tweets.get(id));
        return s.statuses(page(favs, r, 20, 200), v);
      case "search/tweets":
        return search(s, r, me);
      case "lists/list":
        u = target(s, r, "user_id", "screen_name", me);
        List<UserList> own = lists(s, u, v, 0), subs = lists(s, u, v, 1);
        List<UserList> all = new ArrayList<>("true".equals(r.p.get("reverse")) ? subs : own);
        all.addAll("true".equals(r.p.get("reverse")) ? own : subs);
        return listsJson(s, all, v);
      case "lists/ownerships":
      case "lists/subscriptions":
      case "lists/memberships":
        u = target(s, r, "user_id", "screen_name", me);
        List<UserList> ls = lists(s, u, v, p.endsWith("ownerships") ? 0 : p.endsWith("subscriptions") ? 1 : 2);
        if ("true".equals(r.p.get("filter_to_owned_lists"))) ls.removeIf(x -> x.ownerId != v);
        return cursored("lists", ls, r, 20, x -> s.list(x, v));
      case "lists/show":
        return s.list(list(s, r, v), v);
      case "lists/statuses":
        l = list(s, r, v);
        return s.statuses(page(s.by(l.members, !"false".equals(r.p.get("include_rts"))), r, 20, 200), v);
      case "lists/members":
      case "lists/subscribers":
        l = list(s, r, v);
        boolean skip = "true".equals(r.p.get("skip_status"));
        return cursored("users", new ArrayList<>(p.endsWith("members") ? l.members : l.subscribers), r, 20,
            x -> s.user(s.users.get(x), v, !skip));
      case "lists/members/show":
      case "lists/subscribers/show":
        l = list(s, r, v);
        u = target(s, r, "user_id", "screen_name", null);
        if (!(p.startsWith("lists/members") ? l.members : l.subscribers).contains(u.id)) {
          throw new Err(404, 109, "The specified user is not a member of this list.");
        }
        return s.user(u, v, true);
      case "lists/create":
        if (empty(r.p.get("name"))) throw new Err(403, 170, "Missing required parameter: name.");
        l = s.lists.get(s.addList(v, r.p.get("name"), r.p.get("description"), !"private".equals(r.p.get("mode"))));
        return s.list(l, v);
      case "lists/update":
        l = own(list(s, r, v), v);
        if (!empty(r.p.get("name"))) {
          l.name = r.p.get("name");
          l.slug = l.name.toLowerCase().replaceAll("[^a-z0-9_]+", "-");
        }
        if (r.p.containsKey("description")) l.description = r.p.get("description");
        if (r.p.containsKey("mode")) l.isPublic = !"private".equals(r.p.get("mode"));
        return s.list(l, v);
      case "lists/destroy":
        l = own(list(s, r, v), v);
        Map<String, Object> lj = s.list(l, v);
        s.lists.remove(l.id);
        return lj;
      case "lists/subscribers/create":
        l = list(s, r, v);
        l.subscribers.add(v);
        return s.list(l, v);
      case "lists/subscribers/destroy":
        l = list(s, r, v);
        l.subscribers.remove(v);
        return s.list(l, v);
      case "lists/members/create":
      case "lists/members/create_all":
      case "lists/members/destroy":
      case "lists/members/destroy_all":
        l = own(list(s, r, v), v);
        for (User x : targets(s, r)) {
          if (p.contains("create")) l.members.add(x.id);
          else l.members.remove(x.id);
        }
        return s.list(l, v);
      case "direct_messages":
      case "direct_messages/sent":
        List<DirectMessage> ds = new ArrayList<>();
        for (DirectMessage d : s.dms.descendingMap().values()) {
          if ((p.endsWith("sent") ? d.senderId : d.recipientId) == v && !d.hiddenFor.contains(v)) ds.add(d);
        }
        List<Object> dj = new ArrayList<>();
        long since = num(r, "since_id", 0), max = num(r, "max_id", Long.MAX_VALUE);
        // The count cap is computed again for each message but gives the same value every time:
        // count, or 20 by default, but never more than 200.
        for (DirectMessage d : ds) if (d.id > since && d.id <= max && dj.size() < Math.min(num(r, "count", 20), 200)) dj.add(s.dm(d, v));
        return dj;
      case "direct_messages/show":
        return s.dm(dm(s, r, v), v);
      case "direct_messages/new":
        u = target(s, r, "user_id", "screen_name", null);
        if (!u.friends.contains(v) || u.blocks.contains(v)) {
          throw new Err(403, 150, "You cannot send messages to users who are not following you.");
        }
        if (empty(r.p.get("text"))) throw new Err(403, 170, "Missing required parameter: text.");
        return s.dm(s.dms.get(s.addDirectMessage(v, u.id, r.p.get("text"), num(r, "media_id", 0))), v);
      case "direct_messages/destroy":
        DirectMessage d = dm(s, r, v);
        Map<String, Object> dmj = s.dm(d, v);
        d.hiddenFor.add(v);
        return dmj;
      case "saved_searches/list":
        List<Object> ss = new ArrayList<>();
        for (SavedSearch x : s.savedSearches(v)) ss.add(s.saved(x));
        return ss;
      case "saved_searches/create":
        if (empty(r.p.get("query"))) throw new Err(403, 170, "Missing required parameter: query.");
        return s.saved(s.searches.get(s.addSavedSearch(v, r.p.get("query"))));
      case "saved_searches/show":
      case "saved_searches/destroy":
        SavedSearch x = s.searches.get(num(r, "id", 0));
        if (x == null || x.userId != v) throw new Err(404, 34, "Sorry, that page does not exist.");
        if (p.endsWith("destroy")) s.searches.remove(x.id);
        return s.saved(x);
      case "users/show":
        return s.user(target(s, r, "user_id", "screen_name", null), v, true);
      case "users/lookup":
        List<Long> ids = new ArrayList<>();
        for (User y : targets(s, r)) ids.add(y.id);
        return s.users(ids, v);
      case "users/search":
        String q = r.p.containsKey("q") ? r.p.get("q").toLowerCase() : "";
        List<Long> hit = new ArrayList<>();
        for (User y : s.users.values()) {
          if (y.screenName.toLowerCase().contains(q) || y.name.toLowerCase().contains(q)) hit.add(y.id);
        }
        int per = (int) num(r, "count", num(r, "per_page", 20)), pg = (int) Math.max(1, num(r, "page", 1));
        return s.users(hit.subList(Math.min(hit.size(), (pg - 1) * per), Math.min(hit.size(), pg * per)), v);
      case "users/suggestions":
        List<Object> cats = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : s.categories.entrySet()) {
          cats.add(o("name", e.getValue()[0], "slug", e.getKey(), "size", ((long[]) e.getValue()[1]).length));
        }
        return cats;
      case "users/suggestions/:slug":
      case "users/suggestions/:slug/members":
        Object[] c = s.categories.get(r.p.get("slug"));
        if (c == null) throw new Err(404, 34, "Sorry, that page does not exist.");
        List<Long> cu = new ArrayList<>();
        for (long id : (long[]) c[1]) cu.add(id);
        if (p.endsWith("members")) return s.users(cu, v);
        return o("name", c[0], "slug", r.p.get("slug"), "size", cu.size(), "users", s.users(cu, v));
      case "users/report_spam":
        u = target(s, r, "user_id", "screen_name", null);
        u.spam = true;
        s.block(v, u.id);
        return s.user(u, v, false);
      case "friends/ids":
      case "followers/ids":
      case "friends/list":
      case "followers/list":
        u = target(s, r, "user_id", "screen_name", me);
        List<Long> f = new ArrayList<>(p.startsWith("friends") ? u.friends : s.followers(u.id));
        Collections.reverse(f);
        if (p.endsWith("ids")) return cursored("ids", f, r, 5000, y -> y);
        return cursored("users", f, r, 20, y -> s.user(s.users.get(y), v, true));
      case "friendships/create":
        u = target(s, r, "user_id", "screen_name", null);
        if (u.blocks.contains(v)) throw new Err(403, 162, "You have been blocked from following this account.");
        s.follow(v, u.id);
        return s.user(u, v, false);
      case "friendships/destroy":
        u = target(s, r, "user_id", "screen_name", null);
        s.unfollow(v, u.id);
        return s.user(u, v, false);
      case "friendships/show":
        return relationship(target(s, r, "source_id", "source_screen_name", me),
            target(s, r, "target_id", "target_screen_name", null));
      case "friendships/update":
        u = target(s, r, "user_id", "screen_name", null);
        if (r.p.containsKey("retweets")) s.setWantRetweets(v, u.id, "true".equals(r.p.get("retweets")));
        return relationship(me, u);
      case "friendships/no_retweets/ids":
        return new ArrayList<>(me.noRetweets);
      case "blocks/ids":
      case "mutes/users/ids":
        return cursored("ids", new ArrayList<>(p.startsWith("b") ? me.blocks : me.mutes), r, 5000, y -> y);
      case "blocks/list":
      case "mutes/users/list":
        return cursored("users", new ArrayList<>(p.startsWith("b") ? me.blocks : me.mutes), r, 20,
            y -> s.user(s.users.get(y), v, true));
      case "blocks/create":
      case "blocks/destroy":
      case "mutes/users/create":
      case "mutes/users/destroy":
        u = target(s, r, "user_id", "screen_name", null);
        if (p.equals("blocks/create")) s.block(v, u.id);
        else (p.startsWith("b") ? me.blocks : me.mutes).remove(u.id);
        if (p.equals("mutes/users/create")) s.mute(v, u.id);
        return s.user(u, v, false);
      case "account/settings":
        if (r.p.containsKey("trend_location_woeid")) me.trendWoeid = (int) num(r, "trend_location_woeid", 1);
        // Apart from protected, screen_name and trend_location, every setting here is a fixed
        // value: UTC time zone, English language, sleep time off, and so on. The Twitter API
        // returns the account's own stored settings instead.
        return o("time_zone", o("name", "UTC", "utc_offset", 0, "tzinfo_name", "Etc/UTC"),
            "protected", me.isProtected, "screen_name", me.screenName, "always_use_https", true,
            "use_cookie_personalization", false, "sleep_time", o("enabled", false, "end_time", null, "start_time", null),
            "geo_enabled", false, "language", "en", "discoverable_by_email", true, "discoverable_by_mobile_phone", false,
            "display_sensitive_media", false, "allow_contributor_request", "all",
            "trend_location", s.place(me.trendWoeid) == null ? Collections.emptyList()
                : Collections.singletonList(State.place(s.place(me.trendWoeid))));
      case "account/update_profile":
        if (!empty(r.p.get("name"))) me.name = r.p.get("name");
        if (r.p.containsKey("url")) me.url = empty(r.p.get("url")) ? null : r.p.get("url");
        if (r.p.containsKey("location")) me.location = r.p.get("location");
        if (r.p.containsKey("description")) me.description = r.p.get("description");
        return s.user(me, v, true);
      case "account/update_profile_image":
        me.avatar = file(r, "image");
        me.avatarVer++;
        return s.user(me, v, true);
      case "account/update_profile_banner":
      case "account/remove_profile_banner":
        me.banner = p.contains("remove") ? null : file(r, "banner");
        me.bannerVer++;
        return o();
      case "trends/place":
        Object[] pl = s.place((int) num(r, "id", 1));
        if (pl == null) throw new Err(404, 34, "Sorry, that page does not exist.");
        List<Object> tr = new ArrayList<>();
        for (String name : s.trends(pl)) {
          String enc = enc(name);
          // promoted_content and tweet_volume are always null, unlike the Twitter API, which gives
          // a tweet count for a trend when it has one. The url points at this server's base plus
          // web/search.
          tr.add(o("name", name, "url", s.base + "web/search?q=" + enc, "promoted_content", null, "query", enc,
              "tweet_volume", null));
        }
        long now = State.now();
        return Collections.singletonList(o("trends", tr, "as_of", Json.fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", now),
            "created_at", Json.fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", now),
            "locations", Collections.singletonList(o("name", pl[1], "woeid", pl[0]))));
      case "trends/available":
      case "trends/closest":
        List<Object> places = new ArrayList<>();
        Object[] best = null;
        double lat = Double.parseDouble(r.p.containsKey("lat") ? r.p.get("lat") : "0");
        double lon = Double.parseDouble(r.p.containsKey("long") ? r.p.get("long") : "0");
        for (Object[] place : s.places.values()) {
          places.add(State.place(place));
          // The first place always becomes best. After that, only places whose type code at index
          // 4 is 7 can replace it, when their squared degree distance from lat/long is smaller.
          if (best == null || (Integer) place[4] == 7 && dist(place, lat, lon) < dist(best, lat, lon)) best = place;
        }
        if (best == null || p.endsWith("available")) return places;
        return Collections.singletonList(State.place(best));
      case "application/rate_limit_status":
        Map<String, Object> res = o();
        String fam = r.p.get("resources");
        for (String[] g : LIMITS) {
          if (fam != null && !("," + fam + ",").contains("," + g[0] + ",")) continue;
          Map<String, Object> paths = o();
          for (int i = 1; i < g.length; i++) {
            // Every endpoint gets the same State.RATE_LIMIT, and its reset is always 900 seconds
            // after the moment of the call, so the window never runs out. The Twitter API differs
            // on both: its limits vary by endpoint, and its reset is a fixed epoch second for the
            // current window.
            paths.put(g[i], o("limit", State.RATE_LIMIT, "remaining", s.rateRemaining.getOrDefault(g[i], State.RATE_LIMIT),
                "reset", State.now() / 1000 + 900));
          }
          res.put(g[0], paths);
        }
        return o("rate_limit_context", o("access_token", me.token), "resources", res);
      case "media/upload":
        byte[] b = r.files.containsKey("media") ? r.files.get("media")
            : r.p.containsKey("media_data") ? Base64.getMimeDecoder().decode(r.p.get("media_data")) : null;
        if (b == null) throw new Err(400, 38, "media parameter is missing.");
        State.Media md = s.media.get(s.addMedia(b));
        return o("media_id", md.id, "media_id_string", "" + md.id, "size", b.length, "expires_after_secs", 86400,
            "image", o("image_type", md.type, "w", md.w, "h", md.h));
      default:
        throw new Err(404, 34, "Sorry, that page does not exist.");
    }
  }

  private static Object update(State s, Req r, User me) {
    String text = r.p.containsKey("status") ? r.p.get("status") : "";
    long[] mediaIds = longs(r.p.get("media_ids"));
    if (text.trim().isEmpty() && mediaIds.length == 0) throw new Err(403, 170, "Missing required parameter: status.");
    // The length is counted in code points. Each match of State.URL is then counted as 23, so a
    // 30-character link adds 23 rather than 30 toward the 140 limit.
    int len = text.codePointCount(0, text.length());
    Matcher m = State.URL.matcher(text);
    while (m.find()) len += 23 - m.group().codePointCount(0, m.group().length());
    if (len > 140) throw new Err(403, 186, "Status is over 140 characters.");
    for (long id : mediaIds) if (!s.media.containsKey(id)) throw new Err(400, 324, "The validation of media ids failed.");
    Tweet t = new Tweet(s.nextId(), me.id, text);
    t.mediaIds = mediaIds;
    Tweet to = s.tweets.get(num(r, "in_reply_to_status_id", 0));
    if (to != null) {
      t.inReplyToStatusId = to.id;
      t.inReplyToUserId = to.userId;
      t.inReplyToScreenName = s.users.get(to.userId).screenName;
    }
    if (r.p.containsKey("lat") && r.p.containsKey("long")) {
      t.lat = Double.valueOf(r.p.get("lat"));
      t.lon = Double.valueOf(r.p.get("long"));
    }
    s.lastStatus = s.add(t);
    return s.status(t, me.id);
  }

  private static Object search(State s, Req r, User me) {
    String q = r.p.containsKey("q") ? r.p.get("q") : "";
    List<Tweet> all = new ArrayList<>();
    for (Tweet t : s.newestFirst()) if (!me.blocks.contains(t.userId) && matches(s, t, q)) all.add(t);
    List<Tweet> res = page(all, r, 15, 100);
    Tweet last = res.isEmpty() ? null : res.get(res.size() - 1);
    boolean more = last != null && all.indexOf(last) < all.size() - 1;
    long maxId = res.isEmpty() ? num(r, "since_id", 0) : res.get(0).id;
    // completed_in is always 0.001 here, while the Twitter API reports the time the search really
    // took.
    return o("statuses", s.statuses(res, me.id), "search_metadata", o("completed_in", 0.001, "max_id", maxId,
        "max_id_str", "" + maxId, "next_results", more ? "?max_id=" + (last.id - 1) + "&q=" + enc(q) + "&count="
            + num(r, "count", 15) + "&include_entities=1" : null,
        "query", enc(q), "refresh_url", "?since_id=" + maxId + "&q=" + enc(q) + "&include_entities=1",
        "count", num(r, "count", 15), "since_id", num(r, "since_id", 0), "since_id_str", "" + num(r, "since_id", 0)));
  }

  /** Search terms: words and "phrases" (in the text, any case), from:, to:, filter:, exclude:, -negation, OR. */
  static boolean matches(State s, Tweet t, String q) {
    for (String alt : q.split("\\s+OR\\s+")) {
      boolean ok = true;
      Matcher m = TERM.matcher(alt);
      while (ok && m.find()) {
        // Quotes are stripped, so "a b" is checked as the one phrase a b in the lower-cased text.
        String op = m.group(2) == null ? "" : m.group(2), w = m.group(3).replace("\"", "").toLowerCase();
        String text = t.text.toLowerCase();
        boolean hit;
        if (op.equals("from")) hit = s.users.get(t.userId).screenName.equalsIgnoreCase(w);
        else if (op.equals("to")) hit = w.equalsIgnoreCase(t.inReplyToScreenName) || text.startsWith("@" + w);
        else if (op.equals("filter") || op.equals("exclude")) {
          // A filter: or exclude: name other than media, links, retweets or replies makes hit true
          // for every tweet, and exclude: then turns that into false for every tweet.
          hit = w.equals("media") ? t.mediaIds.length > 0 : w.equals("links") ? State.URL.matcher(t.text).find()
              : w.equals("retweets") ? t.retweetOf != 0 : !w.equals("replies") || t.inReplyToStatusId != 0;
          if (op.equals("exclude")) hit = !hit;
        } else hit = !op.isEmpty() || text.contains(w);
        ok = hit != !m.group(1).isEmpty();
      }
      // An OR alternative that is empty or only spaces never matches, so an empty q finds no
      // tweets.
      if (ok && !alt.trim().isEmpty()) return true;
    }
    return false;
  }

  private static List<Tweet> page(List<Tweet> newestFirst, Req r, int def, int max) {
    long since = num(r, "since_id", 0), maxId = num(r, "max_id", Long.MAX_VALUE);
    int n = (int) Math.min(num(r, "count", num(r, "rpp", def)), max);
    List<Tweet> out = new ArrayList<>();
    for (Tweet t : newestFirst) if (t.id > since && t.id <= maxId && out.size() < n) out.add(t);
    return out;
  }

  private static <T> Map<String, Object> cursored(String key, List<T> all, Req r, int def, Function<T, Object> f) {
    long c = num(r, "cursor", -1);
    int n = (int) Math.max(1, num(r, "count", def));
    // Cursors here are plain offsets into the list. For example, with 50 items and count 20,
    // cursor -1 gives items 0–19 and next 20. Cursor 20 gives items 20–39, next 40 and previous
    // -20. A negative cursor -c starts the page at c - n, so -20 goes back to 0. The Twitter API's
    // cursors are opaque values that clients only echo back.
    int from = c >= 0 ? (int) Math.min(c, all.size()) : c == -1 ? 0 : (int) Math.max(0, -c - n);
    int to = Math.min(all.size(), from + n);
    List<Object> items = new ArrayList<>();
    for (T x : all.subList(from, to)) items.add(f.apply(x));
    long next = to < all.size() ? to : 0, prev = from == 0 ? 0 : -from;
    return o(key, items, "next_cursor", next, "next_cursor_str", "" + next, "previous_cursor", prev,
        "previous_cursor_str", "" + prev);
  }

  private static Object relationship(User a, User b) {
    // following_received, following_requested, notifications_enabled and all_replies are always
    // false. can_dm comes only from whether b follows a. In the Twitter API these reflect the
    // account's real state and settings.
    return o("relationship", o("source", o("id", a.id, "id_str", "" + a.id, "screen_name", a.screenName,
        "following", a.friends.contains(b.id), "followed_by", b.friends.contains(a.id), "following_received", false,
        "following_requested", false, "notifications_enabled", false, "can_dm", b.friends.contains(a.id),
        "blocking", a.blocks.contains(b.id), "blocked_by", b.blocks.contains(a.id), "muting", a.mutes.contains(b.id),
        "want_retweets", !a.noRetweets.contains(b.id), "all_replies", false, "marked_spam", b.spam),
        "target", o("id", b.id, "id_str", "" + b.id, "screen_name", b.screenName, "following", b.friends.contains(a.id),
            "followed_by", a.friends.contains(b.id), "following_received", false, "following_requested", false)));
  }

  /** Lists of u that viewer may see: 0 owned, 1 subscribed, 2 where u is a member. */
  private static List<UserList> lists(State s, User u, long viewer, int kind) {
    List<UserList> r = new ArrayList<>();
    for (UserList l : s.lists.values()) {
      boolean in = kind == 0 ? l.ownerId == u.id : (kind == 1 ? l.subscribers : l.members).contains(u.id);
      if (in && (l.isPublic || l.ownerId == viewer)) r.add(l);
    }
    return r;
  }

  private static List<Object> listsJson(State s, List<UserList> ls, long v) {
    List<Object> r = new ArrayList<>();
    for (UserList l : ls) r.add(s.list(l, v));
    return r;
  }

  private static UserList list(State s, Req r, long viewer) {
    UserList l = s.lists.get(num(r, "list_id", 0));
    if (l == null && r.p.containsKey("slug")) {
      User o = target(s, r, "owner_id", "owner_screen_name", null);
      for (UserList x : s.lists.values()) if (x.ownerId == o.id && x.slug.equals(r.p.get("slug"))) l = x;
    }
    if (l == null || !(l.isPublic || l.ownerId == viewer)) throw new Err(404, 34, "Sorry, that page does not exist.");
    return l;
  }

  private static UserList own(UserList l, long viewer) {
    if (l.ownerId != viewer) throw new Err(403, 220, "Your credentials do not allow access to this resource.");
    return l;
  }

  private static DirectMessage dm(State s, Req r, long v) {
    DirectMessage d = s.dms.get(num(r, "id", 0));
    if (d == null || (d.senderId != v && d.recipientId != v) || d.hiddenFor.contains(v)) {
      throw new Err(404, 34, "Sorry, that page does not exist.");
    }
    return d;
  }

  private static Tweet tweet(State s, Req r) {
    Tweet t = s.tweets.get(num(r, "id", 0));
    if (t == null) throw new Err(404, 144, "No status found with that ID.");
    return t;
  }

  /** The user named by idKey or nameKey; def when neither is given (404 when def is null). */
  private static User target(State s, Req r, String idKey, String nameKey, User def) {
    User u = null;
    if (r.p.containsKey(idKey)) u = s.users.get(num(r, idKey, 0));
    else if (r.p.containsKey(nameKey)) u = s.user(r.p.get(nameKey).replaceFirst("^@", ""));
    else if (def != null) return def;
    if (u == null) throw new Err(404, 50, "User not found.");
    return u;
  }

  /** Users named by user_id and screen_name comma lists; unknown ones and 0s are skipped. */
  private static List<User> targets(State s, Req r) {
    Set<User> found = new LinkedHashSet<>();
    for (long id : longs(r.p.get("user_id"))) if (s.users.containsKey(id)) found.add(s.users.get(id));
    if (r.p.containsKey("screen_name")) {
      for (String n : r.p.get("screen_name").split(",")) if (s.user(n.trim()) != null) found.add(s.user(n.trim()));
    }
    return new ArrayList<>(found);
  }

  private static byte[] file(Req r, String name) {
    if (r.files.containsKey(name)) return r.files.get(name);
    if (r.p.containsKey(name)) return Base64.getMimeDecoder().decode(r.p.get(name));
    throw new Err(400, 38, name + " parameter is missing.");
  }

  static long num(Req r, String k, long def) {
    try {
      return r.p.containsKey(k) ? Long.parseLong(r.p.get(k).trim()) : def;
    } catch (NumberFormatException e) {
      throw new Err(400, 44, k + " parameter is invalid.");
    }
  }

  private static long[] longs(String csv) {
    if (empty(csv)) return new long[0];
    String[] parts = csv.split(",");
    long[] r = new long[parts.length];
    for (int i = 0; i < parts.length; i++) r[i] = Long.parseLong(parts[i].trim());
    return r;
  }

  private static double dist(Object[] p, double lat, double lon) {
    double a = (Double) p[7] - lat, b = (Double) p[8] - lon;
    return a * a + b * b;
  }

  static boolean empty(String s) {
    return s == null || s.isEmpty();
  }

  static String enc(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}

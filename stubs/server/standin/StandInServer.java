// Stand-in for the Twitter API and the other services the app calls: one small HTTP server on
// 127.0.0.1 and a free port serving the Twitter REST API v1.1, OAuth 1.0a, media upload, the user
// stream, the last-read marker (TweetMarker-like), long tweets (TwitLonger-like), GIF search
// (Giphy-like), Vine posts, the favoriters popup of twitter.com, the reader (Readability-like) and
// images.
package standin;

import static standin.Json.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.State.Tweet;
import standin.State.User;

/**
 * Serves every request through one JDK HttpServer context. Each request is parsed into a Req:
 * query, form and multipart fields, plus the OAuth header fields. The caller is looked up by
 * oauth_token and the hit is recorded. The request is then routed by path prefix while the State
 * lock is held, and the answer is written as JSON with rate-limit headers, or as an errors array
 * built from Err. Paths ending in user.json are held open instead and fed from a queue for that
 * connection. Unlike Twitter, no OAuth signature, nonce or timestamp is checked anywhere: an
 * oauth_token that matches a user is enough to act as that user.
 */
public final class StandInServer {
  /** Milliseconds between keep-alive blank lines on a user stream. */
  public static volatile long keepAliveMillis = 3000;

  private final HttpServer http;
  private final ExecutorService pool;
  private final State state;

  /** A request: query, form and multipart text fields in p, multipart files in files. */
  static final class Req {
    String method, path, body = "";
    final Map<String, String> p = new LinkedHashMap<>(), oauth = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    User caller;
  }

  /** An error answer: HTTP status and a Twitter error code. */
  static final class Err extends RuntimeException {
    final int status, code;

    Err(int status, int code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  private StandInServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin-http");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    state = new State(baseUrl());
    http.createContext("/", this::serve);
  }

  public static StandInServer start() {
    try {
      StandInServer s = new StandInServer();
      s.http.start();
      return s;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** "http://127.0.0.1:PORT/". */
  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public State state() {
    return state;
  }

  public void stop() {
    state.dropStreams();
    http.stop(0);
    pool.shutdownNow();
  }

  /** Points twitter4j and the app's own clients at this server. */
  public void applySystemProperties() {
    String b = baseUrl();
    System.setProperty("twitter4j.restBaseURL", b + "1.1/");
    System.setProperty("twitter4j.uploadBaseURL", b + "upload/1.1/");
    System.setProperty("twitter4j.streamBaseURL", b + "stream/1.1/");
    System.setProperty("twitter4j.userStreamBaseURL", b + "userstream/1.1/");
    System.setProperty("twitter4j.oauth.requestTokenURL", b + "oauth/request_token");
    System.setProperty("twitter4j.oauth.authorizationURL", b + "oauth/authorize");
    System.setProperty("twitter4j.oauth.accessTokenURL", b + "oauth/access_token");
    System.setProperty("twitter4j.oauth.authenticationURL", b + "oauth/authenticate");
    System.setProperty("fenix.tweetmarkerBaseURL", b + "tweetmarker/v2/");
    System.setProperty("fenix.twitlongerBaseURL", b + "twitlonger/2/");
    System.setProperty("fenix.giphyBaseURL", b + "giphy/v1/");
    System.setProperty("fenix.twitterWebBaseURL", b + "web/");
    System.setProperty("fenix.readabilityBaseURL", b + "readability/api/content/v1/");
    System.setProperty("fenix.vineBaseURL", b + "vine/");
  }

  // ---- plumbing ----

  private void serve(HttpExchange ex) throws IOException {
    try {
      Req r = parse(ex);
      String path = r.path;
      if (!path.startsWith("/img/")) {
        synchronized (state) {
          state.hits.add(new State.Hit(r.method, path, new LinkedHashMap<>(r.p), r.body, r.caller == null ? 0 : r.caller.id));
        }
      }
      if (path.endsWith("/user.json")) {
        stream(ex, r);
        return;
      }
      Object body;
      int remaining;
      synchronized (state) {
        body = route(ex, r, path);
        remaining = state.rateRemaining.getOrDefault("/" + r.path.replaceFirst("/\\d+$", "/:id"), State.RATE_LIMIT);
      }
      if (body instanceof byte[]) return;
      // Every path reports the same limit of 15. Twitter's limits differ by endpoint: many are 15
      // per window, others 180 or more.
      ex.getResponseHeaders().set("X-Rate-Limit-Limit", "" + State.RATE_LIMIT);
      ex.getResponseHeaders().set("X-Rate-Limit-Remaining", "" + remaining);
      // The reset time is always 15 minutes after the current call, so it moves forward on each
      // request. Twitter reports the fixed end of the current window instead.
      ex.getResponseHeaders().set("X-Rate-Limit-Reset", "" + (State.now() / 1000 + 900));
      send(ex, 200, "application/json;charset=utf-8", Json.str(body));
    } catch (Err e) {
      send(ex, e.status, "application/json;charset=utf-8",
          Json.str(o("errors", java.util.Collections.singletonList(o("code", e.code, "message", e.getMessage())))));
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "application/json;charset=utf-8",
          Json.str(o("errors", java.util.Collections.singletonList(o("code", 131, "message", "Internal error: " + e)))));
    } finally {
      ex.close();
    }
  }

  /** The answer: a JSON value, or a byte[] when the response has been sent here. */
  private Object route(HttpExchange ex, Req r, String path) throws IOException {
    if (path.startsWith("/1.1/")) return Rest.handle(state, sub(r, "/1.1/"));
    if (path.startsWith("/upload/1.1/")) return Rest.handle(state, sub(r, "/upload/1.1/"));
    if (path.startsWith("/oauth/")) return oauth(ex, r, path.substring(7));
    if (path.startsWith("/img/")) return image(ex, path.substring(5));
    if (path.startsWith("/tweetmarker/v2/lastread")) return tweetMarker(r);
    if (path.startsWith("/twitlonger/2/posts")) return twitLonger(r, path);
    if (path.startsWith("/tl/")) {
      String text = state.longPosts.get(path.substring(4));
      if (text == null) throw new Err(404, 34, "Sorry, that page does not exist.");
      return page(ex, 200, "TwitLonger", "<p>" + html(text) + "</p>");
    }
    if (path.startsWith("/giphy/v1/gifs/")) return giphy(r, path.substring(15));
    if (path.startsWith("/web/i/activity/favorited_popup")) return favoriters(r);
    if (path.startsWith("/web/")) {
      Matcher m = Pattern.compile("/web/\\w+/status(?:es)?/(\\d+).*").matcher(path);
      Tweet t = m.matches() ? state.tweets.get(Long.parseLong(m.group(1))) : null;
      if (t == null) throw new Err(404, 34, "Sorry, that page does not exist.");
      return page(ex, 200, "Twitter", "<p>" + html(t.text) + "</p>");
    }
    if (path.startsWith("/readability/api/content/v1/parser")) return reader(r);
    if (path.startsWith("/vine/timelines/posts/s/")) return vine(path.substring(24));
    throw new Err(404, 34, "Sorry, that page does not exist.");
  }

  private static Req sub(Req r, String prefix) {
    r.path = r.path.substring(prefix.length()).replaceFirst("\\.json$", "");
    return r;
  }

  private Req parse(HttpExchange ex) throws IOException {
    Req r = new Req();
    r.method = ex.getRequestMethod();
    URI uri = ex.getRequestURI();
    r.path = uri.getPath();
    form(r.p, uri.getRawQuery());
    byte[] body = readAll(ex.getRequestBody());
    String ct = ex.getRequestHeaders().getFirst("Content-Type");
    if (ct != null && ct.startsWith("multipart/form-data")) {
      multipart(r, body, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
    } else {
      r.body = new String(body, StandardCharsets.UTF_8);
      if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) form(r.p, r.body);
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null) auth = ex.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization");
    if (auth != null && auth.startsWith("OAuth ")) {
      Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
      while (m.find()) r.oauth.put(m.group(1), dec(m.group(2)));
    }
    String token = r.oauth.containsKey("oauth_token") ? r.oauth.get("oauth_token") : r.p.get("oauth_token");
    synchronized (state) {
      r.caller = state.byToken(token);
    }
    return r;
  }

  private static void multipart(Req r, byte[] body, String boundary) {
    String all = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : all.split("--" + Pattern.quote(boundary))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) continue;
      String head = part.substring(0, split), data = part.substring(split + 4);
      if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
      if (!name.find()) continue;
      byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
      if (head.contains("filename=")) r.files.put(name.group(1), bytes);
      else r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
    }
  }

  private static void form(Map<String, String> into, String s) {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
      else if (!kv.isEmpty()) into.put(dec(kv), "");
    }
  }

  private static String dec(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return s;
    }
  }

  static String html(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static byte[] send(HttpExchange ex, int status, String type, String body) throws IOException {
    return send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) ex.getResponseBody().write(body);
    return body;
  }

  private static byte[] page(HttpExchange ex, int status, String title, String body) throws IOException {
    return send(ex, status, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
        + title + "</title></head><body>" + body + "</body></html>");
  }

  // ---- OAuth 1.0a ----

  private Object oauth(HttpExchange ex, Req r, String what) throws IOException {
    if (what.equals("request_token")) {
      String key = r.oauth.get("oauth_consumer_key");
      // Only a non-empty consumer key is required. Unlike Twitter, the consumer secret and the
      // request signature are never checked, so any key value is accepted.
      if (key == null || key.isEmpty()) throw new Err(401, 32, "Could not authenticate you.");
      State.RequestToken rt = new State.RequestToken();
      long n = state.nextId();
      rt.token = "request" + n;
      rt.secret = "requestsecret" + n;
      rt.callback = r.oauth.containsKey("oauth_callback") ? r.oauth.get("oauth_callback") : r.p.get("oauth_callback");
      state.requestTokens.put(rt.token, rt);
      state.lastRequestToken = rt.token;
      state.lastConsumerKey = key;
      return send(ex, 200, "text/html;charset=utf-8",
          "oauth_token=" + rt.token + "&oauth_token_secret=" + rt.secret + "&oauth_callback_confirmed=true");
    }
    if (what.equals("access_token")) {
      String key = r.oauth.get("oauth_consumer_key");
      if (key == null || key.isEmpty()) throw new Err(401, 32, "Could not authenticate you.");
      State.RequestToken rt = state.requestTokens.get(r.oauth.get("oauth_token"));
      String verifier = r.oauth.containsKey("oauth_verifier") ? r.oauth.get("oauth_verifier") : r.p.get("oauth_verifier");
      // The verifier must equal the one stored by State.authorize for this request token. Unlike
      // Twitter, the token secret and the signature are not checked.
      if (rt == null || rt.verifier == null || !rt.verifier.equals(verifier)) {
        throw new Err(401, 32, "Could not authenticate you.");
      }
      state.requestTokens.remove(rt.token);
      User u = state.users.get(rt.userId);
      return send(ex, 200, "text/html;charset=utf-8", "oauth_token=" + u.token + "&oauth_token_secret="
          + u.tokenSecret + "&user_id=" + u.id + "&screen_name=" + Rest.enc(u.screenName));
    }
    if (!what.equals("authenticate") && !what.equals("authorize")) throw new Err(404, 34, "Sorry, that page does not exist.");
    String token = r.p.get("oauth_token");
    State.RequestToken rt = state.requestTokens.get(token);
    if (rt == null) return page(ex, 401, "Sign in", "<p>This request token is not valid.</p>");
    String error = "";
    if (r.method.equals("POST")) {
      // Any screen name that State knows signs in, with or without a leading @, and the password
      // field is ignored. Twitter checks the account's credentials.
      User u = state.user(String.valueOf(r.p.get("screen_name")).replaceFirst("^@", ""));
      if (u != null) {
        String v = state.authorize(token, u.id);
        if (rt.callback == null || rt.callback.equals("oob")) {
          return page(ex, 200, "Sign in", "<p>PIN: <code id=\"oauth_pin\">" + v + "</code></p>");
        }
        String to = rt.callback + (rt.callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + v;
        ex.getResponseHeaders().set("Location", to);
        return page(ex, 302, "Sign in", "<a href=\"" + html(to) + "\">Continue</a>");
      }
      error = "<p class=\"error\">Unknown user.</p>";
    }
    String cancel = rt.callback == null ? "" : "<a href=\"" + html(rt.callback + (rt.callback.contains("?") ? "&" : "?")
        + "denied=" + token) + "\">Cancel</a>";
    return page(ex, 200, "Sign in", error + "<form method=\"post\" action=\"/oauth/" + what + "\">"
        + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + html(token) + "\">"
        + "<input id=\"username_or_email\" name=\"screen_name\" placeholder=\"Username\">"
        + "<input id=\"password\" type=\"password\" name=\"password\" placeholder=\"Password\">"
        + "<input id=\"allow\" type=\"submit\" value=\"Sign in\"></form>" + cancel);
  }

  // ---- user stream ----

  private void stream(HttpExchange ex, Req r) throws IOException {
    if (r.caller == null) {
      send(ex, 401, "text/html", "<html><body>Unauthorized</body></html>");
      ex.close();
      return;
    }
    State.Conn c = state.connect(r.caller.id);
    try {
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(200, 0);
      OutputStream out = ex.getResponseBody();
      while (true) {
        String line = c.q.poll(keepAliveMillis, TimeUnit.MILLISECONDS);
        if (line == State.CLOSE) break;
        out.write(((line == null ? "" : line) + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
      }
    } catch (IOException | InterruptedException e) {
      // the client went away, or the server stops
    } finally {
      state.conns.remove(c);
      ex.close();
    }
  }

  // ---- other services ----

  private Object tweetMarker(Req r) {
    String name = r.p.get("username");
    if (name == null && r.caller != null) name = r.caller.screenName;
    if (name == null) throw new Err(401, 32, "Could not authenticate you.");
    Map<String, Object> out = o();
    if (r.method.equals("POST")) {
      Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{[^}]*\"id\"\\s*:\\s*\"?(\\d+)").matcher(r.body);
      while (m.find()) out.put(m.group(1), marker(state.setMarker(name, m.group(1), Long.parseLong(m.group(2)))));
      if (r.p.containsKey("collection") && r.p.containsKey("id")) {
        out.put(r.p.get("collection"), marker(state.setMarker(name, r.p.get("collection"), Rest.num(r, "id", 0))));
      }
      return out;
    }
    String coll = r.p.containsKey("collection") ? r.p.get("collection") : "timeline";
    for (String k : coll.split(",")) {
      if (state.marker(name, k) != null) out.put(k, marker(state.marker(name, k)));
    }
    if (out.isEmpty()) throw new Err(404, 34, "No marker.");
    return out;
  }

  private static Map<String, Object> marker(State.Marker m) {
    return o("id", m.id, "id_str", "" + m.id, "version", m.version, "updated_at", Json.date(m.updatedAt),
        "marked_at", Json.date(m.updatedAt));
  }

  private Object twitLonger(Req r, String path) {
    if (path.matches("/twitlonger/2/posts/\\w+")) {
      String id = path.substring(path.lastIndexOf('/') + 1), text = state.longPosts.get(id);
      if (text == null) throw new Err(404, 34, "Post not found.");
      return o("id", id, "content", text, "long_url", state.base + "tl/" + id);
    }
    String content = r.p.get("content");
    if (r.caller == null && r.p.get("username") == null) throw new Err(401, 32, "Could not authenticate you.");
    if (content == null || content.isEmpty()) throw new Err(400, 170, "Missing required parameter: content.");
    String id = Long.toString(state.nextId(), 36), link = state.base + "tl/" + id;
    state.longPosts.put(id, content);
    int keep = 140 - 23 - 2;
    String head = content.length() > keep ? content.substring(0, keep) : content;
    return o("id", id, "content", content, "tweet_content", head + "\u2026 " + link, "short_url", link,
        "long_url", link, "reply_to_id", r.p.get("reply_to_id"), "reply_to_screen_name", r.p.get("reply_to_screen_name"),
        "twitter_status_id", null);
  }

  private Object giphy(Req r, String what) {
    String[] words = (what.startsWith("search") && r.p.get("q") != null ? r.p.get("q") : "").toLowerCase().split("\\W+");
    List<Object> data = new ArrayList<>();
    for (Map.Entry<Long, String> g : state.gifs.entrySet()) {
      boolean hit = what.startsWith("trending");
      for (String w : words) hit |= !w.isEmpty() && (" " + g.getValue() + " ").contains(" " + w);
      if (!hit) continue;
      State.Media md = state.media.get(g.getKey());
      Map<String, Object> img = o("url", state.base + "img/media/" + md.id + ".gif", "width", "" + md.w, "height", "" + md.h);
      data.add(o("type", "gif", "id", "" + md.id, "slug", g.getValue().replace(' ', '-'), "rating", "g",
          "images", o("original", img, "downsized", img, "fixed_width_still", img)));
    }
    int off = (int) Math.min(data.size(), Rest.num(r, "offset", 0));
    List<Object> out = data.subList(off, (int) Math.min(data.size(), off + Rest.num(r, "limit", 25)));
    return o("data", out, "pagination", o("total_count", data.size(), "count", out.size(), "offset", off),
        "meta", o("status", 200, "msg", "OK", "response_id", "standin"));
  }

  private Object favoriters(Req r) {
    long id = Rest.num(r, "id", 0);
    StringBuilder b = new StringBuilder("<ol class=\"activity-popup-users\">");
    int n = 0;
    for (User u : state.users.values()) {
      if (!u.favorites.contains(id)) continue;
      n++;
      b.append("<li class=\"js-stream-item stream-item\" data-item-type=\"user\">")
          .append("<div class=\"account js-actionable-user\" data-user-id=\"").append(u.id)
          .append("\" data-screen-name=\"").append(html(u.screenName)).append("\" data-name=\"").append(html(u.name))
          .append("\"><img class=\"avatar\" src=\"").append(state.avatarUrl(u)).append("\"><strong class=\"fullname\">")
          .append(html(u.name)).append("</strong></div></li>");
    }
    return o("htmlTitle", "Favorited " + n + (n == 1 ? " time" : " times"), "htmlUsers", b.append("</ol>").toString());
  }

  private Object reader(Req r) {
    String url = r.p.get("url");
    if (url == null || url.isEmpty()) throw new Err(400, 0, "Missing url.");
    String[] a = state.articles.get(url);
    Matcher m = Pattern.compile(".*/tl/(\\w+)").matcher(url);
    if (a == null && m.matches() && state.longPosts.containsKey(m.group(1))) {
      a = new String[] {"TwitLonger", "<div><p>" + html(state.longPosts.get(m.group(1))) + "</p></div>"};
    }
    if (a == null) throw new Err(404, 0, "Nothing to read at " + url);
    String host = url.replaceFirst("^\\w+://([^/]*).*", "$1");
    String plain = a[1].replaceAll("<[^>]*>", " ").trim();
    return o("title", a[0], "content", a[1], "url", url, "domain", host, "author", null,
        "excerpt", plain.length() > 140 ? plain.substring(0, 140) : plain, "lead_image_url", null,
        "word_count", plain.isEmpty() ? 0 : plain.split("\\s+").length, "date_published", null, "direction", "ltr",
        "total_pages", 1, "rendered_pages", 1, "next_page_id", null, "short_url", url, "dek", null);
  }

  /** The first record of a Vine post: its thumbnail and video, media that this state holds. */
  private Object vine(String shortcode) {
    long[] v = state.vines.get(shortcode);
    if (v == null) throw new Err(404, 900, "Record not found.");
    return o("code", "", "success", true, "error", "", "data", o("count", 1, "records", java.util.Collections.singletonList(
        o("shortId", shortcode, "thumbnailUrl", state.base + "img/media/" + v[0] + "." + state.media.get(v[0]).type.replaceFirst(".*/", ""),
            "videoUrl", state.base + "img/media/" + v[1] + ".mp4"))));
  }

  /** Images: profile/ID-VER[_size].png, banner/ID/VER[/variant], media/ID.ext, dm/ID.ext, else any. */
  private Object image(HttpExchange ex, String path) throws IOException {
    path = path.replaceFirst(":\\w+$", "");
    byte[] b = null;
    String[] s = path.split("/");
    if (s[0].equals("profile") && s.length > 1) {
      Matcher m = Pattern.compile("(\\d+)-\\d+(?:_(\\w+))?\\.\\w+").matcher(s[1]);
      User u = m.matches() ? state.users.get(Long.parseLong(m.group(1))) : null;
      if (u != null) {
        int size = m.group(2) == null ? 256 : m.group(2).equals("bigger") ? 73 : m.group(2).equals("mini") ? 24 : 48;
        b = u.avatar != null ? u.avatar : cached("profile" + u.id + "/" + size, "png", size, size, u.id);
      }
    } else if (s[0].equals("banner") && s.length > 1 && state.users.containsKey(Long.parseLong(s[1]))) {
      User u = state.users.get(Long.parseLong(s[1]));
      b = u.banner != null ? u.banner : cached("banner" + u.id, "png", 640, 320, u.id + 7);
    } else if ((s[0].equals("media") || s[0].equals("dm")) && s.length > 1) {
      State.Media md = state.media.get(Long.parseLong(s[1].replaceFirst("\\..*", "")));
      if (md != null) b = md.data;
    }
    if (b == null && path.matches(".*\\.(png|jpg|jpeg|gif)$") && !s[0].equals("media") && !s[0].equals("dm")) {
      String ext = path.replaceFirst(".*\\.", "");
      b = cached(path, ext.startsWith("j") ? "jpg" : ext, 120, 90, path.hashCode());
    }
    if (b == null) throw new Err(404, 34, "Sorry, that page does not exist.");
    return send(ex, 200, Images.type(b), b);
  }

  private byte[] cached(String key, String format, int w, int h, long seed) {
    byte[] b = state.images.get(key);
    if (b == null) state.images.put(key, b = Images.make(format, w, h, seed));
    return b;
  }
}

package it.tallarel.android.fenix.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The REST API has no favoriters call: the ids are scraped from the web site's favorited popup
 * (data-user-id attributes of its "htmlUsers" markup).
 */
public class FavoriterUtils {

  private static final String TAG = Lumber.makeLogTag(FavoriterUtils.class);
  /**
   * The optional backslash matches plain quotes and also quotes still escaped as in JSON source.
   */
  private static final Pattern USER_ID = Pattern.compile("data-user-id=\\\\?\"(\\d+)");

  /** Never null: an empty array when the page cannot be read. */
  public static long[] getFavoritersIds(long tweetId) {
    // A LinkedHashSet drops repeated ids and keeps the order of the page.
    Set<Long> ids = new LinkedHashSet<>();
    String body = Util.readUrl(System.getProperty("fenix.twitterWebBaseURL", "https://twitter.com/")
        + "i/activity/favorited_popup?id=" + tweetId);
    if (body != null) {
      try {
        // A missing htmlUsers field gives no ids. Invalid JSON or an id beyond long range lands in
        // the catch, which keeps the ids matched so far.
        Matcher m = USER_ID.matcher(new JSONObject(body).optString("htmlUsers", ""));
        while (m.find()) ids.add(Long.parseLong(m.group(1)));
      } catch (Exception e) {
        Lumber.LOGW(TAG, "Cannot parse favoriters of " + tweetId, e);
      }
    }
    // Copied into a primitive array so callers get long[] rather than boxed values.
    long[] result = new long[ids.size()];
    int i = 0;
    for (long id : ids) result[i++] = id;
    return result;
  }
}

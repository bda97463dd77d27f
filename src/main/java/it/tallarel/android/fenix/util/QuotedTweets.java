/*
 * Looks up quoted tweets in the DataStore cache, and queues a network job for any that are not
 * cached. displayTweet fills the view at once on a hit; on a miss, it hands the view and handler
 * to LoadQuotedTweetJob. loadTweet only prefetches a missing tweet and touches no view.
 */
package it.tallarel.android.fenix.util;

import android.os.Handler;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.jobs.LoadQuotedTweetJob;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;

public class QuotedTweets {
  private final static String TAG = Lumber.makeLogTag(QuotedTweets.class);

  public static Tweet getCachedTweet(long id) {
    return DataStore.get().getQuotedTweet(id);
  }

  public static void displayTweet(long id, QuotedTweetView targetView, Handler handler) {
    Tweet tweet = getCachedTweet(id);
    if (tweet == null) {
      Lumber.LOGD(TAG, "Quoted tweet " + id + " is not cached. Fetching it from Twitter.");
      FenixApp.getInstance().getNetworkJobManager().addJob(new LoadQuotedTweetJob(id, targetView, handler));
    } else {
      Lumber.LOGD(TAG, "Quoted tweet " + id + " is cached.");
      targetView.init(tweet);
    }
  }

  public static void loadTweet(long id) {
    Tweet tweet = getCachedTweet(id);
    if (tweet == null) {
      Lumber.LOGD(TAG, "Quoted tweet " + id + " is not cached. Fetching it from Twitter.");
      FenixApp.getInstance().getNetworkJobManager().addJob(new LoadQuotedTweetJob(id));
    }
  }
}

/*
 * Builds the tweet overflow menu and the retweet menu, then maps the id of a picked item back to
 * its action. Each on...Selected method must get an id from the menu made by its paired build
 * method, because both menus use the values 0 and 1 for different actions. Actions go to
 * TwitterService, Util, ComposeActivity or the network job queue, and ids not listed are ignored.
 */
package it.tallarel.android.fenix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.jobs.JobRetweet;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.util.Util;

public class TweetActions {

    private static final int OTHER_ACTION_DELETE = 1;
    private static final int OTHER_ACTION_SHARE = 0;
    private static final int OTHER_ACTION_COPY = 2;
    private static final int OTHER_ACTION_TRANSLATE = 3;
    private static final int OTHER_ACTION_SHARE_LINK = 4;

    public static void buildActions(Context context, long currentUserId, Tweet tweet, Menu menu) {
        // Delete appears only when the current user wrote the tweet or is its recorded retweeter.
        if (tweet.getUser().getId() == currentUserId ||
                tweet.getRetweetUserId() == currentUserId) {
            menu.add(Menu.NONE, OTHER_ACTION_DELETE, Menu.NONE, R.string.delete);
        }
        // These items all use Menu.NONE as their order, so they show in the order they are added.
        menu.add(Menu.NONE, OTHER_ACTION_SHARE, Menu.NONE, R.string.share);
        menu.add(Menu.NONE, OTHER_ACTION_SHARE_LINK, Menu.NONE, R.string.share_tweet_link);
        menu.add(Menu.NONE, OTHER_ACTION_COPY, Menu.NONE, R.string.copy_tweet);
        menu.add(Menu.NONE, OTHER_ACTION_TRANSLATE, Menu.NONE, R.string.translate);
    }

    public static void onActionSelected(Activity activity, int actionId, Tweet tweet) {
        switch (actionId) {
            case OTHER_ACTION_DELETE:
                TwitterService.deleteTweet(activity, tweet);
                break;
            case OTHER_ACTION_SHARE:
                Util.shareTweet(activity, tweet);
                break;
            case OTHER_ACTION_COPY:
                // Copies the author's screen name and the text, e.g. a tweet "hi" by user "bob"
                // becomes "@bob: hi".
                Util.copyToClipboard(activity,
                        String.format("@%s: %s", tweet.getUser().getScreenName(),
                                tweet.getText())
                );
                break;
            case OTHER_ACTION_TRANSLATE:
                Util.translate(activity, tweet.getText());
                break;
            case OTHER_ACTION_SHARE_LINK:
                Util.shareTweetLink(activity, tweet);
                break;
        }
    }

    private static final int RETWEET = 0;
    private static final int QUOTE = 1;

    public static void buildRetweetMenu(Menu menu) {
        menu.add(Menu.NONE, RETWEET, Menu.NONE, R.string.retweet);
        // QUOTE has order Menu.FIRST (1) and RETWEET has Menu.NONE (0), so Retweet is listed
        // first.
        menu.add(Menu.NONE, QUOTE, Menu.FIRST, R.string.quote);
    }

    public static void onRetweetActionSelected(Activity activity, int actionId, Tweet tweet) {
        switch (actionId) {
            case RETWEET:
                // The retweet is queued as a background network job that carries only the tweet
                // id, so it does not block the UI.
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobRetweet(tweet.getId()));
                break;
            case QUOTE:
                ComposeActivity.quote(activity, tweet);
                break;
        }
    }

}

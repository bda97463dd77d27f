/*
 * Starts the app's shared services in onCreate and turns notification events into system
 * notifications. onCreate initializes DataStore first, because the account lookup and every
 * handler read it. It then builds the two job managers, configures the ImageLoader singleton and
 * the current account's client, and registers on NotificationBus last, so no event arrives before
 * these exist. Each onEvent handler checks the account's switch through enabled and checks that
 * there is something to show before calling NotificationManager.
 */
package it.tallarel.android.fenix.app;

import android.app.Application;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventActivityNotification;
import it.tallarel.android.fenix.events.EventDirectMessagesNotification;
import it.tallarel.android.fenix.events.EventFavoriteUsersNotification;
import it.tallarel.android.fenix.events.EventHomeTimelineNotification;
import it.tallarel.android.fenix.events.EventMentionsNotification;
import it.tallarel.android.fenix.util.ImageDownloader;
import it.tallarel.android.fenix.util.NotificationManager;

import java.util.List;

/**
 * Sets up the data store, the job queues (network, and local loaders), the image loader and the
 * current account's TwitterClient, and shows the notification events that no visible screen
 * cancelled, as each account's pref_key_notifications_* switches allow (default off).
 */
public class FenixApp extends Application {

  private static FenixApp sInstance;
  private JobManager mNetworkJobManager;
  private JobManager mLoaderJobManager;

  public static FenixApp getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
    DataStore.init(this);
    // Network jobs may run on up to three consumers and local loads on up to two. Each manager
    // keeps at least one consumer and uses a keep-alive of 120 for idle ones.
    mNetworkJobManager = new JobManager(this, new Configuration.Builder(this)
        .id("network").minConsumerCount(1).maxConsumerCount(3).consumerKeepAlive(120).build());
    mLoaderJobManager = new JobManager(this, new Configuration.Builder(this)
        .id("loader").minConsumerCount(1).maxConsumerCount(2).consumerKeepAlive(120).build());
    // Images are cached in memory and on disk unless a caller passes its own options, and
    // downloads go through the app's ImageDownloader.
    ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
        .imageDownloader(new ImageDownloader(this))
        .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
        .build());
    Account account = DataStore.get().getCurrentAccount();
    // With no current account the client is not initialized here, and its Twitter instance stays
    // null until init is called.
    if (account != null) {
      TwitterClient.get().init(account, this);
    }
    NotificationBus.getDefault().register(this);
  }

  public JobManager getNetworkJobManager() {
    return mNetworkJobManager;
  }

  public JobManager getLoaderJobManager() {
    return mLoaderJobManager;
  }

  /** The account when its switch for this kind of notification is on, else null. */
  private Account enabled(int keyResId, long accountId) {
    // getString fills the key's format with the account id, so each account has its own switch; a
    // switch that was never set reads as off. The account is looked up only when the switch is on.
    boolean on = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(keyResId, accountId), false);
    return on ? DataStore.get().getAccount(accountId) : null;
  }

  // Delivered on the posting thread, after the priority-1 subscribers that may cancel them.

  public void onEvent(EventHomeTimelineNotification event) {
    Account a = enabled(R.string.pref_key_notifications_timeline, event.originalEvent.accountId);
    List<Tweet> tweets = event.originalEvent.newTweets;
    // Nothing is shown when the switch is off or the event has no new tweets, whether the list is
    // null or empty.
    if (a != null && tweets != null && !tweets.isEmpty()) {
      NotificationManager.showTimelineUnread(this, a, tweets);
    }
  }

  public void onEvent(EventMentionsNotification event) {
    Account a = enabled(R.string.pref_key_notifications_mentions, event.originalEvent.accountId);
    List<Tweet> tweets = event.originalEvent.newTweets;
    if (a != null && tweets != null && !tweets.isEmpty()) {
      NotificationManager.showMentionsUnread(this, a, tweets);
    }
  }

  public void onEvent(EventDirectMessagesNotification event) {
    Account a = enabled(R.string.pref_key_notifications_dm, event.accountId);
    // The same rule applies here: the switch must be on and there must be at least one message.
    if (a != null && event.messages != null && !event.messages.isEmpty()) {
      NotificationManager.showDmUnread(this, a, event.messages);
    }
  }

  public void onEvent(EventActivityNotification event) {
    Account a = enabled(R.string.pref_key_notifications_activity, event.accountId);
    // An activity notification only needs a non-null interaction.
    if (a != null && event.interaction != null) {
      NotificationManager.showActivity(this, a, event.interaction);
    }
  }

  public void onEvent(EventFavoriteUsersNotification event) {
    Account a = enabled(R.string.pref_key_notifications_fav_users, event.account.getId());
    if (a != null) {
      // The unread tweets are read from the store instead of the event; nothing is shown when
      // there are none.
      List<Tweet> tweets = DataStore.get().getFavoriteUsersUnreadTweets(a.getId());
      if (!tweets.isEmpty()) {
        NotificationManager.showFavoriteUsersTweets(this, a, tweets);
      }
    }
  }
}

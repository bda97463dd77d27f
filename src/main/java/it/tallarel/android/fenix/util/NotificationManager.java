/*
 * Builds, posts and cancels per-account status-bar notifications for unread timeline tweets,
 * mentions, direct messages, interactions (likes, retweets, follows, quotes) and tweets from
 * favorite users. Every notification id and action request code comes from buildId, which adds the
 * account id to a per-type base constant, so a new notification of one type for one account
 * replaces the previous one. Each show method points its content intent at MainActivity with a
 * section ordinal and the account id, applies that account's vibrate, sound and LED preferences
 * through setExtras, then posts. For a single mention, a single direct message and every
 * interaction, posting waits for the sender's profile image to load, and the clear methods cancel
 * using the same ids.
 */
package it.tallarel.android.fenix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.DirectMessageActivity;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.UserActivity;
import it.tallarel.android.fenix.ui.fragment.MainFragment;

import java.util.List;

public class NotificationManager {

  /**
   * Used for both entries of the vibration pattern, so the device waits 200 ms and then vibrates
   * for 200 ms.
   */
  private static final int VIBRATION_DURATION = 200;
  /**
   * Per-type base ids; buildId adds the account id, e.g. account 7 gives 107 for the timeline and
   * 3002 + 7 = 3009 for retweets.
   */
  private static final int UNREAD_TIMELINE_ID = 100;
  private static final int UNREAD_MENTION_ID = 1000;
  private static final int UNREAD_MESSAGES_ID = 2000;
  private static final int NEW_FAVORITE_ID = 3000;
  private static final int NEW_FOLLOWER_ID = 3001;
  private static final int NEW_RETWEET_ID = 3002;
  private static final int NEW_QUOTE_ID = 3003;
  private static final int FAVORITE_USERS_ID = 5000;

  /**
   * These are request-code offsets for action PendingIntents, added to the account's id for the
   * type, e.g. account 7's UNREAD_MENTION_ID 1007 plus REPLY_TO_MENTION 4000 gives request code
   * 5007, so each account keeps its own actions.
   */
  private static final int REPLY_TO_MENTION = 4000;
  private static final int MENTION_USER_PROFILE = 4001;
  private static final int REPLY_TO_MESSAGE = 4002;
  private static final int TWEET_TO_USER = 4003;

  /**
   * Each preference key is formatted with the account id, so every account has its own switches;
   * each read defaults to false, so an unset preference adds nothing. The LED blinks red, 1000 ms
   * on and 2000 ms off.
   */
  private static void setExtras(Context c, long accountId, NotificationCompat.Builder builder) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
    if (sharedPreferences.getBoolean(c.getString(R.string.pref_key_notifications_vibrate, accountId), false)) {
      builder.setVibrate(new long[]{VIBRATION_DURATION, VIBRATION_DURATION});
    }
    if (sharedPreferences.getBoolean(c.getString(R.string.pref_key_notifications_sound, accountId), false)) {
      Uri alert = Prefs.get(c).getNotificationSound(accountId);
      builder.setSound(alert);
    }
    if (sharedPreferences.getBoolean(c.getString(R.string.pref_key_notifications_led, accountId), false)) {
      builder.setLights(Color.RED, 1000, 2000);
    }
  }

  /**
   * Posts immediately, with no image load. An empty list still posts, with the plural title for
   * zero and no inbox lines.
   */
  public static void showTimelineUnread(final Context context, final Account account, final List<Tweet> unreadTweets) {

    final int id = buildId(UNREAD_TIMELINE_ID, account);

    Intent notificationIntent = new Intent(context, MainActivity.class)
        .putExtra("arg_section", MainFragment.Section.TIMELINE.ordinal())
        .putExtra("arg_notification_account_id", account.getId());

    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
    // tapping delivers the extras from this call rather than stale ones.
    PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(MainActivity.class)
        .addNextIntent(notificationIntent)
        .getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);

    // The count is passed both to choose the plural form and as the format argument, e.g. 3 fills
    // in "3" in the plural for three.
    String title = context.getResources().getQuantityString(R.plurals.new_tweets, unreadTweets.size(), unreadTweets.size());

    NotificationCompat.InboxStyle iStyle = new NotificationCompat.InboxStyle();
    iStyle.setBigContentTitle(title)
        .setSummaryText("@" + account.getScreenName());

    for (Tweet t : unreadTweets) {
      iStyle.addLine(Html.fromHtml("<b>@" + t.getUser().getScreenName() + ":</b> " + t.getText()));
    }

    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setContentTitle(title)
        .setTicker(title)
        .setContentText("@" + account.getScreenName())
        .setSmallIcon(R.drawable.ic_notification)
        .setContentIntent(resultPendingIntent)
        .setStyle(iStyle)
        .setOnlyAlertOnce(true);
    setExtras(context, account.getId(), builder);

    final Notification noti = builder.build();

    final android.app.NotificationManager mNotifyMgr =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    mNotifyMgr.notify(id, noti);
  }

  /**
   * The cast applies to account.getId() before the addition, so a long id is truncated to int
   * first; e.g. account 7 with UNREAD_MENTION_ID gives 1007.
   */
  private static int buildId(int notificationType, Account account) {
    return (int) account.getId() + notificationType;
  }

  /**
   * The list must not be empty: a size of 0 falls into the single-mention branch, and get(0)
   * throws IndexOutOfBoundsException.
   */
  public static void showMentionsUnread(final Context context, final Account account, final List<Tweet> unreadMentions) {

    int id = buildId(UNREAD_MENTION_ID, account);


    Intent notificationIntent = new Intent(context, MainActivity.class)
        .putExtra("arg_section", MainFragment.Section.MENTIONS.ordinal())
        .putExtra("arg_notification_account_id", account.getId());

    PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(MainActivity.class)
        .addNextIntent(notificationIntent)
        .getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);


    // The content text set here is the account name, which the single-mention branch replaces with
    // the tweet text. Unlike the timeline, every repost alerts again and a tap dismisses the
    // notification.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setContentText("@" + account.getScreenName())
        .setSmallIcon(R.drawable.ic_notification)
        .setContentIntent(resultPendingIntent)
        .setAutoCancel(true)
        .setOnlyAlertOnce(false);

    String title;
    if (unreadMentions.size() > 1) {

      title = context.getString(R.string.new_mentions, unreadMentions.size());

      NotificationCompat.InboxStyle iStyle = new NotificationCompat.InboxStyle();
      iStyle.setBigContentTitle(title)
          .setSummaryText("@" + account.getScreenName());

      for (Tweet t : unreadMentions) {
        iStyle.addLine(Html.fromHtml("<b>@" + t.getUser().getScreenName() + ":</b> " + t.getText()));
      }
      builder.setStyle(iStyle);
    } else {
      // With one mention, the body shows the full tweet text, and reply and profile actions are
      // attached; the multi-mention inbox has no actions.
      final Tweet mention = unreadMentions.get(0);
      builder.setContentText(mention.getText());
      builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mention.getText()));

      title = context.getString(R.string.mentioned_by, mention.getUser().getScreenName());

      // Actions pass the type base as the cancel extra; their request codes add the account.
      buildReplyAction(context, builder, mention, UNREAD_MENTION_ID, account);
      buildProfileAction(context, builder, mention.getUser(), UNREAD_MENTION_ID, account);
    }
    // Title and ticker are set after the branch because each branch computes a different title.
    builder.setContentTitle(title).setTicker(title);
    setExtras(context, account.getId(), builder);


    final int notificationId = id;
    // Built before the image load so the callbacks have a fallback without the large icon. The
    // builder stays mutable, so the success path can add the icon and build again.
    final Notification noti = builder.build();
    final android.app.NotificationManager mNotifyMgr =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // just add default notification when there are more than one mentions.
    // here we try to load the profile image when there is just one mention

    if (unreadMentions.size() == 1) {
      // The load is asynchronous, and the notification is posted only from the callbacks. Until
      // the load completes, fails or is cancelled, nothing appears.
      ImageLoader.getInstance().loadImage(unreadMentions.get(0).getUser().getProfileImageUrl(), new ImageSize(256, 256), new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          mNotifyMgr.notify(notificationId, noti);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          builder.setLargeIcon(loadedImage);
          mNotifyMgr.notify(notificationId, builder.build());
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
          mNotifyMgr.notify(notificationId, noti);
        }
      });
    } else {
      mNotifyMgr.notify(notificationId, noti);
    }
  }

  /**
   * Unlike mentions, an empty list is handled: any size other than 1 takes the multi-message
   * branch, and 0 gives a title with count 0.
   */
  public static void showDmUnread(final Context context, final Account account, List<DirectMessage> messages) {

    String title;
    NotificationCompat.Builder builder;
    if (messages.size() == 1) {
      DirectMessage message = messages.get(0);

      title = context.getString(R.string.direct_message_by, messages.get(0).getUser().getScreenName());

      builder = new NotificationCompat.Builder(context)
          .setContentTitle(title)
          .setTicker(title)
          .setContentText(message.getText())
          .setSmallIcon(R.drawable.ic_notification)
          .setOnlyAlertOnce(false);


      Intent intent = DirectMessageActivity.buildIntent(context, message.getUser());
      // The cancel extra carries the bare type base, not the per-account id. The request code adds
      // REPLY_TO_MESSAGE, e.g. account 7 gives 2007 + 4002 = 6009.
      intent.putExtra("extra_cancel_notification", UNREAD_MESSAGES_ID);
      PendingIntent mViewPendingIntent = TaskStackBuilder.create(context)
          .addParentStack(DirectMessageActivity.class)
          .addNextIntent(intent)
          .getPendingIntent(buildId(UNREAD_MESSAGES_ID, account) + REPLY_TO_MESSAGE, PendingIntent.FLAG_CANCEL_CURRENT);
      builder.addAction(R.drawable.ic_action_goleft_dark, context.getString(R.string.reply), mViewPendingIntent);
      buildProfileAction(context, builder, message.getUser(), UNREAD_MESSAGES_ID, account);
    } else {
      title = context.getString(R.string.new_direct_messages, messages.size());
      builder = new NotificationCompat.Builder(context)
          .setContentTitle(title)
          .setTicker(title)
          .setContentText("@" + account.getScreenName())
          .setSmallIcon(R.drawable.ic_notification)
          .setOnlyAlertOnce(false);
    }

    // The id and content intent are computed after the branch, so both the single- and
    // multi-message notifications open the messages section.
    int id = buildId(UNREAD_MESSAGES_ID, account);

    Intent notificationIntent = new Intent(context, MainActivity.class)
        .putExtra("arg_section", MainFragment.Section.MESSAGES.ordinal())
        .putExtra("arg_notification_account_id", account.getId());

    PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(MainActivity.class)
        .addNextIntent(notificationIntent)
        .getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);

    builder.setContentIntent(resultPendingIntent);

    setExtras(context, account.getId(), builder);

    final Notification notification = builder.build();
    final android.app.NotificationManager mNotifyMgr =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    final int notificationId = id;

    if (messages.size() == 1) {
      // A final alias, so the anonymous listener can capture the builder, which was assigned in
      // one of the two branches.
      final NotificationCompat.Builder builder2 = builder;
      ImageLoader.getInstance().loadImage(messages.get(0).getUser().getProfileImageUrl(), new ImageSize(256, 256), new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          mNotifyMgr.notify(notificationId, notification);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          builder2.setLargeIcon(loadedImage);
          mNotifyMgr.notify(notificationId, builder2.build());
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
          mNotifyMgr.notify(notificationId, notification);
        }
      });
    } else {
      mNotifyMgr.notify(notificationId, notification);
    }
  }

  /**
   * Always waits for the source user's profile image, whatever the interaction type. For a type
   * that buildActivityId does not know, the id is -1, and the builder carries no title, text or
   * icon from the switch.
   */
  public static void showActivity(final Context context, final Account account, final Interaction interaction) {

    final NotificationCompat.Builder builder = buildActivityNotification(context, account, interaction);

    final int id = buildActivityId(interaction, account);

    Intent notificationIntent = new Intent(context, MainActivity.class)
        .putExtra("arg_section", MainFragment.Section.ACTIVITY.ordinal())
        .putExtra("arg_notification_account_id", account.getId());

    PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(MainActivity.class)
        .addNextIntent(notificationIntent)
        .getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);

    builder.setContentIntent(resultPendingIntent);

    setExtras(context, account.getId(), builder);

    final Notification notification = builder.build();

    final android.app.NotificationManager mNotifyMgr =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    ImageLoader.getInstance().loadImage(interaction.getSourceUser().getProfileImageUrl(), new ImageSize(256, 256), new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {

      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mNotifyMgr.notify(id, notification);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        builder.setLargeIcon(loadedImage);
        mNotifyMgr.notify(id, builder.build());
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        mNotifyMgr.notify(id, notification);
      }
    });
  }

  private static NotificationCompat.Builder buildActivityNotification(Context context, Account account, Interaction interaction) {

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setOnlyAlertOnce(false);

    String title;
    String userName = interaction.getSourceUser().getScreenName();
    switch (interaction.getType()) {
      case Interaction.TYPE_FAVORITE:
        title = context.getString(R.string.new_like_by, userName);
        builder.setContentTitle(title)
            .setTicker(title)
            .setContentText(interaction.getTweetText())
            .setSmallIcon(R.drawable.ic_action_favorite_dark);
        buildTweetAction(context, builder, interaction.getSourceUser(), NEW_FAVORITE_ID, account);
        buildProfileAction(context, builder, interaction.getSourceUser(), NEW_FAVORITE_ID, account);
        break;
      case Interaction.TYPE_RETWEET:
        title = context.getString(R.string.new_retweet_by, userName);
        builder.setContentTitle(title)
            .setTicker(title)
            .setContentText(interaction.getTweetText())
            .setSmallIcon(R.drawable.ic_action_playback_repeat_dark);
        buildTweetAction(context, builder, interaction.getSourceUser(), NEW_RETWEET_ID, account);
        buildProfileAction(context, builder, interaction.getSourceUser(), NEW_RETWEET_ID, account);
        break;
      case Interaction.TYPE_FOLLOW:
        title = context.getString(R.string.new_follower);
        builder.setContentTitle(title)
            .setTicker(title)
            .setContentText("@" + userName)
            .setSmallIcon(R.drawable.ic_action_arrow_right_dark);
        buildTweetAction(context, builder, interaction.getSourceUser(), NEW_FOLLOWER_ID, account);
        buildProfileAction(context, builder, interaction.getSourceUser(), NEW_FOLLOWER_ID, account);
        break;
      case Interaction.TYPE_QUOTE:
        title = context.getString(R.string.new_quote_by, userName);
        builder.setContentTitle(title)
            .setTicker(title)
            .setContentText(interaction.getTweetText())
            .setSmallIcon(R.drawable.ic_action_quote_dark);
        buildTweetAction(context, builder, interaction.getSourceUser(), NEW_QUOTE_ID, account);
        buildProfileAction(context, builder, interaction.getSourceUser(), NEW_QUOTE_ID, account);
        break;
      default:
        break;
    }
    return builder;
  }

  /**
   * Opens the user's profile and passes the type base as the cancel extra. The request code is
   * buildId plus MENTION_USER_PROFILE, e.g. a follow for account 7 gives 3001 + 7 + 4001 = 7009.
   */
  private static void buildProfileAction(Context context, NotificationCompat.Builder builder, SimpleUser su, int cancelId, Account account) {
    Intent intent = UserActivity.buildIntent(context, su.getScreenName(), su.getName(), su.getProfileImageUrl());
    intent.putExtra("extra_cancel_notification", cancelId);
    PendingIntent mViewPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(UserActivity.class)
        .addNextIntent(intent)
        .getPendingIntent(buildId(cancelId, account) + MENTION_USER_PROFILE, PendingIntent.FLAG_CANCEL_CURRENT);
    builder.addAction(R.drawable.ic_action_user_dark, context.getString(R.string.profile), mViewPendingIntent);
  }

  /**
   * Opens ComposeActivity replying to the given tweet. The request code adds REPLY_TO_MENTION,
   * e.g. account 7 gives 1007 + 4000 = 5007.
   */
  private static void buildReplyAction(Context c, NotificationCompat.Builder builder, Tweet inReplyTo, int cancelId, Account account) {
    Intent intent = ComposeActivity.buildReplyIntent(c, inReplyTo);
    intent.putExtra("extra_cancel_notification", cancelId);
    PendingIntent mViewPendingIntent = TaskStackBuilder.create(c)
        .addParentStack(ComposeActivity.class)
        .addNextIntent(intent)
        .getPendingIntent(buildId(cancelId, account) + REPLY_TO_MENTION, PendingIntent.FLAG_CANCEL_CURRENT);
    builder.addAction(R.drawable.ic_action_goleft_dark, c.getString(R.string.reply), mViewPendingIntent);
  }

  /**
   * Opens ComposeActivity prefilled from the user's screen name. The request code adds
   * TWEET_TO_USER, so it differs from the profile action built for the same notification.
   */
  private static void buildTweetAction(Context c, NotificationCompat.Builder builder, SimpleUser inReplyTo, int cancelId, Account account) {
    Intent intent = ComposeActivity.buildReplyIntent(c, inReplyTo.getScreenName());
    intent.putExtra("extra_cancel_notification", cancelId);
    PendingIntent mViewPendingIntent = TaskStackBuilder.create(c)
        .addParentStack(ComposeActivity.class)
        .addNextIntent(intent)
        .getPendingIntent(buildId(cancelId, account) + TWEET_TO_USER, PendingIntent.FLAG_CANCEL_CURRENT);
    builder.addAction(R.drawable.ic_action_add_dark, c.getString(R.string.tweet), mViewPendingIntent);
  }

  /**
   * Must match the ids that clearActivity cancels. Any type outside the four known ones returns -1
   * instead of a per-account id.
   */
  private static int buildActivityId(Interaction interaction, Account account) {
    int id;
    switch (interaction.getType()) {

      case Interaction.TYPE_FAVORITE:
        id = buildId(NEW_FAVORITE_ID, account);
        break;
      case Interaction.TYPE_RETWEET:
        id = buildId(NEW_RETWEET_ID, account);
        break;
      case Interaction.TYPE_FOLLOW:
        id = buildId(NEW_FOLLOWER_ID, account);
        break;
      case Interaction.TYPE_QUOTE:
        id = buildId(NEW_QUOTE_ID, account);
        break;
      default:
        id = -1;
        break;
    }
    return id;
  }

  /**
   * Behaves like showTimelineUnread, but adds a fixed large icon decoded from resources on every
   * call.
   */
  public static void showFavoriteUsersTweets(Context context, final Account account, final List<Tweet> tweets) {
    final int id = buildId(FAVORITE_USERS_ID, account);

    Intent notificationIntent = new Intent(context, MainActivity.class)
        .putExtra("arg_section", MainFragment.Section.FAVORITE_USERS.ordinal())
        .putExtra("arg_notification_account_id", account.getId());

    PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
        .addParentStack(MainActivity.class)
        .addNextIntent(notificationIntent)
        .getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);

    String title = context.getResources().getQuantityString(R.plurals.new_favorite_tweets, tweets.size(), tweets.size());

    NotificationCompat.InboxStyle iStyle = new NotificationCompat.InboxStyle();
    iStyle.setBigContentTitle(title)
        .setSummaryText("@" + account.getScreenName());

    for (Tweet t : tweets) {
      iStyle.addLine(Html.fromHtml("<b>@" + t.getUser().getScreenName() + ":</b> " + t.getText()));
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setContentText("@" + account.getScreenName())
        .setContentTitle(title)
        .setTicker(title)
        .setSmallIcon(R.drawable.ic_notification)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_fav_user_dark))
        .setContentIntent(resultPendingIntent)
        .setOnlyAlertOnce(true)
        .setStyle(iStyle);
    setExtras(context, account.getId(), builder);

    final Notification noti = builder.build();

    final android.app.NotificationManager mNotifyMgr =
        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    mNotifyMgr.notify(id, noti);
  }

  /**
   * Cancels by the same id the show method used, so the account passed must be the one the
   * notification was posted for.
   */
  public static void clearMentions(Context context, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(UNREAD_MENTION_ID, account));
  }

  public static void clearHomeTimeline(Context c, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(UNREAD_TIMELINE_ID, account));
  }

  public static void clearDirectMessages(Context context, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(UNREAD_MESSAGES_ID, account));
  }

  /**
   * Cancels all four interaction ids, since each type is posted under its own id.
   */
  public static void clearActivity(Context context, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(NEW_FAVORITE_ID, account));
    nm.cancel(buildId(NEW_FOLLOWER_ID, account));
    nm.cancel(buildId(NEW_RETWEET_ID, account));
    nm.cancel(buildId(NEW_QUOTE_ID, account));
  }

  /**
   * The type must be one of the base constants, such as the value carried in the
   * extra_cancel_notification extra, for the computed id to match a posted notification.
   */
  public static void clear(Context context, int type, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(type, account));
  }

  public static void clearFavoriteUsers(Context context, Account account) {
    final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(buildId(FAVORITE_USERS_ID, account));
  }
}

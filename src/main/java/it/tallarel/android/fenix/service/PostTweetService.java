/*
 * Posts a tweet for one or more accounts in the background, with a foreground progress
 * notification while it works. An intent carrying a "status" extra posts that StatusUpdate after
 * uploading any attached files; otherwise the text goes to postTwitLonger, and the string it
 * returns is tweeted. Each account gets its own TwitterClient, and each successful update posts
 * EventTweetPosted. When every account succeeds, posted() flashes a success notice and the tweet's
 * hashtags are recorded in DataStore. On failure, error() saves the draft and shows a tap-to-retry
 * notification.
 */
package it.tallarel.android.fenix.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Draft;
import it.tallarel.android.fenix.events.EventTweetPosted;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class PostTweetService extends IntentService {
    private static final String TAG = Lumber.makeLogTag(PostTweetService.class);
    /**
     * Both are set per intent in onHandleIntent and read by error(), which needs them to save the
     * draft and build the retry intent.
     */
    private long[] mAccountsIds;
    private Draft mDraft;

    /**
     * Account ids are copied into a long array so the Intent can carry them; attachments are local
     * file paths, which are deleted after a successful post.
     */
    public static void post(Context ctx, List<Account> accounts, StatusUpdate status, ArrayList<String> attachments, Draft draft) {
        Intent intent = new Intent(ctx, PostTweetService.class);
        long[] ids = new long[accounts.size()];
        for (int i = 0, l = accounts.size(); i < l; i++)
            ids[i] = accounts.get(i).getId();
        intent.putExtra("accounts", ids);
        intent.putExtra("status", status);
        intent.putStringArrayListExtra("attachments", attachments);
        intent.putExtra("draft", draft);
        ctx.startService(intent);
    }

    /**
     * No "status" extra is added, which is what routes this intent to the longer-text path.
     */
    public static void postTwitLonger(Context ctx, List<Account> accounts, String text, long inReplyToStatusId, String inReplyToUserScreenName, Draft draft) {
        Intent intent = new Intent(ctx, PostTweetService.class);
        long[] ids = new long[accounts.size()];
        for (int i = 0, l = accounts.size(); i < l; i++)
            ids[i] = accounts.get(i).getId();
        intent.putExtra("accounts", ids);
        intent.putExtra("text", text);
        intent.putExtra("draft", draft);
        intent.putExtra("inReplyToStatusId", inReplyToStatusId);
        intent.putExtra("inReplyToUserScreenName", inReplyToUserScreenName);
        ctx.startService(intent);
    }

    public PostTweetService() {
        super("BasePostTweetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Lumber.LOGD(TAG, "Begin posting new tweet.");
        mAccountsIds = intent.getLongArrayExtra("accounts");
        mDraft = intent.getParcelableExtra("draft");
        // The presence of the "status" extra alone chooses between the two posting paths.
        if (intent.hasExtra("status")) {
            try {
                post(intent);
            } catch (TwitterException e) {
                Lumber.LOGE(TAG, "Cannot post tweet", e);
                // error() runs before the exception is reported, so the draft is saved and the
                // retry notice shown even if reporting fails.
                error();
                Crashlytics.logException(e);
            }
        } else {
            try {
                postTwitLonger(intent);
            } catch (TwitterException e) {
                Lumber.LOGE(TAG, "Cannot post longer tweet", e);
                error();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Lumber.LOGD(TAG, "Finished posting tweet");
    }

    /**
     * The progress notice and the success notice share NOTIFICATION_ID; the error notice uses its
     * own id so posted() never cancels it.
     */
    private static final int NOTIFICATION_ID = 10000, ERROR_NOTIFICATION_ID = 10001;

    private void post(Intent intent) throws TwitterException {
        start();
        Status newStatus = null;
        List<String> attachments = intent.getStringArrayListExtra("attachments");
        StatusUpdate status = (StatusUpdate) intent.getSerializableExtra("status");
        // Accounts are posted one after another; an exception stops the loop, and accounts already
        // posted keep their tweet.
        for (long accountId : mAccountsIds) {
            Account account = DataStore.get().getAccount(accountId);
            // A fresh client per account makes each upload and update use that account's
            // credentials rather than the shared client.
            TwitterClient client = new TwitterClient();
            client.init(account, FenixApp.getInstance());
            Twitter twitter = client.getTwitterInstance();
            // Media is uploaded again for each account, because media ids come from that account's
            // Twitter instance; setMediaIds replaces the previous account's ids on the shared
            // StatusUpdate.
            if (attachments != null && !attachments.isEmpty()) {
                List<Long> ids = Lists.emptyList();
                for (String attachment : attachments) {
                    Lumber.LOGD(TAG, "Uploading media = " + attachment);
                    ids.add(twitter.uploadMedia(new File(attachment)).getMediaId());
                }
                long[] mediaIds = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++)
                    mediaIds[i] = ids.get(i);
                status.setMediaIds(mediaIds);
            }
            Lumber.LOGD(TAG, "Updating status");
            newStatus = client.getTwitterInstance().updateStatus(status);
            postEvent(new EventTweetPosted());
        }
        // Reached only when every account succeeded; a failure throws past this and the cleanup.
        posted();
        // cleanup attached media
        try {
            // Files are deleted only after all accounts posted, so a failed post leaves them for
            // the retry.
            if (attachments != null && !attachments.isEmpty()) {
                for (String attachment : attachments) {
                    new File(attachment).delete();
                }
            }
            // newStatus holds only the last account's tweet, so hashtags are taken from that one.
            if (newStatus != null && newStatus.getHashtagEntities() != null) {
                DataStore ds = DataStore.get();
                for (HashtagEntity entity : newStatus.getHashtagEntities()) {
                    ds.addHashtag(entity.getText());
                }
            }
        } catch (Exception e) {
            // Cleanup errors are only logged, so a successful post is never reported as a failure.
            Lumber.LOGD(TAG, "Error cleaning up after successful tweet", e);
        }
    }

    private void postTwitLonger(Intent intent) throws TwitterException {
        start();
        String text = intent.getStringExtra("text");
        long inReplyToStatusId = intent.getLongExtra("inReplyToStatusId", -1);
        String inReplyToUserScreenName = intent.getStringExtra("inReplyToUserScreenName");
        for (long accountId : mAccountsIds) {
            Account account = DataStore.get().getAccount(accountId);
            TwitterClient client = new TwitterClient();
            client.init(account, FenixApp.getInstance());
            // A null result means the longer text could not be stored; error() is shown and the
            // method returns, skipping posted() and any remaining accounts.
            String result = client.postTwitLonger(text, inReplyToStatusId, inReplyToUserScreenName);
            if (result == null) {
                Lumber.LOGE(TAG, "Cannot post to twitlonger");
                error();
                return;
            }
            StatusUpdate update = new StatusUpdate(result);
            // The -1 default means not a reply; only a positive id is attached.
            if (inReplyToStatusId > 0)
                update.setInReplyToStatusId(inReplyToStatusId);
            Status newStatus = client.getTwitterInstance().updateStatus(update);
            postEvent(new EventTweetPosted());
            // remember the hashtags of the posted tweet
            try {
                // Hashtags are recorded for each account's tweet, right after it is posted.
                if (newStatus != null && newStatus.getHashtagEntities() != null) {
                    DataStore ds = DataStore.get();
                    for (HashtagEntity entity : newStatus.getHashtagEntities()) {
                        ds.addHashtag(entity.getText());
                    }
                }
            } catch (Exception e) {
                Lumber.LOGD(TAG, "Error cleaning up after successful tweet", e);
            }
        }
        posted();
    }

    /**
     * An ongoing, indeterminate progress notification passed to startForeground keeps the service
     * in the foreground during uploads.
     */
    private void start() {
        String title = getString(R.string.posting_tweet);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.ic_notification);
        Notification n = builder.build();
        startForeground(NOTIFICATION_ID, n);
    }

    /**
     * Because updateNotification is called with cancel set, the notice is posted and removed at
     * once, replacing the progress notice under the same id.
     */
    private void posted() {
        String title = getString(R.string.tweet_posted);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText(title)
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_notification);
        updateNotification(NOTIFICATION_ID, builder.build(), true);
    }

    /**
     * Posts a failure event, saves mDraft to obtain a draft id, and builds a retry that reopens
     * ComposeActivity with that draft for the first account only, on a back stack built from its
     * parents.
     */
    private void error() {
        postEvent(new EventTweetPosted(false));
        long draftId = DataStore.get().drafts().add(mDraft);
        Intent retryIntent = ComposeActivity.buildRetryIntent(this, mAccountsIds[0], draftId);
        // FLAG_CANCEL_CURRENT replaces any earlier retry PendingIntent with the same request code,
        // so the notice opens the newest draft.
        PendingIntent retryPendingIntent = TaskStackBuilder.create(this)
                .addParentStack(ComposeActivity.class)
                .addNextIntent(retryIntent)
                .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = getString(R.string.cannot_post_tweet);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(retryPendingIntent)
                .setContentTitle(title)
                .setContentText(getString(R.string.tap_to_retry))
                .setSmallIcon(R.drawable.ic_notification);
        // Not cancelled, so the error stays until the user taps it, which auto-cancels it.
        updateNotification(ERROR_NOTIFICATION_ID, builder.build(), false);
    }

    /**
     * With cancel true the notification is shown and immediately removed; with false it stays.
     */
    private void updateNotification(int id, Notification noti, boolean cancel) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, noti);
        if (cancel)
            notificationManager.cancel(id);
    }

    /**
     * EventTweetPosted is posted once per successful account, plus once more with false on
     * failure.
     */
    private void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

}

/*
 * Refreshes per-account user lists from Twitter, namely blocked users and users whose retweets are
 * hidden, and stores them in the DataStore under each account's id. Every stored account gets its
 * own newly set-up TwitterClient.
 */
package it.tallarel.android.fenix.service;

import android.app.IntentService;
import android.content.Intent;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.util.Lumber;

import twitter4j.TwitterException;

public class UserDataSyncService extends IntentService {
    public static final int SYNC_USER_DATA_INTERVAL = 7200000;

    private static final String TAG = Lumber.makeLogTag(UserDataSyncService.class);

    public UserDataSyncService() {
        super("UserDataSyncService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        Lumber.LOGD(TAG, "Start syncing user data");

        DataStore ds = DataStore.get();
        for (Account account : DataStore.get().getAccounts()) {
            Lumber.LOGD(TAG, "Start syncing for account " + account.getScreenName());

            TwitterClient client = new TwitterClient();
            client.init(account, this);
            // Each list is fetched in its own try block, so a failed blocked-users fetch is logged
            // and the no-retweets fetch for that account still runs, as do the later accounts.
            try {
                ds.blockedUsers().set(account.getId(), client.getBlockedUserIds());
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot update blocked users for account " + account.getScreenName(), e);
            }
            try {
                ds.noRetweetsUsers().set(account.getId(), client.getNoRetweetsUsers());
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot update no retweet users for account " + account.getScreenName(), e);
            }
        }

        Lumber.LOGD(TAG, "Finished syncing user data");
    }
}

/*
 * Fetches new tweets for saved ("pinned") searches in the background, saves them and reports each
 * result on the EventBus. Intents choose a scope the same way as for pinned lists: one search
 * under the current account, the current account's searches, one given account, or every stored
 * account. Each search runs its stored query, paging downward from the newest result down to the
 * newest saved id, then filters muted content, saves the rest and posts EventPinnedSearchSynced. A
 * TwitterException posts a failure event for that search instead. There is only a forward sync.
 */
package it.tallarel.android.fenix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.sync.EventPinnedSearchSynced;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

public class PinnedSearchService extends IntentService {
    private static final String TAG = Lumber.makeLogTag(PinnedSearchService.class);

    public static final String ARG_ACCOUNT_ID = "arg_account_id";
    public static final String ACTION_SYNC_CURRENT_ACCOUNT = "action_sync_current_account";
    /**
     * A positive value here takes precedence over any action or account extra in onHandleIntent.
     */
    private static final String ARG_SEARCH_ID = "arg_search_id";
    private DataStore mStore;
    private Prefs mPrefs;
    private TwitterClient mClient;

    /**
     * Only the account id is set, so onHandleIntent takes the account branch for that account.
     */
    public static void syncAll(Context ctx, long accountId) {
        Intent i = new Intent(ctx, PinnedSearchService.class);
        i.putExtra(ARG_ACCOUNT_ID, accountId);
        ctx.startService(i);
    }

    /**
     * The search runs under whichever account is current when the intent is handled.
     */
    public static void syncSearch(Context ctx, long searchId) {
        Intent i = new Intent(ctx, PinnedSearchService.class);
        i.putExtra(ARG_SEARCH_ID, searchId);
        ctx.startService(i);
    }

    public PinnedSearchService() {
        super(PinnedSearchService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Refreshed per intent; syncSearch reads mPrefs and mStore, so these must be set first.
        mStore = DataStore.get();
        mPrefs = Prefs.get(this);
        mClient = TwitterClient.get();
        String action = intent.getAction();
        long searchId = intent.getLongExtra(ARG_SEARCH_ID, -1);
        Lumber.LOGD(TAG, "Start syncing pinned search");
        // The -1 default marks a missing extra, so the other branches decide the scope.
        if (searchId > 0) {
            Account currentAccount = mStore.getCurrentAccount();
            try {
                syncSearch(searchId, currentAccount.getId());
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync search" + searchId, e);
                // Posting a failure event keyed by the search id lets listeners stop waiting for
                // it.
                EventBus.getDefault().post(new EventPinnedSearchSynced(searchId, false));
            }
        } else if (ACTION_SYNC_CURRENT_ACCOUNT.equals(action)) {
            Account currentAccount = mStore.getCurrentAccount();
            if (currentAccount != null) {
                syncAccountSearches(currentAccount.getId());
            }
        } else if (intent.hasExtra(ARG_ACCOUNT_ID)) {
            // A missing extra yields -1, which syncAccountSearches skips.
            syncAccountSearches(intent.getLongExtra(ARG_ACCOUNT_ID, -1));
        } else {
            List<Account> accounts = mStore.getAccounts();
            for (Account account : accounts) {
                syncAccountSearches(account.getId());
            }
        }
        Lumber.LOGD(TAG, "Done synching pinned searches");
    }

    private void syncAccountSearches(long accountId) {
        // Negative ids sync nothing; each search's errors are caught separately, so the others
        // still run.
        if (accountId >= 0) {
            List<Long> pinnedSearches = getAccountPinnedSearches(this, accountId);
            for (Long searchId : pinnedSearches) {
                try {
                    syncSearch(searchId, accountId);
                } catch (TwitterException e) {
                    Lumber.LOGW(TAG, "Cannot sync search " + searchId, e);
                    EventBus.getDefault().post(new EventPinnedSearchSynced(searchId, false));
                }
            }
        }
    }

    /**
     * Collects the saved-search id of each navigation item whose id is ID_PINNED_SEARCH, in
     * navigation order; the result is empty when the account has no navigation.
     */
    public static List<Long> getAccountPinnedSearches(Context ctx, long accountId) {
        List<Long> result = Lists.emptyList();
        List<NavigationItem> navigation = Prefs.get(ctx).getNavigation(accountId);
        if (navigation != null) {
            for (NavigationItem item : navigation) {
                if (item.getId() == NavigationItem.ID_PINNED_SEARCH) {
                    // The cast relies on every ID_PINNED_SEARCH item being a
                    // PinnedSearchNavigationItem.
                    PinnedSearchNavigationItem pinned = (PinnedSearchNavigationItem) item;
                    long searchId = pinned.getPinnedSearchId();
                    result.add(searchId);
                }
            }
        }
        return result;
    }

    private void syncSearch(long searchId, long accountId) throws TwitterException {
        // The query text is stored in Prefs under the search id; the store keeps only the results.
        String query = mPrefs.getPinnedSearchQuery(searchId);
        long maxId = -1;
        // The newest saved id bounds the search from below, so only newer results come back.
        long sinceId = mStore.pinnedSearchStore().getMaxId(searchId);
        List<Status> tmp, newTweets = Lists.emptyList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int maxTweets = Integer.parseInt(prefs.getString(getString(R.string.pref_key_max_tweet_refresh), getString(R.string.pref_default_max_tweet_refresh)));
        // The setting divided by 200 per page, so 400 gives 2 pages, and below 200 still gives one
        // request.
        int pages = maxTweets / 200;
        // Paging continues only while pages are non-empty, pages remain, and sinceId is positive,
        // so a search with nothing saved fetches one page.
        do {
            tmp = TwitterClient.get().searchStatuses(query, sinceId, maxId);
            if (!tmp.isEmpty())
                maxId = tmp.get(tmp.size() - 1).getId() - 1;
            newTweets.addAll(tmp);
            pages--;
        } while (!tmp.isEmpty() && sinceId > 0 && pages > 0);
        // Filter muted stuff
        SyncFilter filter = new SyncFilter(mStore.getMuteFilters(accountId));
        // The account's mute filters drop statuses before anything is saved or announced.
        newTweets = filter.filter(newTweets);

        mStore.pinnedSearchStore().add(searchId, accountId, newTweets);
        List<Tweet> result = Lists.emptyList();
        for (Status s : newTweets) {
            Tweet tweet = TweetFactory.newTweet(s);
            result.add(tweet);
        }
        Lumber.LOGD(TAG, "Synced pinned searches, new tweets = " + result.size());
        // The false flag marks a forward sync, matching the flag used for pinned lists.
        EventPinnedSearchSynced event = new EventPinnedSearchSynced(searchId, result, false);
        EventBus.getDefault().post(event);
    }
}

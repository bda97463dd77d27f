/*
 * Fetches tweets for pinned Twitter lists in the background, saves them and reports each result on
 * the EventBus. The static starters queue intents, and onHandleIntent picks a scope: one list
 * under the current account, the current account's lists, one given account, or every stored
 * account. Each list id then goes through syncList, which picks backward paging when the intent
 * carries ACTION_SYNC_PAST and forward paging otherwise. Both directions filter muted content,
 * save what is left and post EventPinnedListSynced, and a TwitterException posts a failure event
 * for that list instead. The store, prefs and client fields are refreshed at the start of every
 * handled intent.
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
import it.tallarel.android.fenix.events.sync.EventPinnedListSynced;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

public class PinnedListService extends IntentService {
    private static final String TAG = Lumber.makeLogTag(PinnedListService.class);

    public static final String ARG_ACCOUNT_ID = "arg_account_id";
    public static final String ACTION_SYNC_CURRENT_ACCOUNT = "action_sync_current_account";
    /**
     * A positive value here takes precedence over any action or account extra in onHandleIntent.
     */
    private static final String ARG_LIST_ID = "arg_list_id";
    private DataStore mStore;
    private Prefs mPrefs;
    /**
     * Checked in syncList for every list the intent syncs, so it switches to backward paging
     * whatever scope is chosen; only syncListPast sets it.
     */
    private static final String ACTION_SYNC_PAST = "action_sync_pinned_list_past";
    private TwitterClient mClient;

    /**
     * No action is set, so onHandleIntent takes the account branch and syncs all of that account's
     * pinned lists forward.
     */
    public static void syncAll(Context ctx, long accountId) {
        Intent i = new Intent(ctx, PinnedListService.class);
        i.putExtra(ARG_ACCOUNT_ID, accountId);
        ctx.startService(i);
    }

    /**
     * The list is synced under whichever account is current when the intent runs, not when it is
     * queued.
     */
    public static void syncList(Context ctx, long listId) {
        Intent i = new Intent(ctx, PinnedListService.class);
        i.putExtra(ARG_LIST_ID, listId);
        ctx.startService(i);
    }

    public static void syncListPast(Context ctx, long listId) {
        Intent i = new Intent(ctx, PinnedListService.class);
        i.setAction(ACTION_SYNC_PAST);
        i.putExtra(ARG_LIST_ID, listId);
        ctx.startService(i);
    }

    public PinnedListService() {
        super(PinnedListService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Assigned per intent because sync and syncPast read these fields, so they must be set
        // before any sync call below.
        mStore = DataStore.get();
        mPrefs = Prefs.get(this);
        mClient = TwitterClient.get();
        String action = intent.getAction();
        long listId = intent.getLongExtra(ARG_LIST_ID, -1);
        Lumber.LOGD(TAG, "Start syncing pinned list");
        // The -1 default marks a missing extra; zero or negative ids also fall through to the
        // account branches.
        if (listId > 0) {
            Account currentAccount = mStore.getCurrentAccount();
            try {
                syncList(action, listId, currentAccount.getId());
            } catch (TwitterException e) {
                Lumber.LOGW(TAG, "Cannot sync list " + listId, e);
                // The failure event carries the list id, so listeners can stop waiting for that
                // list.
                EventBus.getDefault().post(new EventPinnedListSynced(listId, false));
            }
        } else if (ACTION_SYNC_CURRENT_ACCOUNT.equals(action)) {
            Account currentAccount = mStore.getCurrentAccount();
            if (currentAccount != null) {
                syncAccountLists(currentAccount.getId(), action);
            }
        } else if (intent.hasExtra(ARG_ACCOUNT_ID)) {
            // A missing extra yields -1, which syncAccountLists then skips.
            syncAccountLists(intent.getLongExtra(ARG_ACCOUNT_ID, -1), action);
        } else {
            // With no scope given, every stored account's pinned lists are synced in turn.
            List<Account> accounts = mStore.getAccounts();
            for (Account account : accounts) {
                syncAccountLists(account.getId(), action);
            }
        }
        Lumber.LOGD(TAG, "Done synching pinned list");
    }

    private void syncAccountLists(long accountId, String action) {
        // Negative ids, such as the -1 default, sync nothing and post no event.
        if (accountId >= 0) {
            List<Long> pinnedLists = getAccountPinnedLists(this, accountId);
            for (Long listId : pinnedLists) {
                // Errors are caught per list, so one failing list still lets the rest sync, each
                // failure posting its own event.
                try {
                    syncList(action, listId, accountId);
                } catch (TwitterException e) {
                    Lumber.LOGW(TAG, "Cannot sync list " + listId, e);
                    EventBus.getDefault().post(new EventPinnedListSynced(listId, false));
                }
            }
        }
    }

    /**
     * Walks the account's navigation items from Prefs in order and collects the list id of each
     * pinned-list item; returns an empty list when there is no navigation, and keeps any
     * duplicates.
     */
    public static List<Long> getAccountPinnedLists(Context ctx, long accountId) {
        List<Long> result = Lists.emptyList();
        List<NavigationItem> navigation = Prefs.get(ctx).getNavigation(accountId);
        if (navigation != null) {
            for (NavigationItem item : navigation) {
                if (item.getId() == NavigationItem.ID_PINNED_LIST) {
                    // The cast relies on every item whose id is ID_PINNED_LIST being a
                    // PinnedListNavigationItem.
                    PinnedListNavigationItem pinned = (PinnedListNavigationItem) item;
                    long listId = pinned.getListId();
                    result.add(listId);
                }
            }
        }
        return result;
    }

    private void syncList(String action, long listId, long accountId) throws TwitterException {
        if (ACTION_SYNC_PAST.equals(action)) {
            syncPast(listId, accountId);
        } else
            sync(listId, accountId);
    }

    private void sync(long listId, long accountId) throws TwitterException {
        // The newest stored id becomes the lower bound, so only tweets newer than what is saved
        // are requested.
        long sinceId = mStore.pinnedListStore().getMaxId(listId);
        long maxId = -1;
        List<Status> tmp, newTweets = Lists.emptyList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string and must parse as an integer, or parseInt throws.
        int maxTweets = Integer.parseInt(prefs.getString(getString(R.string.pref_key_max_tweet_refresh), getString(R.string.pref_default_max_tweet_refresh)));
        // At 200 statuses per page, a setting of 600 gives 3 pages; a setting of 100 gives 0, yet
        // the loop still makes one request.
        int pages = maxTweets / 200;
        // Paging stops after an empty page, after the page budget runs out, or at once when
        // sinceId is not positive, so a list with nothing stored gets a single page.
        do {
            tmp = TwitterClient.get().getListStatus(listId, sinceId, maxId);
            if (!tmp.isEmpty())
                maxId = tmp.get(tmp.size() - 1).getId() - 1;
            newTweets.addAll(tmp);
            pages--;
        } while (!tmp.isEmpty() && sinceId > 0 && pages > 0);
        // Filter muted stuff
        SyncFilter filter = new SyncFilter(mStore.getMuteFilters(accountId));
        // The account's mute filters are applied before saving, so muted tweets are neither stored
        // nor announced.
        newTweets = filter.filter(newTweets);

        mStore.pinnedListStore().add(listId, accountId, newTweets);
        List<Tweet> result = Lists.emptyList();
        for (Status s : newTweets) {
            Tweet tweet = TweetFactory.newTweet(s);
            result.add(tweet);
        }
        Lumber.LOGD(TAG, "Synced timeline, new tweets = " + result.size());
        // The false flag marks a forward sync; syncPast sends true.
        EventPinnedListSynced event = new EventPinnedListSynced(listId, result, false);
        EventBus.getDefault().post(event);
    }

    private void syncPast(long listId, long accountId) throws TwitterException {
        long maxId = -1;
        List<Status> tmp;
        List<Tweet> newTweets = Lists.emptyList();
        int size = mStore.pinnedListStore().getSize(listId);
        // Once the list holds 1000 or more stored tweets, no request is made, but an event with an
        // empty list is still posted.
        if (size < 1000) {
            // One below the oldest stored id, so the single page returned lies entirely before
            // what is already saved.
            maxId = mStore.pinnedListStore().getMinId(listId) - 1;
            // A sinceId of -1 sets no lower bound, and only one page is fetched, with no loop.
            tmp = mClient.getListStatus(listId, -1, maxId);
            SyncFilter filter = new SyncFilter(mStore.getMuteFilters(accountId));
            tmp = filter.filter(tmp);
            mStore.pinnedListStore().add(listId, accountId, tmp);
            for (Status s : tmp)
                newTweets.add(TweetFactory.newTweet(s));
        }
        Lumber.LOGD(TAG, "Synced list backward, new tweets = " + newTweets.size());
        // The true flag tells listeners these tweets are older ones, appended below the stored
        // ones.
        EventPinnedListSynced event = new EventPinnedListSynced(listId, newTweets, true);
        EventBus.getDefault().post(event);
    }
}

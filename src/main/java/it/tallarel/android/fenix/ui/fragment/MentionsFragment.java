/*
 * Shows the current account's mentions from the local store, loaded once per instance by a loader
 * job and kept up to date by SyncService. Loaded and synced events are filtered by account and
 * handed to the PositionableTweetListFragment base, which tracks the read position. The last-read
 * id is stored per account in DataStore. When isTweetMarkerEnabled allows, saving also queues
 * JobSyncMentionsLastRead to send it on, and a marker update event moves the list to it once
 * tweets are loaded. Refresh and paging back ask SyncService for newer or older mentions, and
 * EventMentionsSynced brings the result back.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.events.EventMentionsFiltered;
import it.tallarel.android.fenix.events.EventMentionsLastReadSync;
import it.tallarel.android.fenix.events.EventMentionsScrolled;
import it.tallarel.android.fenix.events.loader.EventMentionsLoaded;
import it.tallarel.android.fenix.events.sync.EventMentionsSynced;
import it.tallarel.android.fenix.jobs.JobFetchMentionsLastRead;
import it.tallarel.android.fenix.jobs.JobSyncMentionsLastRead;
import it.tallarel.android.fenix.jobs.offline.JobLoadMentions;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.fragment.base.PositionableTweetListFragment;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;

/**
 * Mentions of the current account, from the local store, refreshed by SyncService.
 */
public class MentionsFragment extends PositionableTweetListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_tweets));
        // mInitialized, kept by the base class, lets only the first pass on this instance queue a
        // load; a later pass keeps the list it already has.
        if (!mInitialized) {
            setListLoading(true);
            loadData();
            mInitialized = true;
        } else {
            setListLoading(false);
        }
        // While streaming, the marker is not fetched by the REST sync, so it is fetched here.
        if (SyncService.isStreaming(getActivity()) && isTweetMarkerEnabled()) {
            getNetworkJobManager().addJobInBackground(new JobFetchMentionsLastRead(mCurrentAccount));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications are cleared only when this page is the one the user sees.
        if (getUserVisibleHint()) {
            NotificationManager.clearMentions(getActivity(), mCurrentAccount);
        }
    }

    private void loadData() {
        getLoaderJobManager().addJobInBackground(new JobLoadMentions(mCurrentAccount.getId()));
    }

    public void onEventMainThread(EventMentionsLoaded event) {
        // Events for other accounts are ignored here and in the synced and marker handlers.
        if (event.accountId == mCurrentAccount.getId()) {
            onTweetsLoaded(event.data);
        }
    }

    public void onEventMainThread(EventMentionsSynced event) {
        if (event.accountId == mCurrentAccount.getId()) {
            onTweetsSynced(event.success, event.isTailUpdate, event.newTweets);
        }
    }

    public void onEventMainThread(EventMentionsLastReadSync event) {
        if (event.accountId == mCurrentAccount.getId()) {
            updateLastRead();
            // The marker is always re-read, but the unread count and the scroll need the list, so
            // they wait until tweets are loaded.
            if (mTweetsLoaded) {
                updateUnreadCount();
                scrollToLastRead();
            }
        }
    }

    public void onEventMainThread(EventMentionsFiltered event) {
        // A filter change reloads from the store, whatever the account, and shows loading until
        // EventMentionsLoaded.
        setListLoading(true);
        loadData();
    }

    @Override
    public void onRefresh() {
        // Tells the base class this sync was asked for by the user.
        mRequestedManualRefresh = true;
        SyncService.syncMentions(getActivity(), SyncService.Direction.FORWARD);
    }

    @Override
    protected void loadPastTweets() {
        // BACKWARD asks for mentions older than those stored.
        SyncService.syncMentions(getActivity(), SyncService.Direction.BACKWARD, true);
    }

    @Override
    protected long getLastRead() {
        return mDataStore.getMentionsLastRead(mCurrentAccount.getId());
    }

    @Override
    protected void saveLastRead(long lastReadTweetId, boolean propagate) {
        // The store is always updated; the marker job is queued only when the caller asks to
        // propagate and the marker is enabled.
        mDataStore.setMentionsLastRead(mCurrentAccount.getId(), lastReadTweetId, false);
        if (propagate && isTweetMarkerEnabled()) {
            getNetworkJobManager().addJobInBackground(new JobSyncMentionsLastRead(lastReadTweetId));
        }
    }

    @Override
    protected int getUnreadCount(long lastReadTweetId) {
        // The store counts the mentions after the given id for this account.
        return mDataStore.getMentionsUnreadCount(mCurrentAccount.getId(), lastReadTweetId);
    }

    @Override
    protected void dispatchScrollEvent() {
        // Posted on the default bus for whoever follows mention scrolling.
        EventBus.getDefault().post(new EventMentionsScrolled());
    }

    @Override
    public String getTitle() {
        return getString(R.string.mentions);
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_quote);
    }
}

/*
 * Shows the tweets of one pinned search from the local store. The search id comes from the
 * fragment arguments and keys everything: the one-time loader job, the loaded and synced events it
 * accepts, and the last-read id and unread count in DataStore's pinned-search store. Paging back
 * is switched off, so only PinnedSearchService refreshes reach newer tweets. The title is the
 * query saved in Prefs under the same id.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.EventPinnedSearchScrolled;
import it.tallarel.android.fenix.events.loader.EventPinnedSearchLoaded;
import it.tallarel.android.fenix.events.sync.EventPinnedSearchSynced;
import it.tallarel.android.fenix.jobs.offline.JobLoadPinnedSearch;
import it.tallarel.android.fenix.service.PinnedSearchService;
import it.tallarel.android.fenix.ui.fragment.base.PositionableTweetListFragment;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

/**
 * Tweets of a pinned search, from the local store, refreshed by PinnedSearchService (newer tweets
 * only: the service has no paging back).
 */
public class PinnedSearchFragment extends PositionableTweetListFragment {
    private static final String ARG_SEARCH_ID = "arg_search_id";

    /**
     * Read from the arguments before the base onCreate runs; each event handler and store call is
     * keyed by it.
     */
    private long mSearchId;

    /**
     * The id travels in the fragment arguments, so it is there again after the framework recreates
     * the fragment.
     */
    public static PinnedSearchFragment newInstance(long searchId) {
        PinnedSearchFragment f = new PinnedSearchFragment();
        f.setArguments(BundlePacker.get().putLong(ARG_SEARCH_ID, searchId).pack());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first: the base class reads the last read id in onCreate.
        mSearchId = getArguments().getLong(ARG_SEARCH_ID);
        super.onCreate(savedInstanceState);
        // Set after the base onCreate, so it applies on top of what the base sets up there.
        setCanLoadPastItems(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_tweets));
        // Only the first pass on this instance loads; later passes keep the current list.
        if (!mInitialized) {
            setListLoading(true);
            getLoaderJobManager().addJobInBackground(new JobLoadPinnedSearch(mSearchId));
            mInitialized = true;
        } else {
            setListLoading(false);
        }
    }

    public void onEventMainThread(EventPinnedSearchLoaded event) {
        // Events for other pinned searches are ignored here and in the synced handler.
        if (event.searchId == mSearchId) {
            onTweetsLoaded(event.data);
        }
    }

    public void onEventMainThread(EventPinnedSearchSynced event) {
        if (event.searchId == mSearchId) {
            onTweetsSynced(event.success, event.isTailUpdate, event.newTweets);
        }
    }

    @Override
    public void onRefresh() {
        // Fetches newer results; EventPinnedSearchSynced brings them back.
        PinnedSearchService.syncSearch(getActivity(), mSearchId);
    }

    /**
     * Left empty: paging back is switched off in onCreate.
     */
    @Override
    protected void loadPastTweets() {
    }

    @Override
    protected long getLastRead() {
        return mDataStore.pinnedSearchStore().getLastReadId(mSearchId);
    }

    @Override
    protected void saveLastRead(long lastReadTweetId, boolean propagate) {
        // propagate is not used: the read position is only stored locally.
        mDataStore.pinnedSearchStore().setLastReadId(mSearchId, lastReadTweetId);
    }

    @Override
    protected int getUnreadCount(long lastReadTweetId) {
        // The store counts the tweets after the given id for this search.
        return mDataStore.pinnedSearchStore().getUnreadCount(mSearchId, lastReadTweetId);
    }

    @Override
    protected void dispatchScrollEvent() {
        EventBus.getDefault().post(new EventPinnedSearchScrolled());
    }

    @Override
    public String getTitle() {
        // The saved query for this id is the title.
        return Prefs.get(getActivity()).getPinnedSearchQuery(mSearchId);
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_list_2);
    }
}

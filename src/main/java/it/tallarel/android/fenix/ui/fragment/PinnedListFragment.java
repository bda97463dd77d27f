/*
 * Shows the tweets of one pinned user list from the local store. The list id comes from the
 * fragment arguments and keys everything: the one-time loader job, the loaded and synced events it
 * accepts, and the last-read id and unread count in DataStore's pinned-list store.
 * PinnedListService fetches newer tweets on refresh and older ones when paging back. The read
 * position is saved only locally, since saveLastRead ignores propagate.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventPinnedListScrolled;
import it.tallarel.android.fenix.events.loader.EventPinnedListLoaded;
import it.tallarel.android.fenix.events.sync.EventPinnedListSynced;
import it.tallarel.android.fenix.jobs.offline.JobLoadPinnedList;
import it.tallarel.android.fenix.service.PinnedListService;
import it.tallarel.android.fenix.ui.fragment.base.PositionableTweetListFragment;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

/**
 * Tweets of a pinned user list, from the local store, refreshed by PinnedListService.
 */
public class PinnedListFragment extends PositionableTweetListFragment {
    private static final String ARG_LIST_ID = "arg_list_id";

    /**
     * Read from the arguments before the base onCreate runs; each event handler and store call is
     * keyed by it.
     */
    private long mListId;

    /**
     * The id travels in the fragment arguments, so it is there again after the framework recreates
     * the fragment.
     */
    public static PinnedListFragment newInstance(long listId) {
        PinnedListFragment f = new PinnedListFragment();
        f.setArguments(BundlePacker.get().putLong(ARG_LIST_ID, listId).pack());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first: the base class reads the last read id in onCreate.
        mListId = getArguments().getLong(ARG_LIST_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_tweets));
        // Only the first pass on this instance loads; later passes keep the current list.
        if (!mInitialized) {
            setListLoading(true);
            getLoaderJobManager().addJobInBackground(new JobLoadPinnedList(mListId));
            mInitialized = true;
        } else {
            setListLoading(false);
        }
    }

    public void onEventMainThread(EventPinnedListLoaded event) {
        // Events for other pinned lists are ignored here and in the synced handler.
        if (event.listId == mListId) {
            onTweetsLoaded(event.data);
        }
    }

    public void onEventMainThread(EventPinnedListSynced event) {
        if (event.listId == mListId) {
            onTweetsSynced(event.success, event.isTailUpdate, event.newTweets);
        }
    }

    @Override
    public void onRefresh() {
        // Newer tweets for this list; EventPinnedListSynced brings the result back.
        PinnedListService.syncList(getActivity(), mListId);
    }

    @Override
    protected void loadPastTweets() {
        // Older tweets, for paging back at the end of the list.
        PinnedListService.syncListPast(getActivity(), mListId);
    }

    @Override
    protected long getLastRead() {
        return mDataStore.pinnedListStore().getLastReadId(mListId);
    }

    @Override
    protected void saveLastRead(long lastReadTweetId, boolean propagate) {
        // propagate is not used: the read position is only stored locally.
        mDataStore.pinnedListStore().setLastReadId(mListId, lastReadTweetId);
    }

    @Override
    protected int getUnreadCount(long lastReadTweetId) {
        return mDataStore.pinnedListStore().getUnreadCount(mListId, lastReadTweetId);
    }

    @Override
    protected void dispatchScrollEvent() {
        EventBus.getDefault().post(new EventPinnedListScrolled());
    }

    @Override
    public String getTitle() {
        // The title comes from the stored list; if none is found the title is empty.
        UserList list = mDataStore.getUserList(mListId);
        return list != null ? list.getName() : "";
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_list_2);
    }
}

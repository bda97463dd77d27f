/*
 * Lists the current account's interactions in a retained ItemListFragment and tracks how many are
 * newer than a last-read id. The first onActivityCreated queues JobLoadInteraction, whose
 * EventInteractionsLoaded fills the adapter; EventInteractionsSynced then prepends single new
 * items. Pull to refresh starts a SyncService sync, and EventSyncComplete stops the spinner. When
 * scrolling stops on a newer item, its id is saved as the last-read mark in DataStore. The unread
 * count shown in the host's title is then recomputed.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.InteractionAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.events.EventInteractionsScrolled;
import it.tallarel.android.fenix.events.EventSyncComplete;
import it.tallarel.android.fenix.events.loader.EventInteractionsLoaded;
import it.tallarel.android.fenix.events.sync.EventInteractionsSynced;
import it.tallarel.android.fenix.jobs.offline.JobLoadInteraction;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;
import it.tallarel.android.fenix.ui.fragment.base.ItemListFragment;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Likes, retweets, quotes of the current account's tweets and new followers, from the local store,
 * with a last-read position like the tweet pages.
 */
public class ActivityFragment extends ItemListFragment<Interaction> implements FragmentTitleProvider {

    /**
     * The host activity, handed to the adapter so row actions reach it.
     */
    private TweetEventListener mTweetEventListener;
    private Account mCurrentAccount;
    /**
     * Interaction id of the newest item read; the unread count covers items past it.
     */
    private long mLastRead;
    private int mUnreadCount;
    /**
     * Survives recreation because the instance is retained, so data is loaded only once.
     */
    private boolean mInitialized = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mTweetEventListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            // A host without TweetEventListener fails here, on attach, with a clear message.
            throw new ClassCastException(activity.toString() + " must implement TweetEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the account, mark and mInitialized across configuration changes.
        setRetainInstance(true);
        // Older items are never paged in, which is why loadPastTweets is empty.
        setCanLoadPastItems(false);
        mCurrentAccount = DataStore.get().getCurrentAccount();
        // The mark is read once here; after that it moves only through onScrollStateChanged.
        mLastRead = DataStore.get().getInteractionLastRead(mCurrentAccount.getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPullToRefresh();
        setEmptyText(getString(R.string.no_activity));
        // The first creation shows a spinner and loads from the store. After a retained recreation
        // the existing data is shown without reloading.
        if (!mInitialized) {
            setListLoading(true);
            loadData();
            mInitialized = true;
        } else {
            setListLoading(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when this page is the one the user sees are its notifications cleared and the title
        // refreshed.
        if (getUserVisibleHint()) {
            NotificationManager.clearActivity(getActivity(), mCurrentAccount);
            ((TitledActivity) getActivity()).updateTitle();
        }
    }

    @Override
    protected BindableListAdapter<Interaction> initAdapter() {
        return new InteractionAdapter(getActivity(), new ArrayList<Interaction>(), mTweetEventListener);
    }

    private void loadData() {
        getLoaderJobManager().addJobInBackground(new JobLoadInteraction(mCurrentAccount.getId()));
    }

    private void updateUnreadCount() {
        mUnreadCount = DataStore.get().getInteractionUnreadCount(mCurrentAccount.getId(), mLastRead);
        if (getActivity() instanceof TitledActivity) {
            ((TitledActivity) getActivity()).updateTitle();
        }
    }

    public void onEventMainThread(EventInteractionsLoaded event) {
        // Events for another account, for example after an account switch, are ignored.
        if (event.accountId == mCurrentAccount.getId()) {
            getAdapter().setData(event.data);
            updateUnreadCount();
            setListLoading(false);
        }
    }

    public void onEventMainThread(EventInteractionsSynced event) {
        // Besides matching the account, the event must carry an item, and the adapter must already
        // exist.
        if (event.accountId == mCurrentAccount.getId() && event.newInteraction != null && getAdapter() != null) {
            getAdapter().prepend(Collections.singletonList(event.newInteraction));
            updateUnreadCount();
        }
    }

    /**
     * A sync posts an event per new interaction only, so the end of the sync ends the refresh.
     */
    public void onEventMainThread(EventSyncComplete event) {
        // Ends the pull-to-refresh spinner for any sync, whatever account or data it covered.
        setRefreshComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Header rows are subtracted to get the adapter position; with one header and first
        // visible row 3, this gives item 2.
        int position = view.getFirstVisiblePosition() - getListView().getHeaderViewsCount();
        // The mark moves only when scrolling stops on an in-range item with a larger id, so
        // scrolling back never lowers it.
        if (scrollState == SCROLL_STATE_IDLE && position >= 0 && position < getAdapter().getCount()
                && getAdapter().getItem(position).getId() > mLastRead) {
            mLastRead = getAdapter().getItem(position).getId();
            DataStore.get().setInteractionsLastRead(mCurrentAccount.getId(), mLastRead);
            updateUnreadCount();
            // Posts a notice that the last-read mark has moved.
            EventBus.getDefault().post(new EventInteractionsScrolled());
        }
    }

    @Override
    public void onRefresh() {
        // Results come back as EventInteractionsSynced and EventSyncComplete.
        SyncService.syncActivities(getActivity());
    }

    @Override
    protected void loadPastTweets() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.activity);
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_playback_repeat);
    }

    @Override
    public void scrollToTop() {
        // Position 0 is the top row of the list, including any header.
        getListView().setSelection(0);
    }

    @Override
    public void scrollToLastRead() {
        // When the mark's item is not in the adapter, or there is no adapter, the list stays where
        // it is.
        int position = getAdapter() != null ? getAdapter().getItemPosition(mLastRead) : -1;
        if (position != -1) {
            // Header rows are added back to turn the adapter position into a list position.
            getListView().setSelection(position + getListView().getHeaderViewsCount());
        }
    }
}

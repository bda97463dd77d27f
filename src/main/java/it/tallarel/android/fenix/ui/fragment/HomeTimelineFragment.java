package it.tallarel.android.fenix.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.SyncError;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventHomeTimelineFiltered;
import it.tallarel.android.fenix.events.EventHomeTimelineScrolled;
import it.tallarel.android.fenix.events.EventTimelineLastReadSync;
import it.tallarel.android.fenix.events.EventTweetPosted;
import it.tallarel.android.fenix.events.loader.EventHomeTimelineLoaded;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.jobs.JobFetchTimelineLastRead;
import it.tallarel.android.fenix.jobs.JobSyncTimelineLastRead;
import it.tallarel.android.fenix.jobs.offline.JobLoadHomeTimeline;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.service.UserDataSyncService;
import it.tallarel.android.fenix.ui.fragment.base.PositionableTweetListFragment;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public class HomeTimelineFragment extends PositionableTweetListFragment {
    private static final String TAG = Lumber.makeLogTag(HomeTimelineFragment.class);

    private List<Tweet> mNewPendingTweets;

    private boolean mDataLoaded = false;
    private boolean mPinToTop = false;

    private long mForceScrollPosition = -1L;
    private int mForceScrollDelta = 0;

    public static HomeTimelineFragment newInstance(boolean firstLaunch) {
        HomeTimelineFragment f = new HomeTimelineFragment();
        f.setArguments(BundlePacker.get()
                .putBoolean("arg_first_launch", firstLaunch)
                .pack());
        return f;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventTimelineLastReadSync event) {
        if (event.accountId == mCurrentAccount.getId()) {
            updateLastRead();

            if (mDataLoaded) {
                updateUnreadCount();
                scrollToLastRead();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventHomeTimelineLoaded event) {
        if (event.accountId == mCurrentAccount.getId()) {
            getAdapter().setData(event.data);

            // Tweets from a sync that finished before the first local load were held back; they go
            // in front of the loaded data and are then dropped so they are added only once.
            if (mNewPendingTweets != null) {
                getAdapter().prepend(mNewPendingTweets);
                mNewPendingTweets = null;
            }

            updateUnreadCount();

            // A saved or filter-time scroll position wins over the last-read position; -1 means
            // none, and it is reset after one use.
            if (mForceScrollPosition >= 0) {
                setScrollPosition(mForceScrollPosition, mForceScrollDelta);
                mForceScrollPosition = -1;
            } else {
                scrollToLastRead();
            }

            setListLoading(false);
            mDataLoaded = true;
            Lumber.LOGD(TAG, "HomeTimeline loaded (#" + event.data.size() + ")");
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventTweetPosted event) {
        if (refreshAfterTweet()) {
            SyncService.syncAll(getActivity(), false);
        }
    }

    private boolean refreshAfterTweet() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean(getString(R.string.pref_key_refresh_on_tweet), false);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventHomeTimelineSynced event) {
        // make sure we are needed
        if (event.accountId == mCurrentAccount.getId()) {
            if (event.success) {
                if (event.isTailUpdate) {
                    // An empty page of older tweets means the end of the timeline, so further
                    // backward loads are turned off.
                    mCanLoadPastTweets = !event.newTweets.isEmpty();
                    setLoadingFooterVisibile(false);
                    setLoadingPastItems(false);

                    getAdapter().append(event.newTweets);
                } else  {

                    // Until local data is loaded, new tweets are kept aside and merged by the load
                    // handler instead of being prepended to an empty adapter.
                    if (mDataLoaded) {
                        getAdapter().prepend(event.newTweets);
                        updateLastRead();
                        updateUnreadCount();

                        // With pin-to-top and streaming, the list follows new tweets only when the
                        // user is already at the top; otherwise the reading position is kept.
                        if (mPinToTop && SyncService.isStreaming(getActivity())) {
                            if (getListView().getFirstVisiblePosition() == 0) {
                                scrollToTop();
                            } else {
                                restoreScrollPosition();
                            }
                        } else if (isTweetMarkerEnabled() && mRequestedManualRefresh) {
                            scrollToLastRead();
                        } else {
                            restoreScrollPosition();
                        }
                    } else {
                        mNewPendingTweets = event.newTweets;
                    }
                }
            } else {
                Crashlytics.logException(new SyncError("There was an error while refreshing the timeline (" + event.statusCode + ")"));
                // A failed sync names no direction, so a backward load that may be waiting for it
                // ends here too and can be asked for again.
                setLoadingPastItems(false);
            }

            // Before the first load the loading state stays on, so the list does not show as empty
            // before data arrives.
            if (mDataLoaded) {
                setRefreshComplete();
                setListLoading(false);
            }

            // Any sync result, even a failure, uses up a pending manual-refresh request.
            mRequestedManualRefresh = false;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventHomeTimelineFiltered event) {
        // Clearing this flag makes the list count as uninitialized again while the filtered data
        // reloads.
        mInitialized = false;
        setListLoading(true);

        // Keeps the tweet id and pixel offset at the top of the list so the reloaded filtered
        // timeline can come back to the same spot.
        mForceScrollPosition = getScrollItemId();
        mForceScrollDelta = getScrollDelta();

        JobLoadHomeTimeline job = new JobLoadHomeTimeline(mCurrentAccount.getId());
        getLoaderJobManager().addJobInBackground(job);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mForceScrollPosition = savedInstanceState.getLong("scrollItemId", -1);
            mForceScrollDelta = savedInstanceState.getInt("scrollDelta", 0);
        } else {
            mForceScrollPosition = -1;
        }

        if (!mInitialized) {
            setListLoading(true);

            Bundle args = getArguments();
            // On first launch there is no local data to load, so the timeline counts as loaded and
            // a full sync fills it directly; user data is also fetched in a separate service.
            if (args != null && args.getBoolean("arg_first_launch")) {
                mDataLoaded = true;
                // sync right away
                setRefreshing(true);
                doSync(true);
                getActivity().startService(new Intent(getActivity(), UserDataSyncService.class));
            } else {
                JobLoadHomeTimeline job = new JobLoadHomeTimeline(mCurrentAccount.getId());
                getLoaderJobManager().addJobInBackground(job);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // With refresh-on-startup enabled, the first sync after start is treated as
                // manual, so it scrolls to the last-read marker.
                mRequestedManualRefresh = prefs.getBoolean(getString(R.string.pref_key_refresh_on_startup), false);
            }

            mInitialized = true;
        } else {
            setListLoading(false);
        }

        // While streaming, the last-read marker is fetched again each time the activity is
        // created, so the position stays current.
        if (SyncService.isStreaming(getActivity()) && Prefs.isTweetMarkerEnabled(getActivity())) {
            Lumber.LOGD(TAG, "We are streaming. Fetching Tweet Marker on activity created.");
            getNetworkJobManager().addJobInBackground(new JobFetchTimelineLastRead(mCurrentAccount));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager.clearHomeTimeline(getActivity(), mCurrentAccount);
        NotificationManager.clearFavoriteUsers(getActivity(), mCurrentAccount);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read again on each resume so a changed preference applies without recreating the
        // fragment.
        mPinToTop = prefs.getBoolean(getString(R.string.pref_key_pin_to_top), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        long scrollItemId = getScrollItemId();
        int scrollDelta = getScrollDelta();

        outState.putLong("scrollItemId", scrollItemId);
        outState.putInt("scrollDelta", scrollDelta);
    }

    @Override
    public void onRefresh() {
        mRequestedManualRefresh = true;
        doSync(false);
    }

    private void doSync(boolean syncAll) {
        if (syncAll) {
            SyncService.syncAll(getActivity(), true);
        } else {
            SyncService.syncHomeTimeline(getActivity(), SyncService.Direction.FORWARD);
        }
    }

    @Override
    protected long getLastRead() {
        return mDataStore.getTimelineLastRead(mCurrentAccount.getId());
    }

    @Override
    protected void saveLastRead(long lastReadTweetId, boolean propagate) {
        mDataStore.setTimelineLastRead(mCurrentAccount.getId(), lastReadTweetId);

        // The last-read id is always saved locally; it is only sent to the network when
        // propagation is requested and Tweet Marker is enabled.
        if (propagate && isTweetMarkerEnabled()) {
            getNetworkJobManager().addJobInBackground(new JobSyncTimelineLastRead(lastReadTweetId));
        }
    }

    @Override
    protected int getUnreadCount(long lastReadTweetId) {
        return mDataStore.getHomeTimelineUnreadCount(mCurrentAccount.getId(), lastReadTweetId);
    }

    @Override
    protected void dispatchScrollEvent() {
        EventBus.getDefault().post(new EventHomeTimelineScrolled());
    }

    @Override
    protected void loadPastTweets() {
        // Does nothing once a backward sync has returned no tweets.
        if (mCanLoadPastTweets) {
            setLoadingFooterVisibile(true);
            SyncService.syncHomeTimeline(getActivity(), SyncService.Direction.BACKWARD, true);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.timeline);
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_home);
    }
}

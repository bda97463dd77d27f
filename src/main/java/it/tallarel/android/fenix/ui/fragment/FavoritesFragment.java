/*
 * Shows the account's liked tweets, fetched from the network in pages with JobFetchFavorites and
 * received as EventFetchedFavorites. The first fetch has no bounds. Refresh asks for tweets newer
 * than the first item, and paging asks for tweets older than the last item; -1 is passed for any
 * bound that is not set. Head results are prepended and tail results appended, and every event
 * ends all loading and refresh indicators.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventFetchedFavorites;
import it.tallarel.android.fenix.jobs.JobFetchFavorites;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;
import it.tallarel.android.fenix.ui.fragment.base.TweetListFragment;
import it.tallarel.android.fenix.util.Util;

public class FavoritesFragment extends TweetListFragment implements FragmentTitleProvider {
    private boolean mInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCanLoadPastItems(true);
        setEmptyText(getString(R.string.no_likes));
        initPullToRefresh();

        // When offline nothing is fetched and mInitialized stays false. The first fetch is then
        // tried again the next time the activity is created with a network.
        if (!Util.isNetworkAvailable(getActivity())) {
            setListLoading(false);
        } else {
            if (!mInitialized) {
                setListLoading(true);
                getNetworkJobManager().addJobInBackground(new JobFetchFavorites(-1, -1));
                mInitialized = true;
            } else {
                setListLoading(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        forceUpdateTitle();
    }

    private void forceUpdateTitle() {
        // Only the fragment visible to the user updates the title. The host activity must be a
        // TitledActivity or the cast throws.
        if (getUserVisibleHint()) {
            ((TitledActivity) getActivity()).updateTitle();
        }
    }

    /**
     * Events are not filtered, so any EventFetchedFavorites is taken. An empty tail page or a
     * failed tail fetch turns off further paging. A failed head fetch only stops the indicators.
     */
    public void onEventMainThread(EventFetchedFavorites event) {
        if (event.success) {
            if (event.isTailUpdate) {
                getAdapter().append(event.tweets);
                setCanLoadPastItems(!event.tweets.isEmpty());
            } else {
                getAdapter().prepend(event.tweets);
            }
        } else if (event.isTailUpdate) {
            setCanLoadPastItems(false);
        }

        setLoadingPastItems(false);
        setRefreshComplete();
        setListLoading(false);
    }

    @Override
    public void onRefresh() {
        if (!Util.isNetworkAvailable(getActivity())) {
            setRefreshComplete();
            Notification.showInfo(getActivity(), getString(R.string.you_are_offline));
        } else {
            // Item 0 is the newest shown; if its id is 120, refresh asks for tweets after 120. An
            // empty list asks with no lower bound.
            long sinceId = getAdapter().isEmpty() ? -1 : getAdapter().getItem(0).getId();
            getNetworkJobManager().addJobInBackground(new JobFetchFavorites(sinceId, -1));
        }
    }

    @Override
    protected void loadPastTweets() {
        // The last item is the oldest shown, and its id becomes the upper bound of the next page.
        long lastId = getAdapter().isEmpty() ? -1 : getAdapter().getLastItem().getId();
        getNetworkJobManager().addJobInBackground(new JobFetchFavorites(-1, lastId));
    }

    @Override
    public String getTitle() {
        return getString(R.string.likes);
    }

    @Override
    public int getUnreadCount() {
        // Likes have no unread tracking, so the count is always zero.
        return 0;
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_star);
    }

    @Override
    public void scrollToTop() {
        getListView().setSelection(0);
    }

    @Override
    public void scrollToLastRead() {
        // With no last-read id kept, jumping to last read means going to the top.
        scrollToTop();
    }
}

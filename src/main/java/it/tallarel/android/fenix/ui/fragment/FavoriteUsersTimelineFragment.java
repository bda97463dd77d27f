/*
 * Shows the favorite-users timeline for the current account. A job on the loader job manager
 * fetches the data, and the matching EventFavoriteUsersTimelineLoaded fills the adapter. Refresh
 * does not load anything directly: it syncs the home timeline forward. The resulting
 * EventHomeTimelineSynced makes the fragment save its scroll anchor and queue the loader job
 * again, so the reloaded list lands where the user was. The last-read id is kept in Prefs and
 * unread counts come from mDataStore, both keyed by the account id.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.loader.EventFavoriteUsersTimelineLoaded;
import it.tallarel.android.fenix.events.sync.EventHomeTimelineSynced;
import it.tallarel.android.fenix.jobs.offline.JobLoadFavoriteUsersTimeline;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.activity.FavoriteUsersActivity;
import it.tallarel.android.fenix.ui.fragment.base.PositionableTweetListFragment;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;

public class FavoriteUsersTimelineFragment extends PositionableTweetListFragment {
    private static final String TAG = Lumber.makeLogTag(FavoriteUsersTimelineFragment.class);

    /**
     * Item id used as the scroll anchor after a sync. It stays -1 until the first sync, so the
     * first loaded data scrolls to the last-read tweet instead.
     */
    private long mScrollPosition = -1;
    /**
     * Pixel offset paired with mScrollPosition and passed with it to setScrollPosition.
     */
    private int mScrollDelta = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Past items are never paged here, which matches the empty loadPastTweets.
        setCanLoadPastItems(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_fav_users, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_show_favorite_users) {
            startActivity(new Intent(getActivity(), FavoriteUsersActivity.class));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void loadPastTweets() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_tweets));
        setListLoading(false);
        // mInitialized comes from the base class. Guarding on it keeps the loader job from being
        // queued again if onActivityCreated runs another time on this instance.
        if (!mInitialized) {
            loadData();
            mInitialized = true;
        }
    }

    private void loadData() {
        getLoaderJobManager().addJobInBackground(new JobLoadFavoriteUsersTimeline(mCurrentAccount.getId()));
    }

    /**
     * Events for other accounts are dropped. With a saved anchor, say item id 500 and delta 12,
     * the list returns to that item 12 pixels off. With the initial -1 it jumps to the last-read
     * tweet.
     */
    public void onEventMainThread(EventFavoriteUsersTimelineLoaded event) {
        if (event.accountId == mCurrentAccount.getId()) {
            getAdapter().setData(event.data);
            updateUnreadCount();
            if (mScrollPosition > 0) {
                setScrollPosition(mScrollPosition, mScrollDelta);
            } else {
                scrollToLastRead();
            }
        }
    }

    public void onEventMainThread(EventHomeTimelineSynced event) {
        if (event.accountId == mCurrentAccount.getId()) {
            // The anchor is captured before reloading so the new data can be positioned the same
            // way.
            mScrollPosition = getScrollItemId();
            mScrollDelta = getScrollDelta();
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // The reload happens later, when this sync's EventHomeTimelineSynced arrives.
        SyncService.syncHomeTimeline(getActivity(), SyncService.Direction.FORWARD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, always for the current account.
        NotificationManager.clearFavoriteUsers(getActivity(), mCurrentAccount);
    }

    @Override
    public String getTitle() {
        return getString(R.string.favorite_users);
    }

    @Override
    protected long getLastRead()  {
        return Prefs.get(getActivity()).getFavoriteUsersTimelineLastRead(mCurrentAccount.getId());
    }

    @Override
    protected void saveLastRead(long lastReadTweetId, boolean propagate) {
        // propagate is ignored; only this account's favorite-users last-read id is written.
        Prefs.get(getActivity()).setFavoriteUsersTimelineLastRead(mCurrentAccount.getId(), lastReadTweetId);
    }

    @Override
    protected int getUnreadCount(long lastReadTweetId) {
        return mDataStore.getFavoriteUsersUnreadCount(mCurrentAccount.getId(), lastReadTweetId);
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_fav_user);
    }

    /**
     * Left empty, so this fragment sends no scroll events.
     */
    @Override
    protected void dispatchScrollEvent() {

    }
}

package it.tallarel.android.fenix.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;

import java.util.List;

/**
 * A main-screen page of tweets with a last-read position: the top row becomes the last read
 * tweet when scrolling stops, the unread count is kept for the title, and the position is
 * propagated (e.g. to Tweet Marker) when the page pauses.
 */
public abstract class PositionableTweetListFragment extends TweetListFragment implements FragmentTitleProvider {

    protected Account mCurrentAccount;
    protected DataStore mDataStore;
    protected boolean mInitialized = false;
    protected boolean mTweetsLoaded = false;
    protected boolean mRequestedManualRefresh = false;

    /**
     * Starts at -1, so any real tweet id counts as newer until getLastRead is loaded.
     */
    private long mLastRead = -1;
    private int mUnreadCount;
    private boolean mLastReadChanged;

    protected abstract long getLastRead();

    protected abstract void saveLastRead(long lastReadTweetId, boolean propagate);

    protected abstract int getUnreadCount(long lastReadTweetId);

    protected abstract void dispatchScrollEvent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields and the adapter survive activity re-creation; onCreate runs only once per
        // instance.
        setRetainInstance(true);
        mDataStore = DataStore.get();
        mCurrentAccount = mDataStore.getCurrentAccount();
        // Read once here. onTweetsSynced reads it again after a sync.
        updateLastRead();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPullToRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLastReadChanged) {
            // Every idle scroll saves locally with propagate false; only the last position is
            // propagated, once per pause.
            saveLastRead(mLastRead, true);
            mLastReadChanged = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        long topId = getScrollItemId();
        // The last-read id only moves forward: scrolling back to older tweets never lowers it. A
        // -1 top id never passes this check.
        if (scrollState == SCROLL_STATE_IDLE && topId > mLastRead) {
            saveLastRead(topId, false);
            mLastRead = topId;
            mLastReadChanged = true;
            updateUnreadCount();
            dispatchScrollEvent();
        }
    }

    protected void updateLastRead() {
        mLastRead = getLastRead();
    }

    protected void updateUnreadCount() {
        mUnreadCount = getUnreadCount(mLastRead);
        // getActivity() is null after detach, and instanceof is false for null, so no title update
        // is made then.
        if (getActivity() instanceof TitledActivity) {
            ((TitledActivity) getActivity()).updateTitle();
        }
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }

    @Override
    public void scrollToTop() {
        if (getView() != null) {
            getListView().setSelection(0);
        }
    }

    @Override
    public void scrollToLastRead() {
        // Offset 0 puts the last read tweet flush with the top. Nothing happens if that tweet
        // isn't in the adapter.
        setScrollPosition(mLastRead, 0);
    }

    protected void setScrollPosition(long itemId, int delta) {
        int position = getAdapter() != null ? getAdapter().getItemPosition(itemId) : -1;
        if (getView() != null && position != -1) {
            // Adapter positions exclude headers and list positions include them, e.g. item 5 with
            // one header is row 6.
            getListView().setSelectionFromTop(position + getListView().getHeaderViewsCount(), delta);
        }
    }

    /**
     * Id of the first visible tweet, or -1.
     */
    protected long getScrollItemId() {
        if (getView() == null || getAdapter() == null) return -1;
        // With one header and the header on top, 0 - 1 gives -1, which yields no id.
        int position = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
        return position >= 0 && position < getAdapter().getCount() ? getAdapter().getItem(position).getId() : -1;
    }

    /**
     * Offset of the first visible row from the top of the list.
     */
    protected int getScrollDelta() {
        View top = getView() != null ? getListView().getChildAt(0) : null;
        return top != null ? top.getTop() : 0;
    }

    protected boolean isTweetMarkerEnabled() {
        return Prefs.isTweetMarkerEnabled(getActivity());
    }

    /**
     * For the pages that load from the store: shows the loaded tweets at the last read one.
     */
    protected void onTweetsLoaded(List<Tweet> tweets) {
        // Assumes the adapter already exists, i.e. onActivityCreated has run.
        getAdapter().setData(tweets);
        updateUnreadCount();
        scrollToLastRead();
        setListLoading(false);
        mTweetsLoaded = true;
    }

    /**
     * For the pages that sync into the store: appends older or prepends newer tweets. Newer tweets
     * synced before the first load are left to that load, which reads them from the store.
     */
    protected void onTweetsSynced(boolean success, boolean isTailUpdate, List<Tweet> newTweets) {
        if (success && isTailUpdate) {
            // An empty page of older tweets ends paging.
            mCanLoadPastTweets = !newTweets.isEmpty();
            getAdapter().append(newTweets);
        } else if (success && mTweetsLoaded) {
            // The marker jump happens only after a refresh the user asked for. Otherwise the
            // reading position holds while rows are added above it.
            getAdapter().prepend(newTweets);
            // The sync may have stored the marker's last-read id
            updateLastRead();
            updateUnreadCount();
            if (isTweetMarkerEnabled() && mRequestedManualRefresh) {
                scrollToLastRead();
            } else {
                restoreScrollPosition();
            }
        }
        // A failed sync of either kind clears the paging flag, so scrolling can ask for older
        // tweets again.
        if (!success || isTailUpdate) {
            setLoadingPastItems(false);
        }
        setRefreshComplete();
        // Reset whatever the outcome, so one manual refresh affects only its own sync.
        mRequestedManualRefresh = false;
    }
}

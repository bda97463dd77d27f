/*
 * Keeps one adapter per fragment instance: initAdapter runs only while none exists, and every new
 * view gets that same adapter. Pull-to-refresh stays off until a subclass calls initPullToRefresh,
 * and onRefresh does nothing unless overridden. When the end of the list nears, onScroll calls
 * loadPastTweets, and mLoadingPastItems blocks repeat requests until the subclass calls
 * setLoadingPastItems(false). Clicks are turned from list positions into adapter items and handed
 * to the activity when it implements OnItemClickListener.
 */
package it.tallarel.android.fenix.ui.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.listener.OnItemClickListener;

/**
 * List of items of one type: adapter kept across re-creation, pull-to-refresh, paging of older
 * items near the end of the list, and item clicks passed to the host's OnItemClickListener.
 */
public abstract class ItemListFragment<T> extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Subclasses clear this, for example when a page of older items comes back empty, and then
     * scrolling no longer asks for more.
     */
    protected boolean mCanLoadPastTweets = true;
    private boolean mLoadingPastItems = false;
    private BindableListAdapter<T> mAdapter;
    private OnItemClickListener mOnItemClickListener;

    protected abstract BindableListAdapter<T> initAdapter();

    protected abstract void loadPastTweets();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other activity the listener stays null and clicks are ignored.
        mOnItemClickListener = activity instanceof OnItemClickListener ? (OnItemClickListener) activity : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance still holds its adapter, so its items are kept and only attached to
        // the new list.
        if (mAdapter == null) {
            mAdapter = initAdapter();
        }
        setListAdapter(mAdapter);
    }

    protected BindableListAdapter<T> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onRefresh() {
    }

    protected void initPullToRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    protected void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected void setRefreshComplete() {
        setRefreshing(false);
    }

    protected void setCanLoadPastItems(boolean canLoadPastItems) {
        mCanLoadPastTweets = canLoadPastItems;
    }

    /**
     * Also shows or hides BaseListFragment's footer loader, so the spinner follows the flag.
     */
    protected void setLoadingPastItems(boolean loading) {
        mLoadingPastItems = loading;
        setLoadingFooterVisibile(loading);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Older items are asked for when the last two rows come into view.
        if (mCanLoadPastTweets && !mLoadingPastItems && mAdapter != null && !mAdapter.isEmpty()
                && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
            // Example: 20 rows in total (footer included), first visible 12 and 6 visible gives 18
            // >= 18, so loading starts. The flag set here keeps later scroll events from calling
            // loadPastTweets again.
            setLoadingPastItems(true);
            loadPastTweets();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void openItem(int position) {
        // The click position counts header rows: with one header, position 3 opens adapter item 2.
        // The range check drops clicks on headers and on the footer.
        int itemPosition = position - getListView().getHeaderViewsCount();
        if (mOnItemClickListener != null && itemPosition >= 0 && itemPosition < mAdapter.getCount()) {
            mOnItemClickListener.onItemSelected(mAdapter.getItem(itemPosition));
        }
    }

    @Override
    public void expandView() {
        if (getView() != null) {
            // Padding goes on the ListView itself; the getView check is needed because getListView
            // throws before the view exists.
            getListView().setPadding(mHorizontalPadding, 0, mHorizontalPadding, 0);
        }
    }

    @Override
    public void shrinkView() {
        if (getView() != null) {
            getListView().setPadding(0, 0, 0, 0);
        }
    }
}

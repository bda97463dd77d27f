package it.tallarel.android.fenix.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;

/**
 * Base of the app's lists: default layout (pull-to-refresh list, empty text, progress), loading
 * footer, scroll forwarding and EventBus registration for the whole life of the (often retained)
 * instance, so event handlers may run without a view.
 */
public abstract class BaseListFragment extends ListFragment implements ExpandableFragment, AbsListView.OnScrollListener {

    /**
     * Scroll callbacks for an observer of the list, such as the floating button.
     */
    public interface OnScrollListener {
        void onScrollIdle();

        void onScroll(AbsListView listView, int firstVisibleItem);
    }

    @Optional @InjectView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @Optional @InjectView(android.R.id.progress) View mListProgress;
    @Optional @InjectView(android.R.id.empty) TextView mEmptyView;

    protected int mHorizontalPadding;

    private OnScrollListener mOnScrollListener;
    private View mLoadingFooter;
    private CharSequence mEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels, and the cast truncates them, e.g. 16.5 px becomes 16.
        mHorizontalPadding = (int) getResources().getDimension(R.dimen.fragment_horizontal_padding);
        // Paired with the unregister in onDestroy, not with the view callbacks, so events are
        // still delivered while the view is destroyed. Handlers must check for a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the checks below, which read the injected views.
        ButterKnife.inject(this, view);
        if (mSwipeRefreshLayout != null) {
            // Enabled by ItemListFragment.initPullToRefresh
            mSwipeRefreshLayout.setEnabled(false);
        }
        // Text set while there was no view was kept in mEmptyText, and is applied here to the new
        // view.
        if (mEmptyText != null) {
            setEmptyText(mEmptyText);
        }
        // The footer wraps the loader so that hiding the loader leaves a zero-height row. It is
        // added before any adapter is set.
        FrameLayout footer = new FrameLayout(getActivity());
        mLoadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_small, footer, false);
        mLoadingFooter.setVisibility(View.GONE);
        footer.addView(mLoadingFooter);
        ListView listView = getListView();
        // Passing false makes the footer unselectable, so taps on it are not treated as item
        // clicks.
        listView.addFooterView(footer, null, false);
        // Scrolls go first to this fragment, which passes them to subclasses and to
        // mOnScrollListener.
        listView.setOnScrollListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // The footer belonged to the destroyed list. Until the next onViewCreated,
        // setLoadingFooterVisibile does nothing.
        mLoadingFooter = null;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is passed on; touch-scroll and fling states are dropped.
        if (scrollState == SCROLL_STATE_IDLE && mOnScrollListener != null) {
            mOnScrollListener.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem);
        }
    }

    /**
     * Passes the raw list position (headers included) to openItem.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        openItem(position);
    }

    protected abstract void openItem(int position);

    /**
     * Shows the progress view in place of the list's empty text while loading.
     */
    protected void setListLoading(boolean loading) {
        // Does nothing without a view, e.g. when called from an event handler after onDestroyView.
        if (getView() == null) return;
        if (mListProgress != null) {
            mListProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null) {
            if (loading) mEmptyView.setVisibility(View.GONE);
            // With no empty view, the list never swaps itself for the empty text, so the text
            // stays hidden. When loading ends, the list shows the text again only if the adapter
            // is empty.
            getListView().setEmptyView(loading ? null : mEmptyView);
        }
    }

    /**
     * ListFragment's version only works with its own layout; this sets the layout's empty text.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        // Kept so the text survives view re-creation.
        mEmptyText = text;
        if (mEmptyView != null) {
            mEmptyView.setText(text);
        }
    }

    /**
     * Does nothing while there is no view.
     */
    protected void setLoadingFooterVisibile(boolean visible) {
        if (mLoadingFooter != null) {
            mLoadingFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected JobManager getNetworkJobManager() {
        return FenixApp.getInstance().getNetworkJobManager();
    }

    /**
     * Queue of the offline jobs that read the local store (jobs.offline.JobLoad*).
     */
    protected JobManager getLoaderJobManager() {
        return FenixApp.getInstance().getLoaderJobManager();
    }
}

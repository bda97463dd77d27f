package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.GroupedDirectMessageAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.events.loader.EventDirectMessageGroupsLoaded;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.jobs.offline.JobLoadDirectMessages;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;
import it.tallarel.android.fenix.ui.fragment.base.ItemListFragment;
import it.tallarel.android.fenix.util.NotificationManager;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;

public class GroupedDirectMessagesFragment extends ItemListFragment<DirectMessage> implements FragmentTitleProvider {

    private TweetEventListener mTweetEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement TweetEventListener, which is handed to the
            // adapter; any other host fails here with a message naming the activity.
            mTweetEventListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TweetEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Direct message groups are loaded all at once, so there is no paging of older items;
        // loadPastTweets is left empty for the same reason.
        setCanLoadPastItems(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPullToRefresh();
        setEmptyText(getString(R.string.no_direct_messages));

        setListLoading(true);

        getDirectMessages();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_grouped_direct_message, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case R.id.action_mark_all_dms_read:
                // Marks every direct message of the current account read in the store, then zeroes
                // the counts already in the adapter so the list updates without a reload.
                DataStore.get().setDirectMessagesAsRead(DataStore.get().getCurrentAccount().getId());

                if (getAdapter() != null) {
                    for (int i = 0; i < getAdapter().getCount(); i++) {
                        getAdapter().getItem(i).setUnreadCount(0);
                    }

                    getAdapter().notifyDataSetChanged();
                }

                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (getAdapter() != null) {
            // Positions passed to the click handler count list header views, so the header count
            // is subtracted to get the adapter index; a click on a header gives a negative index
            // and is ignored.
            int itemPosition = position - getListView().getHeaderViewsCount();

            if (itemPosition >= 0 && itemPosition < getAdapter().getCount()) {
                getAdapter().getItem(itemPosition).setUnreadCount(0);
                getAdapter().notifyDataSetChanged();
            }
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        forceUpdateTitle();
        NotificationManager.clearDirectMessages(getActivity(), DataStore.get().getCurrentAccount());
    }

    /**
     * Only the page the user can see updates the activity title, so a page built off screen does
     * not overwrite it; the host is assumed to be a TitledActivity.
     */
    private void forceUpdateTitle() {
        // Refresh the action bar title while this page is the visible one
        if (getUserVisibleHint()) {
            ((TitledActivity) getActivity()).updateTitle();
        }
    }

    @Override
    protected BindableListAdapter<DirectMessage> initAdapter() {
        return new GroupedDirectMessageAdapter(getActivity(), new ArrayList<DirectMessage>(),
                mTweetEventListener);
    }

    private void getDirectMessages() {
        JobLoadDirectMessages job = new JobLoadDirectMessages(DataStore.get().getCurrentAccount().getId());
        getLoaderJobManager().addJobInBackground(job);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessageGroupsLoaded event) {
        // A failed load leaves the list in its loading state and the adapter keeps its previous
        // data.
        if (event.success) {
            getAdapter().setData(event.data);
            setListLoading(false);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessagesSynced event) {
        setRefreshComplete();
        getDirectMessages();
    }

    @Override
    public void onRefresh() {
        SyncService.syncDirectMessages(getActivity());
    }

    @Override
    protected void loadPastTweets() {
        // no-op
    }

    @Override
    public String getTitle() {
        return getString(R.string.messages);
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public int getLogoResource() {
        return Util.getThemeResourceId(getActivity(), R.attr.ic_action_mail);
    }

    @Override
    public void scrollToTop() {
        getListView().setSelection(0);
    }

    @Override
    public void scrollToLastRead() {
        scrollToTop();
    }
}

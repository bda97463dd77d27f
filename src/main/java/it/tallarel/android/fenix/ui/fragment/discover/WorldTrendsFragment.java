package it.tallarel.android.fenix.ui.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.events.EventFetchedWorldTrends;
import it.tallarel.android.fenix.jobs.JobFetchWorldTrends;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.SearchActivity;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists worldwide trends; same retained-rows pattern as the local trends list, with no location
 * parameter.
 */
public class WorldTrendsFragment extends BaseListFragment {

    private ArrayAdapter<String> mAdapter;
    private List<String> mTrends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_world_trends,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null list is one kept from before a configuration change, so no new job is
        // queued; the adapter over it is made for each activity, so it never holds a destroyed one.
        if (mTrends==null) {
            mTrends = new ArrayList<>();
            setListLoading(true);
            getNetworkJobManager().addJobInBackground(new JobFetchWorldTrends());
        } else {
            setListLoading(false);
        }
        mAdapter = new ArrayAdapter<>(getActivity(),R.layout.list_item_simple,mTrends);
        getListView().setAdapter(mAdapter);
        setEmptyText(getString(R.string.no_global_trends));
    }

    @Override
    protected void openItem(int position) {
        String query = mAdapter.getItem(position);
        SearchActivity.start(getActivity(),query);

    }


    /**
     * EVENT BUS
     */
    public void onEventMainThread(EventFetchedWorldTrends event) {
        // A failed fetch leaves the previous rows in place and only shows an alert.
        if (event.success) {
            mAdapter.clear();
            mAdapter.addAll(event.trends);
        } else {
            Notification.showAlert(getActivity(),"Cannot retrieve world trends");
        }

        setListLoading(false);
    }

    @Override
    public void expandView() {

    }

    @Override
    public void shrinkView() {

    }
}

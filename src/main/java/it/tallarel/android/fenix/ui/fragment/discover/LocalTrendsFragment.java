package it.tallarel.android.fenix.ui.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.events.EventFetchedLocalTrends;
import it.tallarel.android.fenix.events.EventTrendLocationUpdated;
import it.tallarel.android.fenix.jobs.JobFetchLocalTrends;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.SearchActivity;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists trends for the location stored in Prefs; the instance is retained so its rows survive a
 * configuration change.
 */
public class LocalTrendsFragment extends BaseListFragment {

    private ArrayAdapter<String> mAdapter;
    private List<String> mTrends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what lets onActivityCreated find the rows after rotation and
        // skip a second fetch.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_trends,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_local_trends));
        // A null list means first creation, so a fetch is started; otherwise the retained rows
        // are shown and the spinner is cleared at once. The adapter over them is made for each
        // activity, so it never holds a destroyed one.
        if (mTrends==null) {
            mTrends = new ArrayList<>();
            setListLoading(true);
            fetchTrends();
        } else {
            setListLoading(false);
        }
        mAdapter = new ArrayAdapter<>(getActivity(),R.layout.list_item_simple,mTrends);
        getListView().setAdapter(mAdapter);
    }

    /**
     * Reads the location id at call time, so a refetch after EventTrendLocationUpdated uses the
     * new location.
     */
    private void fetchTrends() {
       int locationId = Prefs.get(getActivity()).getTrendLocation();
        getNetworkJobManager().addJobInBackground(new JobFetchLocalTrends(locationId));
    }

    @Override
    protected void openItem(int position) {
        String query = mAdapter.getItem(position);
        SearchActivity.start(getActivity(),query);
    }


    /**
     * EVENT BUS
     */

    public void onEventMainThread(EventTrendLocationUpdated event) {
        // Old rows stay visible until the new result arrives and replaces them.
        setListLoading(true);
        fetchTrends();
    }

    public void onEventMainThread(EventFetchedLocalTrends event) {
        // On failure the previous rows are kept; either way the loading state ends.
        if (event.success) {
            mAdapter.clear();
            mAdapter.addAll(event.trends);
        } else {
            Notification.showAlert(getActivity(),"Cannot retrieve local trends");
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

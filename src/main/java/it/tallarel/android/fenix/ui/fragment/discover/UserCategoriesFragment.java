/*
 * Shows the user's categories in a list whose rows come from one background network job, started
 * only the first time the retained fragment gets an activity. The job's result arrives as an event
 * on the main thread, and the handler writes it through the adapter into the kept list. Tapping a
 * row opens the category screen for that item. The event handler uses mAdapter, so it relies on
 * onActivityCreated having already built the adapter for the current activity. The nested adapter
 * shows each category's name in the simple row layout.
 */
package it.tallarel.android.fenix.ui.fragment.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.events.EventFetchedUserCategories;
import it.tallarel.android.fenix.jobs.JobFetchUserCategories;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.CategoryActivity;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Category;

/**
 * Lists the user's categories from twitter4j; the retained instance keeps the categories across
 * configuration changes.
 */
public class UserCategoriesFragment extends BaseListFragment {


    private CategoryAdapter mAdapter;
    /**
     * Stays null until the first onActivityCreated, so null means nothing has been fetched yet.
     * ArrayAdapter keeps the list it is given, so clear and addAll on the adapter change this same
     * list, and the retained fragment keeps those rows for the next activity.
     */
    private List<Category> mCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    protected void openItem(int position) {
        // Reads from the adapter built for the current activity, which wraps the retained list, so
        // positions match the rows on screen.
        Category category = mAdapter.getItem(position);
        CategoryActivity.start(getActivity(),category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_categories,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetch only when no list exists yet; a retained list already holds the last result. The
        // adapter over it is made for each activity, so it never holds a destroyed one.
        if (mCategories == null) {
            mCategories = new ArrayList<>();
            setListLoading(true);
            getNetworkJobManager().addJobInBackground(new JobFetchUserCategories());
        } else {
            setListLoading(false);
        }
        mAdapter = new CategoryAdapter(getActivity(), mCategories);
        getListView().setAdapter(mAdapter);
        setEmptyText(getString(R.string.no_categories_found));
    }


    /**
     * EVENT BUS
     */

    public void onEventMainThread(EventFetchedUserCategories event) {
        // On success the old rows are replaced in one pass. On failure they stay as they were and
        // only an alert is shown.
        if (event.success) {
            mAdapter.clear();
            mAdapter.addAll(event.categories);
        } else {
            Notification.showAlert(getActivity(),R.string.cannot_retrieve_users);
        }
        // The spinner is cleared on both outcomes, so a failed fetch never leaves the list
        // loading.
        setListLoading(false);
    }

    @Override
    public void expandView() {

    }

    @Override
    public void shrinkView() {

    }


    /**
     * ADAPTER
     */

    private static class CategoryAdapter extends ArrayAdapter<Category> {

        private LayoutInflater mInflater;
        /**
         * Fetches the inflater once from the given context so each getView call does not look it
         * up again.
         */
        public CategoryAdapter(Context context, List<Category> categories) {
            super(context, R.layout.list_item_simple, categories);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row from the ListView is reused as it is, and only its text is replaced
            // below.
            if (view==null)
               view = mInflater.inflate(R.layout.list_item_simple,parent,false);

            // The root of list_item_simple must be a TextView, or this cast throws
            // ClassCastException.
            TextView text = (TextView)view;
            Category item = getItem(position);

            text.setText(item.getName());

            return view;
        }
    }


}

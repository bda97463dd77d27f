/*
 * Shows the user's saved searches as a list of tappable rows, each with its own remove button.
 * Rows are built from a list read from DataStore, and they are rebuilt whenever a new view is
 * created or a search-deleted event arrives on the EventBus. Tapping a row passes its Search to
 * the host activity, which must implement OnSearchSuggestionListener. Tapping the remove button
 * only queues a background delete job. The ExpandableFragment methods switch the root view's side
 * padding on or off.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.Search;
import it.tallarel.android.fenix.events.EventSearchDeleted;
import it.tallarel.android.fenix.jobs.JobDeleteSearch;
import it.tallarel.android.fenix.ui.fragment.base.ExpandableFragment;

import java.util.List;

public class SearchSuggestionFragment extends Fragment implements ExpandableFragment, View.OnClickListener {

    /**
     * Snapshot of the saved searches. updateSearchList walks this list as it stands, so it must be
     * re-read before each rebuild.
     */
    private List<Search> mSavedSearches;
    /**
     * Set in onAttach from the host activity; row clicks are forwarded to it.
     */
    private OnSearchSuggestionListener mOnSearchSuggestionListener;
    /**
     * Pixel value set in onActivityCreated. expandView reads it, so it must be set before
     * expandView runs, or the padding is 0.
     */
    protected int mHorizontalPadding;
    private DataStore mDataStore;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here makes a host that lacks the interface fail at attach time with a clear
        // message, rather than later on the first row tap.
        try {
            mOnSearchSuggestionListener = (OnSearchSuggestionListener) activity;
        }catch(ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " must implement OnSearchSuggestionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataStore = DataStore.get();
        // The list is read here, again for each new view, and when a search-deleted event arrives.
        mSavedSearches = mDataStore.getSavedSearches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is on the bus only between onResume and onPause, so a deletion event
        // reaches it only while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_suggestion, container, false);
        mSavedSearches = mDataStore.getSavedSearches();
        updateSearchList(rootView);
        return rootView;
    }

    public void onEventMainThread(EventSearchDeleted event){
        mSavedSearches = mDataStore.getSavedSearches();
        updateSearchList(getView());
    }

    /**
     * Clears the container first so that repeated calls replace the rows instead of adding
     * duplicates. An empty list leaves the container empty. Each row and its remove button both
     * carry the same Search as their tag.
     */
    private void updateSearchList(View rootView) {

        LinearLayout savedSearchesContainer = (LinearLayout) rootView.findViewById(R.id.saved_searches_container);
        savedSearchesContainer.removeAllViews();
        TextView t;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for(Search s : mSavedSearches){
            View searchView = inflater.inflate(R.layout.search_suggestion, savedSearchesContainer, false);
            t = (TextView) searchView.findViewById(R.id.search_suggestion_text);
            t.setText(s.getQuery());
            savedSearchesContainer.addView(searchView);
            // onClick reads this tag back to know which search was picked.
            searchView.setTag(s);
            searchView.setOnClickListener(this);
            ImageButton deleteButton = (ImageButton) searchView.findViewById(R.id.search_suggestion_remove_button);
            deleteButton.setTag(s);
            // The remove button has its own listener, so a tap on it deletes the search instead of
            // selecting the row.
            deleteButton.setOnClickListener(mDeleteListener);
        }
    }

    /**
     * Queues the delete by id and leaves mSavedSearches untouched. The row goes away only when the
     * list is re-read, for example when EventSearchDeleted arrives.
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Search s = (Search) v.getTag();
            FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobDeleteSearch(s.getId()));
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDimension returns a float in pixels and the cast truncates it, so 16.5 becomes 16.
        // This must run before expandView, which uses the value.
        mHorizontalPadding = (int) getResources().getDimension(R.dimen.fragment_horizontal_padding);
        expandView();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Search set in updateSearchList.
        Search search = (Search) v.getTag();
        mOnSearchSuggestionListener.onSearchSelected(search);
    }

    @Override
    public void expandView() {
        // Only left and right padding change; top and bottom stay 0.
        getView().setPadding(mHorizontalPadding, 0, mHorizontalPadding, 0);
    }

    @Override
    public void shrinkView() {
        getView().setPadding(0, 0, 0, 0);
    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface OnSearchSuggestionListener{
        public void onSearchSelected(Search search);
    }
}

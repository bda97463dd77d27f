/*
 * Hosts two child pages, tweet results and user results, in a ViewPager bound to a tab strip.
 * mQuery is the one copy of the query; it comes from the saved state or the arguments, and each
 * page reads it through parentQuery whenever it searches. PagesAdapter records every page it
 * instantiates in mPages, so search, expandView and shrinkView can reach pages that the child
 * fragment manager created or restored. Each page queues its own network job, and its completion
 * event fills that page's adapter. The menu queues a save or delete job for the query and pins it
 * as a navigation column.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.EventSearchTweetsComplete;
import it.tallarel.android.fenix.events.EventSearchUsersComplete;
import it.tallarel.android.fenix.jobs.JobDeleteSearch;
import it.tallarel.android.fenix.jobs.JobSaveSearch;
import it.tallarel.android.fenix.jobs.JobSearchTweets;
import it.tallarel.android.fenix.jobs.JobSearchUsers;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.service.PinnedSearchService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.fragment.base.ExpandableFragment;
import it.tallarel.android.fenix.ui.fragment.base.TweetListFragment;
import it.tallarel.android.fenix.ui.fragment.base.UserListFragment;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.tallarel.android.fenix.util.BundlePacker;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results in two tabs, tweets and users. The pages read the query from this fragment, so
 * search() only has to pass the new query on. The menu saves (or deletes) and pins the search.
 */
public class SearchFragment extends Fragment implements ExpandableFragment, PagerSlidingTabStrip.OnTabChangeListener {
    /**
     * Also the key for the query in the saved state.
     */
    private static final String ARG_QUERY = "arg_query";
    /**
     * Tab ids double as pager positions: onTabChanged passes the id straight to setCurrentItem,
     * and getItem compares the position with TAB_TWEETS.
     */
    private static final int TAB_TWEETS = 0;
    private static final int TAB_USERS = 1;
    private static final int MENU_SAVE = Menu.FIRST;
    private static final int MENU_PIN = Menu.FIRST + 1;

    /**
     * Implemented by both pages; search() clears the page and fetches again with the parent's
     * current query.
     */
    interface SearchPage {
        void search();
    }

    private String mQuery;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    /**
     * Indexed by pager position; a slot stays null until its page is instantiated, so every loop
     * over it skips nulls.
     */
    private final Fragment[] mPages = new Fragment[2];
    /**
     * Read in onActivityCreated and used as the tab margin while expanded.
     */
    private int mHorizontalPadding;

    public static SearchFragment newInstance(String query) {
        SearchFragment f = new SearchFragment();
        f.setArguments(BundlePacker.get().putString(ARG_QUERY, query).pack());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state wins, so a query changed by search() survives recreation instead of
        // falling back to the original argument.
        mQuery = savedInstanceState != null ? savedInstanceState.getString(ARG_QUERY)
                : getArguments().getString(ARG_QUERY);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mTabs.setOnTabChangeListener(this);
        mTabs.addTab(mTabs.newTabSpec(TAB_TWEETS).setLabel(getString(R.string.tweets)));
        mTabs.addTab(mTabs.newTabSpec(TAB_USERS).setLabel(getString(R.string.search_tab_users)));
        // Called after both tabs are added so the strip draws them.
        mTabs.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHorizontalPadding = (int) getResources().getDimension(R.dimen.fragment_horizontal_padding);
        mTabs.setCurrentTab(TAB_TWEETS);
        // The adapter is set before bindViewPager, which needs a pager that already has pages.
        mViewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        mTabs.bindViewPager(mViewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_QUERY, mQuery);
    }

    public void search(String query) {
        // Pages not created yet read this new value when they start their own search.
        mQuery = query;
        for (Fragment page : mPages) {
            if (page != null) ((SearchPage) page).search();
        }
        // Rebuilds the menu so the save item's title reflects whether the new query is saved.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onTabChanged(int tabId) {
        if (mViewPager != null) mViewPager.setCurrentItem(tabId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.search_save);
        menu.add(Menu.NONE, MENU_PIN, Menu.NONE, R.string.search_pin);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // getSavedSearche returns -1 when the query is not saved; otherwise the item offers to
        // delete it.
        menu.findItem(MENU_SAVE).setTitle(DataStore.get().getSavedSearche(mQuery) != -1
                ? R.string.search_delete_saved : R.string.search_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SAVE:
                // Example: a saved id of 12 queues JobDeleteSearch(12); -1 queues JobSaveSearch
                // with the query.
                long id = DataStore.get().getSavedSearche(mQuery);
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(
                        id != -1 ? new JobDeleteSearch(id) : new JobSaveSearch(mQuery));
                return true;
            case MENU_PIN:
                pinSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds the query as a column after the rearrangeable navigation items, as lists are pinned.
     */
    private void pinSearch() {
        long accountId = DataStore.get().getCurrentAccount().getId();
        // The account's stored navigation, or the default one when none is stored yet.
        List<NavigationItem> navigation = Prefs.get(getActivity()).getNavigation(accountId);
        if (navigation == null) navigation = NavigationFragment.getDefaultNavigation();
        boolean pinned = false;
        int index = 0;
        // Already pinned when any pinned-search item has the same query text.
        for (NavigationItem item : navigation) {
            if (item instanceof PinnedSearchNavigationItem
                    && mQuery.equals(((PinnedSearchNavigationItem) item).getQuery())) pinned = true;
        }
        if (!pinned) {
            // index counts the leading rearrangeable items. Example: three rearrangeable items
            // then a fixed one give index 3, so the new column goes just before the fixed item; if
            // all are rearrangeable it goes last.
            for (NavigationItem item : navigation) {
                if (!item.isRearrangable()) break;
                index++;
            }
            // A fresh id from the pinned-search store keys the new column, and the first sync
            // fills it.
            long searchId = DataStore.get().pinnedSearchStore().generateNextId();
            navigation.add(index, new PinnedSearchNavigationItem(searchId, mQuery));
            Prefs.get(getActivity()).setNavigation(accountId, navigation);
            PinnedSearchService.syncSearch(getActivity(), searchId);
        }
        // Shown whether the query was just pinned or already was.
        Notification.showInfo(getActivity(), R.string.added_as_column);
    }

    @Override
    public void expandView() {
        // Tabs get side margins while expanded and none while shrunk, and each existing page
        // follows.
        setTabsMargin(mHorizontalPadding);
        for (Fragment page : mPages) {
            if (page != null) ((ExpandableFragment) page).expandView();
        }
    }

    @Override
    public void shrinkView() {
        setTabsMargin(0);
        for (Fragment page : mPages) {
            if (page != null) ((ExpandableFragment) page).shrinkView();
        }
    }

    private void setTabsMargin(int margin) {
        // Nothing to do before onCreateView has found the tabs.
        if (mTabs == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabs.getLayoutParams();
        lp.leftMargin = lp.rightMargin = margin;
        mTabs.setLayoutParams(lp);
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two, the size of mPages.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == TAB_TWEETS ? new TweetsPage() : new UsersPage();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also reached for pages the fragment manager restored, which getItem never sees.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Recording here rather than in getItem is what fills mPages for restored pages too.
            mPages[position] = f;
            return f;
        }
    }

    private static String parentQuery(Fragment page) {
        // Pages are only created by PagesAdapter under this fragment's child manager, so the
        // parent is always a SearchFragment.
        return ((SearchFragment) page.getParentFragment()).mQuery;
    }

    public static class TweetsPage extends TweetListFragment implements SearchPage {
        /**
         * Copy taken at each search(), used by refresh and paging.
         */
        private String mQuery;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getString(R.string.no_tweets));
            initPullToRefresh();
            search();
            expandView();
        }

        @Override
        public void search() {
            // The parent can call this before the adapter exists; the page then searches on its
            // own in onActivityCreated.
            if (getAdapter() == null) return;
            mQuery = parentQuery(this);
            // Old results are cleared and paging is turned back on, since a previous query may
            // have turned it off.
            getAdapter().setData(new ArrayList<Tweet>());
            setCanLoadPastItems(true);
            setListLoading(true);
            // -1 stands for no id, as onRefresh passes when the list is empty; onRefresh sets the
            // second argument to the top tweet's id and loadPastTweets sets the third to the last
            // tweet's id.
            getNetworkJobManager().addJobInBackground(new JobSearchTweets(mQuery, -1, -1));
        }

        @Override
        public void onRefresh() {
            // The top row is the first item, so its id marks where newer results start.
            long firstId = getAdapter().isEmpty() ? -1 : getAdapter().getItem(0).getId();
            getNetworkJobManager().addJobInBackground(new JobSearchTweets(mQuery, firstId, -1));
        }

        @Override
        protected void loadPastTweets() {
            // Paging back starts from the last tweet shown, so the list must not be empty here.
            getNetworkJobManager().addJobInBackground(
                    new JobSearchTweets(mQuery, -1, getAdapter().getLastItem().getId()));
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(EventSearchTweetsComplete event) {
            setRefreshComplete();
            if (event.success) {
                if (event.isTailUpdate) {
                    getAdapter().append(event.tweets);
                    setCanLoadPastItems(!event.tweets.isEmpty());
                } else {
                    getAdapter().prepend(event.tweets);
                    restoreScrollPosition();
                }
            }
            setLoadingPastItems(false);
            setListLoading(false);
        }
    }

    public static class UsersPage extends UserListFragment implements SearchPage {
        private String mQuery;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // One page of results only.
            setCanLoadPastItems(false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getString(R.string.search_no_users));
            search();
            expandView();
        }

        @Override
        public void search() {
            // The parent can call this before the adapter exists; the page then searches on its
            // own in onActivityCreated.
            if (getAdapter() == null) return;
            mQuery = parentQuery(this);
            // Old results are cleared before the new request.
            getAdapter().setData(new ArrayList<User>());
            setListLoading(true);
            getNetworkJobManager().addJobInBackground(new JobSearchUsers(mQuery));
        }

        /**
         * Left empty: paging back is switched off in onCreate.
         */
        @Override
        protected void loadPastTweets() {
            // no-op
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(EventSearchUsersComplete event) {
            // Success replaces the list with the whole result; after a failure the list stays
            // empty.
            if (event.success) getAdapter().setData(event.users);
            setListLoading(false);
        }
    }
}

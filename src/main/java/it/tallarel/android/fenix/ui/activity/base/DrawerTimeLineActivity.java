/*
 * Builds and drives the navigation drawer shared by the timeline screens. Subclasses call the
 * three-argument onCreate, which stores the toggle and main-screen flags before super.onCreate.
 * Once the layout is set, onSupportContentChanged wires the toolbar, drawer, header buttons and
 * expandable list. mNavigation, mLists and mSearches back the adapter: refreshDrawer rebuilds them
 * from DataStore and Prefs at setup, on each drawer open and on saved-search events. A group click
 * goes through onNavigationItemSelected. It either switches the page of the MainFragment in
 * R.id.main_container or starts MainActivity with the section and its extra.
 */
package it.tallarel.android.fenix.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Search;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventSearchDeleted;
import it.tallarel.android.fenix.events.EventSearchSaved;
import it.tallarel.android.fenix.jobs.JobCreateList;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.ui.activity.DiscoverActivity;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.ProfileActivity;
import it.tallarel.android.fenix.ui.activity.SearchActivity;
import it.tallarel.android.fenix.ui.activity.SettingsActivity;
import it.tallarel.android.fenix.ui.activity.SignInActivity;
import it.tallarel.android.fenix.ui.activity.UserListActivity;
import it.tallarel.android.fenix.ui.activity.WelcomeActivity;
import it.tallarel.android.fenix.ui.dialog.AccountChooserDialog;
import it.tallarel.android.fenix.ui.dialog.NewListDialog;
import it.tallarel.android.fenix.ui.fragment.MainFragment;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline screen with the navigation drawer (R.id.drawer_layout holding R.id.drawer_list): the
 * current account with the account actions (switch, add, log out), a new list and settings, then the
 * account's navigation sections (Lists and Saved searches expand to their items). The drawer is read
 * again each time it opens.
 */
public abstract class DrawerTimeLineActivity extends TimelineActivity implements AccountChooserDialog.OnAccountSelectedListener {

    // Labels of the NavigationItem ids 0 to 8, as in NavigationFragment.
    private static final int[] LABELS = {R.string.timeline, R.string.mentions, R.string.activity,
            R.string.messages, R.string.likes, R.string.discover, R.string.lists,
            R.string.saved_searches, R.string.favorite_users};

    /**
     * This flag is read in onSupportContentChanged, so it must be set before the layout goes in.
     */
    private boolean mShowDrawerToggle = true;
    /**
     * When true, and a MainFragment is in R.id.main_container, sections switch pages in place
     * instead of starting MainActivity.
     */
    private boolean mIsMainScreen = false;
    /**
     * This flag only matters when a section starts MainActivity from this screen.
     */
    private boolean mClearTaskOnNavigation = false;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * The toggle stays null when the drawer toggle is hidden, which is why every use checks for
     * null.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private ExpandableListView mDrawerListView;
    /**
     * The header row holds the account info and the six action views; it is inflated each time
     * content changes.
     */
    private View mDrawerHeader;
    /**
     * The adapter reads the three lists below directly. They must be updated together before
     * notifyDataSetChanged is called.
     */
    private DrawerAdapter mDrawerAdapter = new DrawerAdapter();
    /**
     * Visible navigation items in drawer order; group position i is mNavigation.get(i).
     */
    private List<NavigationItem> mNavigation = new ArrayList<>();
    /**
     * Children of the Lists group, for the current account.
     */
    private List<UserList> mLists = new ArrayList<>();
    /**
     * Children of the Saved searches group, for the current account.
     */
    private List<Search> mSearches = new ArrayList<>();

    /**
     * @param showDrawerToggle the toolbar shows the drawer toggle (else the subclass's Up arrow)
     * @param isMainScreen sections open in this screen's MainFragment (else MainActivity is started)
     */
    protected void onCreate(Bundle savedInstanceState, boolean showDrawerToggle, boolean isMainScreen) {
        // Both flags are stored before super.onCreate, so they are in place when the layout is set
        // and onSupportContentChanged reads mShowDrawerToggle.
        mShowDrawerToggle = showDrawerToggle;
        mIsMainScreen = isMainScreen;
        super.onCreate(savedInstanceState);
    }

    /**
     * With true, leaving for MainActivity from the drawer goes back to it and closes this screen.
     */
    protected void setClearTaskOnNavigation(boolean clearTaskOnNavigation) {
        // Read in onNavigationItemSelected, and only when that method starts MainActivity.
        mClearTaskOnNavigation = clearTaskOnNavigation;
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // The layout must contain main_toolbar, drawer_layout and drawer_list; the drawer views
        // are used directly below.
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ExpandableListView) findViewById(R.id.drawer_list);
        if (mShowDrawerToggle) {
            // Only this branch gives the toolbar a drawer button; otherwise mDrawerToggle stays
            // null.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        }
        // The toggle follows the drawer through this listener, which also refreshes the drawer.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (mDrawerToggle != null) mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mDrawerToggle != null) mDrawerToggle.onDrawerOpened(drawerView);
                // Re-reading on every open picks up account, list and search changes made since
                // the drawer was last shown.
                refreshDrawer();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mDrawerToggle != null) mDrawerToggle.onDrawerClosed(drawerView);
            }
        });
        // The header is inflated with the list as parent, for its layout params, but not attached;
        // addHeaderView attaches it.
        mDrawerHeader = getLayoutInflater().inflate(R.layout.drawer_header, mDrawerListView, false);
        // The header is added before setAdapter, as older ListView versions require. Group
        // positions in the click callbacks count only adapter groups, not this header.
        mDrawerListView.addHeaderView(mDrawerHeader);
        mDrawerListView.setAdapter(mDrawerAdapter);
        View.OnClickListener headerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before any action, including actions that start another
                // screen or open a dialog.
                closeDrawer();
                if (v.getId() == R.id.drawer_account) {
                    startActivity(new Intent(DrawerTimeLineActivity.this, ProfileActivity.class));
                } else if (v.getId() == R.id.drawer_switch_account) {
                    AccountChooserDialog.show(getSupportFragmentManager());
                } else if (v.getId() == R.id.drawer_add_account) {
                    SignInActivity.addAccount(DrawerTimeLineActivity.this);
                } else if (v.getId() == R.id.drawer_logout) {
                    logout();
                } else if (v.getId() == R.id.drawer_new_list) {
                    newList();
                } else {
                    // The last branch handles R.id.drawer_settings, the only other id wired in the
                    // loop below.
                    SettingsActivity.start(DrawerTimeLineActivity.this);
                }
            }
        };
        // Each id here must exist in drawer_header, because findViewById's result is used without
        // a check.
        for (int id : new int[]{R.id.drawer_account, R.id.drawer_switch_account, R.id.drawer_add_account,
                R.id.drawer_logout, R.id.drawer_new_list, R.id.drawer_settings}) {
            mDrawerHeader.findViewById(id).setOnClickListener(headerListener);
        }
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // For the Lists and Saved searches groups this returns false, so the list expands
                // or collapses them. Every other group consumes the click.
                return onNavigationItemSelected(mNavigation.get(groupPosition));
            }
        });
        mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                closeDrawer();
                // The child's type follows its group: the Lists group yields a UserList, and every
                // other group with children yields a Search.
                Object child = mDrawerAdapter.getChild(groupPosition, childPosition);
                if (child instanceof UserList) {
                    UserListActivity.start(DrawerTimeLineActivity.this, (UserList) child);
                } else {
                    onSavedSearchSelected((Search) child);
                }
                return true;
            }
        });
        // First fill of the drawer; it does nothing until there is a current account.
        refreshDrawer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Syncing after restore makes the toggle icon match whether the drawer was left open.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The null check covers a back press before any layout
        // is set.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public Toolbar getToolbar() {
        // Returns null until onSupportContentChanged has run.
        return mToolbar;
    }

    protected ExpandableListView getDrawerListView() {
        return mDrawerListView;
    }

    /**
     * Drawer group position of the navigation item with this NavigationItem id, or -1.
     */
    protected int getNavigationItemPosition(int navigationItemId) {
        // Positions follow the filtered mNavigation, so hidden items and dropped pinned lists
        // return -1.
        for (int i = 0; i < mNavigation.size(); i++) {
            if (mNavigation.get(i).getId() == navigationItemId) return i;
        }
        return -1;
    }

    protected void onSavedSearchSelected(Search search) {
        // Subclasses may override this to handle a saved search in place; by default it opens
        // SearchActivity with the query.
        SearchActivity.start(this, search.getQuery());
    }

    public void onEventMainThread(EventSearchSaved event) {
        // Delivered only while this activity is registered on the EventBus; keeps the Saved
        // searches group current.
        refreshDrawer();
    }

    public void onEventMainThread(EventSearchDeleted event) {
        // Same as the saved case: the deleted search leaves the drawer on the next read.
        refreshDrawer();
    }

    /**
     * Makes the chosen account current and starts the main screen again for it.
     */
    @Override
    public void onAccountSelected(Account account) {
        // The account becomes current and the client is initialised for it before MainActivity
        // starts, so the new screen reads the chosen account.
        DataStore.get().setCurrentAccount(account);
        TwitterClient.get().init(account, this);
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so no screen of the previous
        // account stays on the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Forgets the current account; the main screen starts again for the next one, or sign-in
     * when none is left.
     */
    private void logout() {
        // DataStore.logout returns the account to move to next, or null.
        Account next = DataStore.get().logout();
        if (next != null) {
            onAccountSelected(next);
        } else {
            Intent i = new Intent(this, WelcomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    private void newList() {
        NewListDialog d = NewListDialog.newInstance();
        d.setOnListCreateListener(new NewListDialog.OnListCreateListener() {
            @Override
            public void onListCreate(String name, String desc, boolean isPublic) {
                // The dialog supplies the name, description and public flag. Creating the list
                // runs as a background network job.
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobCreateList(name, desc, isPublic));
            }
        });
        d.show(getSupportFragmentManager(), null);
    }

    private void closeDrawer() {
        // This is the START drawer, the same one onBackPressed tests.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Sections open a page of the main screen; Discover opens its screen; Lists and Saved
     * searches just expand (returns false).
     */
    private boolean onNavigationItemSelected(NavigationItem item) {
        // This return comes before closeDrawer, so the drawer stays open while the group expands.
        if (item.getId() == NavigationItem.ID_LISTS || item.getId() == NavigationItem.ID_SAVED_SEARCHES) {
            return false;
        }
        closeDrawer();
        if (item.getId() == NavigationItem.ID_DISCOVER) {
            // Discover is the only section that opens its own screen rather than a MainFragment
            // page.
            DiscoverActivity.start(this);
            return true;
        }
        MainFragment.Section section;
        Parcelable extra = null;
        switch (item.getId()) {
            case NavigationItem.ID_MENTIONS: section = MainFragment.Section.MENTIONS; break;
            case NavigationItem.ID_ACTIVITY: section = MainFragment.Section.ACTIVITY; break;
            case NavigationItem.ID_MESSAGES: section = MainFragment.Section.MESSAGES; break;
            case NavigationItem.ID_FAVORITES: section = MainFragment.Section.FAVORITES; break;
            case NavigationItem.ID_FAVORITE_USERS: section = MainFragment.Section.FAVORITE_USERS; break;
            case NavigationItem.ID_PINNED_LIST:
                section = MainFragment.Section.PINNED_LIST;
                // A pinned list passes its stored UserList as the Parcelable extra.
                extra = DataStore.get().getUserList(((PinnedListNavigationItem) item).getListId());
                break;
            case NavigationItem.ID_PINNED_SEARCH:
                section = MainFragment.Section.PINNED_SEARCH;
                Bundle b = new Bundle();
                // A pinned search passes only its id, under the key "id". For example, pinned
                // search 42 gives a Bundle {"id": 42}.
                b.putLong("id", ((PinnedSearchNavigationItem) item).getPinnedSearchId());
                extra = b;
                break;
            // ID_TIMELINE and any id not listed above fall back to the timeline.
            default: section = MainFragment.Section.TIMELINE;
        }
        // The fragment in main_container is checked because a main screen may be showing some
        // other fragment there.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (mIsMainScreen && f instanceof MainFragment) {
            ((MainFragment) f).showPage(section, extra);
        } else {
            // The section travels as its ordinal int, so reordering the Section enum changes what
            // these numbers mean.
            Intent i = new Intent(this, MainActivity.class)
                    .putExtra("arg_section", section.ordinal())
                    .putExtra("arg_section_extra", extra);
            if (mClearTaskOnNavigation) {
                // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task has the
                // screens above it closed and receives this intent through onNewIntent instead of
                // being recreated.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(i);
            if (mClearTaskOnNavigation) finish();
        }
        return true;
    }

    /**
     * Reads the current account, its navigation (or the default one), lists and saved searches.
     */
    private void refreshDrawer() {
        Account account = DataStore.get().getCurrentAccount();
        // Nothing is shown before the drawer list exists or while no account is current.
        if (mDrawerListView == null || account == null) return;
        ((TextView) mDrawerHeader.findViewById(R.id.user_name)).setText(account.getName());
        ((TextView) mDrawerHeader.findViewById(R.id.user_screen_name)).setText("@" + account.getScreenName());
        ImageLoader.getInstance().displayImage(account.getProfileImageUrl(),
                (ImageView) mDrawerHeader.findViewById(R.id.user_avatar), ImageUtil.getAvatarOptions());
        // Each account stores its own navigation order. Null means it was never customised, so the
        // default list is used.
        List<NavigationItem> navigation = Prefs.get(this).getNavigation(account.getId());
        if (navigation == null) navigation = NavigationFragment.getDefaultNavigation();
        // mNavigation is refilled in place, because the adapter reads this same list object.
        mNavigation.clear();
        for (NavigationItem item : navigation) {
            // Pinned lists no longer known are left out, as MainFragment does.
            if (item.isVisible() && (item.getId() != NavigationItem.ID_PINNED_LIST
                    || DataStore.get().getUserList(((PinnedListNavigationItem) item).getListId()) != null)) {
                mNavigation.add(item);
            }
        }
        // The lists and searches are replaced for the account read above, so children always match
        // the header's account.
        mLists = DataStore.get().getUserLists(account.getId());
        mSearches = DataStore.get().getSavedSearches(account.getId());
        // The adapter is notified only after all three lists are updated, so it never sees them
        // half refreshed.
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Groups are mNavigation; only the Lists and Saved searches groups have children.
     */
    private class DrawerAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mNavigation.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int id = mNavigation.get(groupPosition).getId();
            // For example, the Lists group with 3 user lists returns 3, Saved searches returns
            // mSearches.size(), and Timeline returns 0.
            return id == NavigationItem.ID_LISTS ? mLists.size() : id == NavigationItem.ID_SAVED_SEARCHES ? mSearches.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mNavigation.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Valid only for groups that have children; any group other than Lists reads from
            // mSearches.
            return mNavigation.get(groupPosition).getId() == NavigationItem.ID_LISTS ? mLists.get(childPosition) : mSearches.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, because refreshDrawer can reorder
            // or drop groups.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            if (view == null) {
                // The root of both built-in layouts is a TextView, so the recycled view is cast
                // directly when its text is set.
                view = getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            }
            NavigationItem item = mNavigation.get(groupPosition);
            String label;
            if (item instanceof PinnedListNavigationItem) {
                // Pinned lists use their current name from DataStore; refreshDrawer kept only
                // pinned lists that DataStore knew.
                label = DataStore.get().getUserList(((PinnedListNavigationItem) item).getListId()).getName();
            } else if (item instanceof PinnedSearchNavigationItem) {
                label = ((PinnedSearchNavigationItem) item).getQuery();
            } else {
                // The other items use their id as the index into LABELS.
                label = getString(LABELS[item.getId()]);
            }
            ((TextView) view).setText(label);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                // Quadrupling the left padding indents children under their group. It is applied
                // only on fresh inflation, and recycled child views keep it.
                view.setPadding(view.getPaddingLeft() * 4, 0, 0, 0);
            }
            Object child = getChild(groupPosition, childPosition);
            ((TextView) view).setText(child instanceof UserList ? ((UserList) child).getName() : ((Search) child).getQuery());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;
        }
    }
}

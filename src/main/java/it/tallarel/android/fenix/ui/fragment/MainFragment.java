/*
 * Hosts a swipeable pager of list pages for the current account, built from that account's saved
 * navigation, with a floating button whose action follows the visible page. onCreate builds
 * mCurrentSections, a map from page position to SectionWrapper, which SectionsAdapter reads to
 * count and create page fragments. instantiateItem and destroyItem keep mFragmentTags, from
 * position to fragment tag, in step, so the title, scroll, expand and button code can find the
 * live fragment for the current page. On each page change the page listener clears notifications
 * and rewires the button, and while resumed the onEvent handlers cancel bus notifications for the
 * section on screen. The tag map and current page survive recreation through onSaveInstanceState.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.NotificationBus;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventActivityNotification;
import it.tallarel.android.fenix.events.EventDirectMessagesNotification;
import it.tallarel.android.fenix.events.EventFavoriteUsersNotification;
import it.tallarel.android.fenix.events.EventHomeTimelineNotification;
import it.tallarel.android.fenix.events.EventMentionsNotification;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.preferences.PinnedSearchNavigationItem;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.DirectMessageActivity;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.dialog.SearchUserDialog;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;
import it.tallarel.android.fenix.ui.fragment.base.ExpandableFragment;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;
import it.tallarel.android.fenix.ui.widget.FloatingActionButton;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.NotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements ExpandableFragment, FragmentTitleProvider {

    /**
     * These are argument keys: the initial page is stored as a Section ordinal, and the extra
     * identifies which pinned list or search to open.
     */
    private static final String ARG_INITIAL_PAGE = "arg_initial_page";
    private static final String ARG_INITIAL_PAGE_EXTRA = "arg_initial_page_extra";

    /**
     * These are the kinds of page the pager can show. newInstance stores ordinal(), so reordering
     * the constants changes what stored arguments decode to.
     */
    public static enum Section {
        TIMELINE, MENTIONS, ACTIVITY, MESSAGES, FAVORITES, FAVORITE_USERS, PINNED_LIST, PINNED_SEARCH
    }

    private static final String TAG = Lumber.makeLogTag(MainFragment.class);

    /**
     * expandView and shrinkView record this view state so that pages the adapter creates later can
     * be shrunk to match.
     */
    private static final int STATE_EXPANDED = 0;
    private static final int STATE_SHRINKED = 1;

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @InjectView(R.id.floating_button)
    FloatingActionButton mFloatingActionButton;

    private SectionsAdapter mAdapter;
    private Account mCurrentAccount;

    /**
     * Maps page position to section. getCount returns the map size, and getItem and the page
     * listener look positions up as keys.
     */
    private Map<Integer, SectionWrapper> mCurrentSections;
    /**
     * Maps each position to the tag of its live page fragment, filled in instantiateItem and
     * removed in destroyItem. This is how the fragment at a position is found through the
     * FragmentManager.
     */
    private Map<Integer, String> mFragmentTags = new HashMap<>();
    private TitledActivity mTitledActivity;

    private int mCurrentViewState;
    /**
     * Passed to the timeline page when it is created; it is read from the arguments only when
     * there is no saved state.
     */
    private boolean mFirstLaunch = false;

    protected int mHorizontalPadding;

    /**
     * This listener is attached to the pager in onActivityCreated.
     */
    private ViewPager.OnPageChangeListener mOnPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Selecting mentions, timeline or messages clears that account's pending notifications of
        // the same kind, and other sections clear nothing. The button is then rewired to the newly
        // selected page.
        @Override
        public void onPageSelected(int position) {

            switch (mCurrentSections.get(position).section) {
                case MENTIONS:
                    NotificationManager.clearMentions(getActivity(), mCurrentAccount);
                    break;
                case TIMELINE:
                    NotificationManager.clearHomeTimeline(getActivity(), mCurrentAccount);
                    break;
                case MESSAGES:
                    NotificationManager.clearDirectMessages(getActivity(), mCurrentAccount);
                    break;
            }

            updateFab();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The title is refreshed only once a swipe settles, not on every scroll frame.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateTitle();
            }
        }
    };

    /**
     * Points the floating button at the current page. The page's scroll events go to the button
     * and the button is reset. Its icon and tag become mail and "dm" on the grouped direct
     * messages page, and add and "tweet" otherwise; the click listener reads that tag. Nothing
     * changes before the view is injected, or while no fragment is found for the current page's
     * tag.
     */
    private void updateFab() {
        if (mFloatingActionButton != null) {
            String tag = mFragmentTags.get(mViewPager.getCurrentItem());
            BaseListFragment currentFragment = (BaseListFragment) getFragmentManager().findFragmentByTag(tag);

            if (currentFragment != null) {
                currentFragment.setOnScrollListener(mFloatingActionButton);
                mFloatingActionButton.reset();
                if (currentFragment instanceof GroupedDirectMessagesFragment) {
                    mFloatingActionButton.setImageResource(R.drawable.ic_action_mail_dark);
                    mFloatingActionButton.setTag("dm");
                } else {
                    mFloatingActionButton.setImageResource(R.drawable.ic_action_add_dark);
                    mFloatingActionButton.setTag("tweet");
                }
            }
        }
    }

    /**
     * Delegates to the host activity captured in onAttach.
     */
    private void updateTitle() {
        mTitledActivity.updateTitle();
    }

    /**
     * Builds the argument bundle. The first-launch flag is always stored, the initial page is
     * stored as its ordinal only when page is non-null, and the extra only when both are set. For
     * example, MESSAGES with no extra stores 3 under ARG_INITIAL_PAGE, which onActivityCreated
     * decodes back to MESSAGES.
     */
    public static MainFragment newInstance(Section page, Parcelable extra, boolean firstLauch) {

        MainFragment f = new MainFragment();

        Bundle args = new Bundle();

        args.putBoolean("arg_first_launch", firstLauch);

        if (page != null) {
            args.putInt(ARG_INITIAL_PAGE, page.ordinal());

            if (extra != null) {
                args.putParcelable(ARG_INITIAL_PAGE_EXTRA, extra);
            }
        }

        f.setArguments(args);
        return f;
    }

    /**
     * Same as the three-argument form, with the first-launch flag set to false.
     */
    public static MainFragment newInstance(Section page, Parcelable extra) {
        return newInstance(page, extra, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TitledActivity. Any other activity fails here, with a message naming
        // it, rather than later in updateTitle.
        try {
            mTitledActivity = (TitledActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement TitledActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account and sections are resolved here, before any view exists, so the adapter set
        // in onActivityCreated already has its page count.
        mCurrentAccount = DataStore.get().getCurrentAccount();

        setupNavigation();

    }

    /**
     * Turns the account's saved navigation into position keys. Hidden items are skipped and take
     * no position, and a pinned list that DataStore does not return is skipped too. For example,
     * timeline visible, mentions hidden, an unknown pinned list and favorites visible give 0
     * TIMELINE and 1 FAVORITES. If nothing survives, a single timeline page is used, and with no
     * saved navigation at all six default pages are built.
     */
    private void setupNavigation() {
        mCurrentSections = new HashMap<>();

        List<NavigationItem> navigation = Prefs.get(getActivity()).getNavigation(mCurrentAccount.getId());
        if (navigation != null) {
            int page = 0;
            for (NavigationItem item : navigation) {
                if (item.isVisible()) {
                    boolean validPage = true;
                    switch (item.getId()) {
                        // An id not listed here still counts as a valid page, which advances page
                        // without adding an entry and leaves a gap in the keys.
                        case NavigationItem.ID_TIMELINE: {
                            mCurrentSections.put(page, new SectionWrapper(Section.TIMELINE));
                            break;
                        }
                        case NavigationItem.ID_MENTIONS: {
                            mCurrentSections.put(page, new SectionWrapper(Section.MENTIONS));
                            break;
                        }
                        case NavigationItem.ID_ACTIVITY: {
                            mCurrentSections.put(page, new SectionWrapper(Section.ACTIVITY));
                            break;
                        }
                        case NavigationItem.ID_MESSAGES: {
                            mCurrentSections.put(page, new SectionWrapper(Section.MESSAGES));
                            break;
                        }
                        case NavigationItem.ID_FAVORITES: {
                            mCurrentSections.put(page, new SectionWrapper(Section.FAVORITES));
                            break;
                        }
                        case NavigationItem.ID_FAVORITE_USERS: {
                            mCurrentSections.put(page, new SectionWrapper(Section.FAVORITE_USERS));
                            break;
                        }
                        case NavigationItem.ID_PINNED_LIST: {
                            // Pinned list and pinned search pages keep their id as the wrapper's
                            // extra; getItem passes that id to the page and showPage matches
                            // against it.
                            long listId = ((PinnedListNavigationItem) item).getListId();
                            UserList list = DataStore.get().getUserList(listId);
                            // Skip the page if the list isn't known
                            if (list != null) {
                                mCurrentSections.put(page, new SectionWrapper(Section.PINNED_LIST, listId));
                            } else {
                                validPage = false;
                            }
                            break;
                        }
                        case NavigationItem.ID_PINNED_SEARCH: {
                            PinnedSearchNavigationItem searchItem = (PinnedSearchNavigationItem) item;
                            mCurrentSections.put(page, new SectionWrapper(Section.PINNED_SEARCH, searchItem.getPinnedSearchId()));
                            break;
                        }
                    }
                    if (validPage) {
                        page++;
                    }
                }
            }
            // Ensures there is at least one page, so the pager never has a count of zero.
            if (mCurrentSections.isEmpty()) {
                mCurrentSections.put(0, new SectionWrapper(Section.TIMELINE));
            }

        } else {
            // Default sections when no navigation is saved
            mCurrentSections.put(0, new SectionWrapper(Section.TIMELINE));
            mCurrentSections.put(1, new SectionWrapper(Section.MENTIONS));
            mCurrentSections.put(2, new SectionWrapper(Section.ACTIVITY));
            mCurrentSections.put(3, new SectionWrapper(Section.MESSAGES));
            mCurrentSections.put(4, new SectionWrapper(Section.FAVORITES));
            mCurrentSections.put(5, new SectionWrapper(Section.FAVORITE_USERS));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment is registered only while resumed, so the onEvent handlers below run only
        // while it is in the foreground; onPause undoes this.
        NotificationBus.getDefault().register(this, 1);

        // Rewires the button to whichever page is current on resume.
        updateFab();
    }

    @Override
    public void onPause() {
        super.onPause();

        NotificationBus.getDefault().unregister(this);
    }

    /**
     * Each handler asks the bus to cancel further delivery of its notification when the event is
     * for the current account and the page being viewed is the matching section. The log line is
     * written in every case.
     */
    public void onEvent(EventActivityNotification event) {
        Lumber.LOGD(TAG, "Stopping activity notification event propagation");
        if (event.accountId == mCurrentAccount.getId() && mCurrentSections.get(mViewPager.getCurrentItem()).section == Section.ACTIVITY) {
            NotificationBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void onEvent(EventMentionsNotification event) {
        Lumber.LOGD(TAG, "Stopping mentions notification event propagation");
        // Mentions and timeline events carry the account id on their wrapped original event.
        if (event.originalEvent.accountId == mCurrentAccount.getId() && mCurrentSections.get(mViewPager.getCurrentItem()).section == Section.MENTIONS) {
            NotificationBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void onEvent(EventHomeTimelineNotification event) {
        Lumber.LOGD(TAG, "Stopping timeline notification event propagation");
        if (event.originalEvent.accountId == mCurrentAccount.getId() && mCurrentSections.get(mViewPager.getCurrentItem()).section == Section.TIMELINE) {
            NotificationBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void onEvent(EventFavoriteUsersNotification event) {
        Lumber.LOGD(TAG, "Stopping fav users notification event propagation");
        // Here the event carries an Account object, and its id is compared.
        if (event.account.getId() == mCurrentAccount.getId() && mCurrentSections.get(mViewPager.getCurrentItem()).section == Section.FAVORITE_USERS) {
            NotificationBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void onEvent(EventDirectMessagesNotification event) {
        Lumber.LOGD(TAG, "Stopping dm notification event propagation");
        if (event.accountId == mCurrentAccount.getId() && mCurrentSections.get(mViewPager.getCurrentItem()).section == Section.MESSAGES) {
            NotificationBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Injection must run before the button is used below, because it assigns mViewPager and
        // mFloatingActionButton.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.inject(this, view);

        // With swipe to compose on (it defaults to off), the button is hidden but still configured
        // below, so updateFab keeps working on it.
        final boolean swipeToCompose = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_key_swipe_to_compose), false);

        if (swipeToCompose) {
            mFloatingActionButton.setVisibility(View.GONE);
        }

        mFloatingActionButton.setColor(Prefs.get(getActivity()).getCurrentPrimaryColor());
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set by updateFab chooses the action. "dm" opens a user search dialog and
                // starts a direct message with the chosen user. Any other tag, including none yet,
                // opens the compose screen.
                if ("dm".equals(mFloatingActionButton.getTag())) {
                    SearchUserDialog d = new SearchUserDialog();
                    d.setOnUserSelectedListener(new SearchUserDialog.OnUserSelectedListener() {
                        @Override
                        public void onUserSelected(SimpleUser user) {
                            DirectMessageActivity.start(getActivity(), user);
                        }
                    });
                    d.show(getFragmentManager(), null);
                } else {
                    startActivity(new Intent(getActivity(), ComposeActivity.class));
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHorizontalPadding = (int) getResources().getDimension(R.dimen.fragment_horizontal_padding);

        // The adapter uses getFragmentManager, so page fragments are added to the same manager
        // that updateFab and getCurrentFragment query by tag.
        mViewPager.setOnPageChangeListener(mOnPageListener);

        mAdapter = new SectionsAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);

        if (getArguments() != null) {

            // The first-launch flag is taken only on a fresh start; after recreation it stays
            // false.
            if (savedInstanceState == null && getArguments().containsKey("arg_first_launch")) {
                mFirstLaunch = getArguments().getBoolean("arg_first_launch");
            }

            if (getArguments().containsKey(ARG_INITIAL_PAGE)) {
                // Decodes the ordinal stored by newInstance back into a Section and jumps to that
                // page; a missing extra arrives as null.
                Section initialSection = Section.values()[getArguments().getInt(ARG_INITIAL_PAGE)];
                Parcelable extra = getArguments().getParcelable(ARG_INITIAL_PAGE_EXTRA);
                showPage(initialSection, extra);
            }
        }

        // On recreation the saved tag map replaces the current one. The saved page is set after
        // any initial-page jump, so the saved page wins.
        if (savedInstanceState != null) {
            SavedState savedState = savedInstanceState.getParcelable("tags");
            mFragmentTags = (Map<Integer, String>) savedState.tags;

            mViewPager.setCurrentItem(savedInstanceState.getInt("currentPage"));
            updateTitle();
        }

        // Every start ends expanded, which also resets the state that instantiateItem checks.
        expandView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves what onActivityCreated restores: the position-to-tag map and the current page.
        outState.putParcelable("tags", new SavedState(mFragmentTags));
        outState.putInt("currentPage", mViewPager.getCurrentItem());

    }

    /**
     * Finds a position whose section matches and switches to it with animation, then scrolls that
     * page to its last read item. For pinned pages the stored id must also equal the extra: a
     * UserList's id for lists, or the long under "id" in a Bundle for searches, read as -1 when
     * absent. Keys are visited in HashMap order, so if several positions match, which one is
     * chosen is not fixed.
     */
    public void showPage(Section section, Object extra) {
        // If no page matches, nothing happens.
        for (int key : mCurrentSections.keySet()) {
            SectionWrapper currentSection = mCurrentSections.get(key);
            if (currentSection.section == section) {
                if (section == Section.PINNED_LIST && !currentSection.extra.equals(((UserList)extra).getId())) {
                    continue;
                }
                if (section == Section.PINNED_SEARCH && !currentSection.extra.equals(((Bundle)extra).getLong("id", -1))) {
                    continue;
                }
                mViewPager.setCurrentItem(key, true);
                scrollToLastRead();
                break;
            }
        }
    }

    /**
     * Records the state and forwards the call to every live page fragment found through
     * mFragmentTags; pages created later are handled in instantiateItem.
     */
    @Override
    public void expandView() {
        mCurrentViewState = STATE_EXPANDED;
        for (String tag : mFragmentTags.values()) {
            Fragment f = getFragmentManager().findFragmentByTag(tag);
            ((ExpandableFragment) f).expandView();
        }
    }

    /**
     * Mirrors expandView; the recorded state makes pages instantiated afterwards shrink too.
     */
    @Override
    public void shrinkView() {
        mCurrentViewState = STATE_SHRINKED;
        for (String tag : mFragmentTags.values()) {
            Fragment f = getFragmentManager().findFragmentByTag(tag);
            ((ExpandableFragment) f).shrinkView();
        }
    }

    /**
     * Creates the page fragments from mCurrentSections and keeps mFragmentTags in step with the
     * pages that currently exist.
     */
    private class SectionsAdapter extends FragmentPagerAdapter {

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per map entry, with each position looked up as a key in getItem.
            return mCurrentSections.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the existing fragment for this position or a new one
            // from getItem. Its tag is recorded in both cases, and the fragment is shrunk if this
            // container is shrunk.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mFragmentTags.put(position, f.getTag());
            if (mCurrentViewState == STATE_SHRINKED) {
                ((ExpandableFragment) f).shrinkView();
            }
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the tag keeps title and button lookups from finding a page that has been
            // destroyed.
            mFragmentTags.remove(position);
        }

        @Override
        public Fragment getItem(int position) {

            // The superclass calls this only when no fragment exists yet for the position.
            BaseListFragment f = null;

            switch(mCurrentSections.get(position).section) {
                case MENTIONS:
                    f = new MentionsFragment();
                    break;
                case TIMELINE:
                    f = HomeTimelineFragment.newInstance(mFirstLaunch);
                    break;
                case MESSAGES:
                    f = new GroupedDirectMessagesFragment();
                    break;
                case ACTIVITY:
                    f = new ActivityFragment();
                    break;
                case FAVORITES:
                    f = new FavoritesFragment();
                    break;
                case FAVORITE_USERS:
                    f = new FavoriteUsersTimelineFragment();
                    break;
                case PINNED_LIST:
                    // Pinned pages receive the id kept in the wrapper's extra, which must be a
                    // Long here.
                    f = PinnedListFragment.newInstance((Long) mCurrentSections.get(position).extra);
                    break;
                case PINNED_SEARCH:
                    f = PinnedSearchFragment.newInstance((Long) mCurrentSections.get(position).extra);
                    break;
            }

            // Only the page being shown gets the button as its scroll listener now; other pages
            // get it from updateFab when they are selected.
            if (position == mViewPager.getCurrentItem()) {
                f.setOnScrollListener(mFloatingActionButton);
            }

            return f;
        }

    }

    /**
     * Resolves the current page's fragment through its recorded tag, giving null when no fragment
     * is found.
     */
    private FragmentTitleProvider getCurrentFragment() {
        final String tag = mFragmentTags.get(mViewPager.getCurrentItem());
        return (FragmentTitleProvider) getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The title, unread count and logo all come from the current page, falling back to null, 0 and
     * 0 when no page fragment is found.
     */
    @Override
    public String getTitle() {
        String title = null;
        FragmentTitleProvider f = getCurrentFragment();
        if (f != null) {
            title = f.getTitle();
        }
        return title;
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        FragmentTitleProvider f = getCurrentFragment();
        if (f != null) {
            count = f.getUnreadCount();
        }
        return count;
    }

    @Override
    public int getLogoResource() {
        int logo = 0;
        FragmentTitleProvider f = getCurrentFragment();
        if (f != null) {
            logo = f.getLogoResource();
        }
        return logo;
    }

    /**
     * Scrolls the current page to the top and resets the button.
     */
    @Override
    public void scrollToTop() {
        FragmentTitleProvider f = getCurrentFragment();
        f.scrollToTop();
        mFloatingActionButton.reset();
    }

    /**
     * showPage also calls this after switching pages. It does nothing when the current page has no
     * fragment yet.
     */
    @Override
    public void scrollToLastRead() {
        FragmentTitleProvider f = getCurrentFragment();
        if (f != null) {
            f.scrollToLastRead();
            mFloatingActionButton.reset();
        }
    }

    /**
     * A Parcelable wrapper for the position-to-tag map. The map is written with writeMap and read
     * back as a HashMap using the loader passed by the compat creator, and onActivityCreated then
     * casts it to Map<Integer, String>.
     */
    private static class SavedState implements Parcelable {
        @SuppressWarnings("unchecked")
        public static final Creator<MainFragment.SavedState> CREATOR = ParcelableCompat.newCreator(
                new ParcelableCompatCreatorCallbacks<MainFragment.SavedState>() {
                    @Override
                    public MainFragment.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new MainFragment.SavedState(in, loader);
                    }

                    @Override
                    public MainFragment.SavedState[] newArray(int size) {
                        return new MainFragment.SavedState[size];
                    }
                });

        private Map tags;

        @SuppressWarnings({"unchecked"})
        public SavedState(Map<Integer, String> t) {
            tags = t;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeMap(tags);
        }

        @SuppressWarnings("unchecked")
        SavedState(Parcel in, ClassLoader loader) {
            tags = in.readHashMap(loader);
        }
    }

    /**
     * One page entry: its section plus an optional extra, which is null for fixed sections and the
     * pinned list or pinned search id otherwise.
     */
    private static class SectionWrapper {

        Section section;
        Object extra;

        SectionWrapper(Section section) {
            this(section, null);
        }

        SectionWrapper(Section section, Object extra) {
            this.section = section;
            this.extra = extra;
        }

    }

}

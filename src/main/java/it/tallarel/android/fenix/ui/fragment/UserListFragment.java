/*
 * Shows one user list as two swipeable pages, its tweets and its members, which are child
 * fragments held by a FragmentPagerAdapter. A custom tab strip is bound to the ViewPager, and tab
 * changes move the pager. The options menu can follow or unfollow the list through a background
 * job. The result comes back as an EventBus event, which replaces the held UserList and relabels
 * the menu. Pinning inserts a navigation item into the per-account preferences and starts a sync.
 * Expand and shrink set margins on the tab strip and pass the call on to every page fragment the
 * adapter has created.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventFetchedListMembers;
import it.tallarel.android.fenix.events.EventFetchedListTweets;
import it.tallarel.android.fenix.events.EventUserListSubscriptionUpdated;
import it.tallarel.android.fenix.jobs.JobFetchListMembers;
import it.tallarel.android.fenix.jobs.JobFetchListTweets;
import it.tallarel.android.fenix.jobs.JobUpdateUserListSubsription;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.service.PinnedListService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.base.TitledActivity;
import it.tallarel.android.fenix.ui.fragment.base.ExpandableFragment;
import it.tallarel.android.fenix.ui.fragment.base.FragmentTitleProvider;
import it.tallarel.android.fenix.ui.fragment.base.TweetListFragment;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserListFragment extends Fragment implements ExpandableFragment, PagerSlidingTabStrip.OnTabChangeListener, FragmentTitleProvider{
    /**
     * Key for the parcelled UserList stored in the fragment arguments by newInstance.
     */
    protected static final String ARG_LIST = "arg_list";
	private static final int TAB_TWEETS = 0;
	private static final int TAB_MEMBERS = 1;


	/**
	 * Assigned by UserListFragment$$ViewInjector when ButterKnife.inject runs in onCreateView.
	 */
	@InjectView(R.id.tabs) PagerSlidingTabStrip mTabs;
	@InjectView(R.id.view_pager)
	ViewPager mViewPager;


	@Override
	public void scrollToTop() {
		
	}

	@Override
	public void scrollToLastRead() {
		
	}

	/**
	 * Replaced with the list carried by a successful subscription event, so its follow flag tracks
	 * the server result.
	 */
	protected UserList mUserList;
	private JobManager mJobManager;
	/**
	 * Kept so that updateFollowMenuEntry can relabel items later, when a subscription event
	 * arrives.
	 */
	private Menu mMenu;
	/**
	 * A value of -1 means no tab chosen yet, so the first onTabChanged call always gets through
	 * its repeat check.
	 */
	private int mCurrentTab = -1;
    protected int mHorizontalPadding;

    public static UserListFragment newInstance(UserList list) {
		UserListFragment f = new UserListFragment();
		f.setArguments(BundlePacker.get()
				.putParcelable(ARG_LIST, list).pack());
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mJobManager = FenixApp.getInstance().getNetworkJobManager();
		// newInstance is the expected way to create this fragment; without the argument, onCreate
		// throws.
		mUserList = getArguments().getParcelable(ARG_LIST);
		if(mUserList == null) throw new IllegalArgumentException("User list argument is invalid");
		// A retained instance keeps mUserList and the EventBus registration across configuration
		// changes, since onCreate and onDestroy do not run again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
        // Registration lasts from onCreate to onDestroy, so a follow result still arrives while
        // the fragment is paused.
        EventBus.getDefault().register(this);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        ButterKnife.inject(this, view);
        return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTabs.setOnTabChangeListener(this);
		mTabs.addTab(mTabs.newTabSpec(TAB_TWEETS).setLabel(getString(R.string.tweets)));
		mTabs.addTab(mTabs.newTabSpec(TAB_MEMBERS).setLabel(getString(R.string.members)));
        mTabs.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        mHorizontalPadding = (int) getResources().getDimension(R.dimen.fragment_horizontal_padding);

        // On first creation there is no saved tab, so the tweets tab is selected.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_tab")) {
			mTabs.setCurrentTab(savedInstanceState.getInt("current_tab"));
		} else {
			mTabs.setCurrentTab(TAB_TWEETS);
		}

		// The adapter must be set before bindViewPager and before expandView, which casts the
		// pager's adapter to read its fragment tags.
		mViewPager.setAdapter(new PagesAdapter(getFragmentManager(), mUserList));
		mTabs.bindViewPager(mViewPager);

        // mHorizontalPadding is read just above, so the margins applied here have their real
        // value.
        expandView();

		((TitledActivity) getActivity()).updateTitle();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores whatever tab onTabChanged last recorded, which is -1 if none was recorded.
		outState.putInt("current_tab", mCurrentTab);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_user_list, menu);
		mMenu = menu;
		updateFollowMenuEntry();
	}
	
	/**
	 * Pinning is enabled only while the list is followed.
	 */
	private void updateFollowMenuEntry(){
		if(mUserList.isFollowedByMe()){
			mMenu.findItem(R.id.action_follow_list).setTitle(R.string.unfollow);
			mMenu.findItem(R.id.action_pin_list).setEnabled(true);
		}else{
			mMenu.findItem(R.id.action_follow_list).setTitle(R.string.follow);
			mMenu.findItem(R.id.action_pin_list).setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
		case R.id.action_follow_list:
			toggleFollowStatus();
			break;
        case R.id.action_pin_list:
            // Pin flow: load the account's navigation, or the default if none is saved, then
            // insert a pinned item for this list unless one already exists.
            long currentAccountId = DataStore.get().getCurrentAccount().getId();
            List<NavigationItem> navigation = Prefs.get(getActivity()).getNavigation(currentAccountId);
            if(navigation == null) navigation = NavigationFragment.getDefaultNavigation();
            boolean skip = false;
            // The loop scans every item and sets skip if a pinned-list item already has this
            // list's id, so the same list is never pinned twice.
            for(NavigationItem navItem : navigation){
                if(navItem.getId() == NavigationItem.ID_PINNED_LIST) {
                    if(((PinnedListNavigationItem) navItem).getListId() == mUserList.getId()) skip = true;
                }
            }
            if(skip == false) {
                // The index stops at the first item that is not rearrangeable. With items [A, B,
                // C] where only C is fixed, the index is 2, so the pin goes between B and C. If
                // every item is rearrangeable, the index equals the size and the pin is added at
                // the end.
                int index = 0;
                for (NavigationItem navItem : navigation) {
                    if (!navItem.isRearrangable()) break;
                    index++;
                }
                navigation.add(index, new PinnedListNavigationItem(mUserList.getId()));
                Prefs.get(getActivity()).setNavigation(currentAccountId, navigation);
                PinnedListService.syncList(getActivity(), mUserList.getId());
            }
            // Shown even when skip is true, so pinning an already pinned list still reports
            // success.
            Notification.showInfo(getActivity(), R.string.added_as_column);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

    /**
     * Requests the opposite of the current follow state. mUserList is left unchanged here; it is
     * updated only by EventUserListSubscriptionUpdated.
     */
    private void toggleFollowStatus() {
        long currentAccountId = DataStore.get().getCurrentAccount().getId();
        if(mUserList.isFollowedByMe()){
            mJobManager.addJobInBackground(new JobUpdateUserListSubsription(currentAccountId, mUserList.getId(), false));
        }else{
            mJobManager.addJobInBackground(new JobUpdateUserListSubsription(currentAccountId, mUserList.getId(), true));
        }
    }

    public void onEventMainThread(EventUserListSubscriptionUpdated event){
        // Events for other lists, followed from another screen, are dropped.
        if(event.success && event.list.getId() == mUserList.getId()){
            mUserList = event.list;
            updateFollowMenuEntry();
            // The message follows the state the server returned, not the state that was requested.
            if(mUserList.isFollowedByMe()){
                Notification.showInfo(getActivity(), R.string.following_list);
            }else{
                Notification.showInfo(getActivity(), R.string.unfollowed_list);
            }
        }
    }

    @Override
	public void onTabChanged(int tabId) {
		// Selecting the tab that is already current does nothing.
		if(mCurrentTab != tabId){
			mCurrentTab = tabId;
		}else{
			return;
		}

		switch (tabId) {
        case TAB_TWEETS:
			showTweetsTab();
			break;
		case TAB_MEMBERS:
			showMembersTab();
			break;
		default:
			break;
		}
	}

	private void showTweetsTab() {
        mViewPager.setCurrentItem(TAB_TWEETS);
	}

	private void showMembersTab() {
        mViewPager.setCurrentItem(TAB_MEMBERS);
	}

    /**
     * Adds mHorizontalPadding as left and right margins on the tab strip, then expands each page
     * fragment the adapter has created so far. Every page must implement ExpandableFragment.
     */
    @Override
    public void expandView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabs.getLayoutParams();
        lp.leftMargin = lp.rightMargin = mHorizontalPadding;
        mTabs.setLayoutParams(lp);
        // The tags come from instantiateItem, so a page that was never created is not in this set.
        for(String tag: ((PagesAdapter) mViewPager.getAdapter()).getFragmentTags()){
            Fragment f = getFragmentManager().findFragmentByTag(tag);
            ((ExpandableFragment) f).expandView();
        }
    }

    /**
     * Mirrors expandView, setting the tab strip margins to 0 and shrinking each created page.
     */
    @Override
    public void shrinkView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabs.getLayoutParams();
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        mTabs.setLayoutParams(lp);
        for(String tag: ((PagesAdapter) mViewPager.getAdapter()).getFragmentTags()){
            Fragment f = getFragmentManager().findFragmentByTag(tag);
            ((ExpandableFragment) f).shrinkView();
        }
    }

    /**
     * Builds the two pages on demand and records the tag of every fragment it hands out, so the
     * parent can find those fragments later through the FragmentManager.
     */
    private static class PagesAdapter extends FragmentPagerAdapter{

		private UserList mUserList;
        /**
         * Being a set, it holds each tag once even when a page is instantiated again.
         */
        private Set<String> mFragmentTags = new HashSet<String>();

        public Set<String> getFragmentTags() {
            return mFragmentTags;
        }

        public PagesAdapter(FragmentManager fm, UserList list) {
			super(fm);
			this.mUserList = list;
		}

		@Override
		public int getCount() {
			// Fixed at two pages; the positions match TAB_TWEETS and TAB_MEMBERS.
			return 2;
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment already in the FragmentManager or calls getItem;
            // either way its tag is recorded here.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mFragmentTags.add(f.getTag());
            return  f;
        }

        @Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 occur, because getCount returns 2.
			Fragment f = null;
			switch(position){
			case TAB_TWEETS:
				f = TweetsFragment.newInstance(mUserList);
				break;
			case TAB_MEMBERS:
				f = MembersFragment.newInstance(mUserList);
				break;
			}
			return f;
		}
		
	}

	@Override
	public String getTitle() {
		return mUserList.getName();
	}
	
	@Override
	public int getUnreadCount() {
		return 0;
	}
	
	@Override
	public int getLogoResource() {
		return Util.getThemeResourceId(getActivity(), R.attr.ic_action_list_2);
	}

    /**
     * Tweet page for one list. It fetches through background jobs and receives results through
     * EventFetchedListTweets, keeping only events whose listId matches its own.
     */
    public static class TweetsFragment extends TweetListFragment{

		private long mListId;
		/**
		 * Because the instance is retained, this survives recreation, so the first fetch is queued
		 * only once. After that, recreation just hides the loading indicator.
		 */
		private boolean mInitialized = false;
        /**
         * Stops the "new tweets" notice from showing for the first batch prepended to the list.
         */
        private boolean mFirstLoad = true;

        public static TweetsFragment newInstance(UserList list) {
			TweetsFragment f = new TweetsFragment();
			f.setArguments(BundlePacker.get().putLong("list_id", list.getId())
					.pack());
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			mListId = getArguments().getLong("list_id");
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getString(R.string.no_tweets));
			if(!mInitialized){
				getNetworkJobManager().addJobInBackground(new JobFetchListTweets(mListId));
				mInitialized = true;
			}else{
				setListLoading(false);
			}
			initPullToRefresh();
			expandView();
		}

		@Override
		public void onRefresh() {
			// Uses the newest shown id, or -1 when the list is empty. If the first item's id is
			// 500, the job gets (listId, 500, -1).
			long firstId = getAdapter().isEmpty() ? -1 : getAdapter().getItem(0).getId();
			getNetworkJobManager().addJobInBackground(new JobFetchListTweets(mListId, firstId, -1));			
		}

		@Override
		protected void loadPastTweets() {
			// Same as onRefresh, but passes the oldest shown id as the third argument, for example
			// (listId, -1, 420).
			long lastId = getAdapter().isEmpty() ? -1 : getAdapter().getLastItem().getId();
			getNetworkJobManager().addJobInBackground(new JobFetchListTweets(mListId, -1, lastId));
		}

		public void onEventMainThread(EventFetchedListTweets event){
			if(event.listId != mListId) return;
			
			setRefreshComplete();
			
			if(event.success){
				// A tail update adds older tweets at the bottom. An empty page turns off further
				// paging.
				if(event.isTailUpdate){
					getAdapter().append(event.tweets);
					setCanLoadPastItems(!event.tweets.isEmpty());
				}else{
					getAdapter().prepend(event.tweets);
					restoreScrollPosition();
                    // After the first load, 3 new tweets show the plural "new tweets" message with
                    // the count 3. An empty result shows nothing.
                    if(!event.tweets.isEmpty() && !mFirstLoad) {
                        Notification.showInfo(getActivity(), getResources().getQuantityString(R.plurals.new_tweets, event.tweets.size(),
                                event.tweets.size()));
                    }
                    mFirstLoad = false;
				}
			}
			// These reset steps run on failure too, so the indicators never stay stuck.
			setLoadingPastItems(false);
			
			// Hide the loading indicator
			setListLoading(false);
		}
    }

    /**
     * Member page for one list, paged with a cursor from EventFetchedListMembers.
     */
    public static class MembersFragment extends it.tallarel.android.fenix.ui.fragment.base.UserListFragment{

		private long mListId;
		private boolean mInitialized = false;
		/**
		 * Starts at -1 for the first request and is then replaced by each successful response's
		 * nextCursor.
		 */
		private long mMembersRequestCursor = -1;
		
		public static MembersFragment newInstance(UserList list) {
			MembersFragment f = new MembersFragment();
			f.setArguments(BundlePacker.get().putLong("list_id", list.getId())
					.pack());
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			mListId = getArguments().getLong("list_id");
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			setEmptyText(getString(R.string.no_members));
			// Because the instance is retained, the first page is requested only once.
			if(!mInitialized){
				getNetworkJobManager().addJobInBackground(new JobFetchListMembers(mListId, mMembersRequestCursor));
				mInitialized = true;
			}else{
				setListLoading(false);
			}
            expandView();
		}

		/**
		 * Reuses the past-items hook to fetch the next member page with the stored cursor.
		 */
		@Override
		protected void loadPastTweets() {
			getNetworkJobManager().addJobInBackground(new JobFetchListMembers(mListId, mMembersRequestCursor));
		}

		public void onEventMainThread(EventFetchedListMembers event){
			if(event.listId != mListId) return;
			if(event.success){
				getAdapter().append(event.users);
				mMembersRequestCursor = event.nextCursor;
				// A nextCursor of 0 marks the last page and turns off further paging. A failed
				// response leaves the cursor as it was, so the next request asks for the same
				// page.
				if(event.nextCursor == 0) setCanLoadPastItems(false);
			}
			setListLoading(false);
			setLoadingPastItems(false);
		}
	}
}

/*
 * Shows the current account's profile: a list whose header holds the banner, avatar, name,
 * description, website and location, a floating tab strip for tweets, followers and following, and
 * a horizontal strip of media taken from the loaded tweets. Data is asked for by queuing network
 * jobs and comes back through the onEventMainThread handlers, which fill the per-tab adapters in
 * mTabs, the media list and mAccountData. The instance is retained, so onActivityCreated either
 * starts the first fetches or rebuilds the adapters for the new activity. Header views live in the
 * activity and are set up only after the toolbar's first pre-draw gives its height. Scrolling then
 * moves the header and tabs, shrinks the avatar toward the toolbar placeholder and fades the
 * titles.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twitter.Extractor;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.LoadingAdapter;
import it.tallarel.android.fenix.adapter.TweetAdapter;
import it.tallarel.android.fenix.adapter.UserAdapter;
import it.tallarel.android.fenix.adapter.UserMediaAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.BaseItem;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.events.EventFetchedUser;
import it.tallarel.android.fenix.events.EventFetchedUserTweets;
import it.tallarel.android.fenix.events.EventFetchedUsers;
import it.tallarel.android.fenix.events.EventProfileUpdated;
import it.tallarel.android.fenix.events.EventRetweetComplete;
import it.tallarel.android.fenix.events.EventTweetDeleted;
import it.tallarel.android.fenix.events.EventTweetFavorited;
import it.tallarel.android.fenix.jobs.JobFetchUser;
import it.tallarel.android.fenix.jobs.JobFetchUserTweets;
import it.tallarel.android.fenix.jobs.JobFetchUsers;
import it.tallarel.android.fenix.jobs.JobUpdateHeaderImage;
import it.tallarel.android.fenix.jobs.JobUpdateProfileImage;
import it.tallarel.android.fenix.jobs.request.TweetRequestType;
import it.tallarel.android.fenix.jobs.request.UserRequestType;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.listener.TweetActionListener;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.ui.EntitySpan;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.ImageActivity;
import it.tallarel.android.fenix.ui.dialog.EditProfileDialog;
import it.tallarel.android.fenix.ui.dialog.EntityActionDialog;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Util;
import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseListFragment implements PagerSlidingTabStrip.OnTabChangeListener,
                                                                 TweetActionListener, AbsListView.OnScrollListener {

    /**
     * Request codes for the image picker; onActivityResult uses them to choose between the profile
     * image and header image upload jobs.
     */
    private static final int ACTION_UPLOAD_PROFILE_IMAGE = 0;
    private static final int ACTION_UPLOAD_HEADER_IMAGE = 1;

    /**
     * Tab positions, used both as ids in the tab strip and as keys in mTabs.
     */
    private static final int TAB_TWEETS = 0;
    private static final int TAB_FOLLOWERS = 1;
    private static final int TAB_FOLLOWING = 2;

    /**
     * Both are the host activity, checked and stored in onAttach.
     */
    private TweetEventListener mTweetEventListener;
    private OnItemClickListener<BaseItem> mOnItemClickListener;

    /**
     * mAccount is the stored current account, known at once; mAccountData is the fetched User and
     * stays null until EventFetchedUser or EventProfileUpdated sets it, which many methods check.
     */
    private Account mAccount;
    private User mAccountData;

    /**
     * Null until onCreateOptionsMenu runs; setAccountData needs it, so EventFetchedUser waits for
     * it.
     */
    private Menu mMenu;

    /**
     * Found in the activity rather than in this fragment's layout; mNameView and mScreenNameView
     * can be null, and a null mNameView selects the fixed header mode.
     */
    private View mHeader;
    private View mToolbarCustomView;
    private View mAvatarPlaceholder;
    private TextView mToolbarTitle;
    private ImageView mAvatarView;
    private ImageView mBannerView;
    private TextView mNameView;
    private TextView mScreenNameView;
    @InjectView(R.id.tabs) PagerSlidingTabStrip mTabsView;
    @InjectView(R.id.user_tabs_placeholder) View mTabsPlaceholder;
    @InjectView(R.id.media_container) HListView mMediaContainerListView;
    /**
     * Small loading row at the end of the media strip, shown while older tweets are fetched from
     * there and hidden when a timeline page arrives.
     */
    private View mMediaContainerFooter;
    @InjectView(R.id.list_background) View mListBackground;
    @InjectView(R.id.user_location) TextView mLocationView;
    @InjectView(R.id.user_description) TextView mDescriptionView;
    @InjectView(R.id.user_website) TextView mWebsiteView;
    @InjectView(R.id.relationship_button_container) View mRelationshipButtonContainer;

    private UserMediaAdapter mMediaAdapter;

    /**
     * The same list is handed to each UserMediaAdapter made here, updateMedia adds to it, and a
     * media click passes it to showImages with the clicked position.
     */
    private List<MediaEntityWrapper> mMediaItems;

    private DisplayImageOptions mAvatarViewOptions;

    /**
     * Color of the clickable spans in the description and website.
     */
    private int mEntityColor;

    /**
     * Followers or following tab, paged by cursor.
     */
    private class UserTab extends Tab {

        private UserRequestType mRequestType;

        /**
         * Starts at -1 and is replaced by nextCursor from each EventFetchedUsers, so the first
         * fetch and later pages send the cursor the last reply gave.
         */
        long requestCursor;

        protected UserTab(UserRequestType type) {
            mRequestType = type;
            requestCursor = -1L;
        }

        @Override
        void getData() {
            // The base call sets the loading flag before the job is queued, so the scroll checks
            // see it at once.
            super.getData();
            getNetworkJobManager().addJobInBackground(new JobFetchUsers(mAccount.getScreenName(), mRequestType, requestCursor));
        }

        @Override
        void loadPastItems() {
            super.loadPastItems();
            getNetworkJobManager().addJobInBackground(new JobFetchUsers(mAccount.getScreenName(), mRequestType, requestCursor));
        }

        @Override
        void initAdapter() {
            // Called on the first reply for this tab and again when onActivityCreated rebuilds
            // adapters for a new activity.
            adapter = new UserAdapter(getActivity(), new ArrayList<User>());
        }
    }

    /**
     * Per-tab state kept across tab switches. adapter stays null until the first response arrives,
     * and onTabChanged treats a null adapter with no fetch on its way as "never fetched".
     */
    private abstract static class Tab {

        /**
         * Null until initAdapter runs, either on the first reply or on a rebuild.
         */
        BindableListAdapter adapter;
        /**
         * isLoading covers the first page and decides whether the list shows the loading adapter;
         * isLoadingPastItems covers an older page and keeps the scroll handlers from asking twice.
         */
        boolean isLoading;
        boolean isLoadingPastItems;
        /**
         * Set false by the event handlers when a reply shows there is nothing older, which stops
         * both scroll triggers.
         */
        boolean canLoadPastItems = true;

        /**
         * Only set flags; each subclass calls these first and then queues its own job.
         */
        void getData() {
            isLoading = true;
        }

        void loadPastItems() {
            isLoadingPastItems = true;
        }

        abstract void initAdapter();

    }

    /**
     * Filled when the fragment is built, through an instance initializer; the anonymous tweet tab
     * and the UserTab instances use this fragment's account and job manager.
     */
    private SparseArray<Tab> mTabs = new SparseArray<Tab>() {
        {
            put(TAB_TWEETS, new Tab() {

                @Override
                void getData() {
                    super.getData();
                    getNetworkJobManager().addJobInBackground(new JobFetchUserTweets(mAccount.getScreenName(), TweetRequestType.TIMELINE));
                }

                @Override
                void loadPastItems() {
                    super.loadPastItems();
                    // The last tweet's id bounds the older page, so the adapter must hold at least
                    // one tweet when this runs.
                    long maxId = ((BaseItem) adapter.getLastItem()).getId();
                    getNetworkJobManager().addJobInBackground(new JobFetchUserTweets(mAccount.getScreenName(), TweetRequestType.TIMELINE, -1L, maxId));
                }

                @Override
                void initAdapter() {
                    adapter = new TweetAdapter(getActivity(), new ArrayList<Tweet>(), mTweetEventListener, ProfileFragment.this);
                }
            });
            put(TAB_FOLLOWERS, new UserTab(UserRequestType.FOLLOWERS));
            put(TAB_FOLLOWING, new UserTab(UserRequestType.FOLLOWING));
        }
    };

    /**
     * Measured from the toolbar on its first pre-draw; 0 until then.
     */
    private int mActionBarHeight;
    private float mUserBannerHeight;
    private int mCurrentTab;
    /**
     * Banner height minus toolbar height, negated: the farthest the header moves up. A 200 px
     * banner under a 56 px toolbar gives -144, leaving a strip the toolbar's height.
     */
    private int mMinHeaderTranslation;
    private boolean mIsTargetFollowed;
    private boolean mIsTargetFollowing;
    private boolean mIsBlocked;

    /**
     * Null only before the first onActivityCreated of this retained instance, which is how that
     * method tells a first start from a recreation.
     */
    private LoadingAdapter mLoadingAdapter;
    /**
     * Header row of the list; it scrolls with the rows and contains mTabsPlaceholder, whose
     * position places the floating tabs.
     */
    private View mListViewHeader;

    /**
     * Reused on every scroll callback instead of being made anew.
     */
    private RectF mAvatarRect = new RectF();
    private RectF mActionBarIconRect = new RectF();
    /**
     * True when the activity layout has a name view; onScroll animates the header and avatar only
     * in that mode.
     */
    private boolean mScrollableHeader =false;

    public ProfileFragment() {
        // -1 matches no tab, so the first onTabChanged, whatever its position, counts as a change.
        mCurrentTab = -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mTweetEventListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TweetEventListener");
        }

        try {
            // The type argument is erased at run time, so only the interface itself is checked by
            // this cast.
            mOnItemClickListener = (OnItemClickListener<BaseItem>) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAvatarViewOptions = ImageUtil.getAvatarOptions();

        mAccount = DataStore.get().getCurrentAccount();

        setHasOptionsMenu(true);

        // Keeps this instance and its fields across configuration changes; onCreate runs once,
        // while onCreateView and onActivityCreated run for each new activity.
        setRetainInstance(true);

        mEntityColor = Prefs.get(getActivity()).getCurrentPrimaryColor();
        // A stored 0 falls back to the theme's clickable text color.
        if (mEntityColor == 0) {
            mEntityColor = getResources().getColor(Util.getThemeResourceId(getActivity(), R.attr.clickableTextColor));
        }

        // Made once here, as onCreate is not repeated for the retained instance.
        mMediaItems = Lists.emptyList();
        mMediaAdapter = new UserMediaAdapter(getActivity(), mMediaItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        mUserBannerHeight = getResources().getDimension(R.dimen.user_banner_height);
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        // Inflated with the list as parent only for its layout params; addHeaderView attaches it
        // as the first list row.
        mListViewHeader = inflater.inflate(R.layout.user_header, lv, false);
        lv.addHeaderView(mListViewHeader);
        // Must run before initTabs, which uses the injected mTabsView.
        ButterKnife.inject(this, v);
        initTabs();
        return v;
    }

    /**
     * Chooses the header mode. In fixed mode the avatar is resized and moved onto the toolbar
     * placeholder once, after layout; in scrollable mode onScroll does this on every scroll.
     */
    private void setupHeader() {
        // the layout contains the full header
        if( mNameView != null ) {
            mScrollableHeader = true;
        }
        else {
            mScrollableHeader = false;

            mAvatarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the resizing run only on the first draw.
                    mAvatarView.getViewTreeObserver().removeOnPreDrawListener(this);

                    View customTargetView = getActionBarIconView();

                    final ViewGroup.LayoutParams customTargetlayoutParams = mAvatarView.getLayoutParams();
                    customTargetlayoutParams.height = customTargetView.getHeight();
                    customTargetlayoutParams.width = customTargetView.getWidth();
                    mAvatarView.setLayoutParams(customTargetlayoutParams);

                    // The placeholder's position within the custom view plus the custom view's
                    // position within the toolbar; a placeholder at left 8 in a custom view at
                    // left 72 gives 80, and an avatar laid out at left 16 is then moved by 64.
                    final float targetTop = customTargetView.getTop() + mToolbarCustomView.getTop();
                    final float targetLeft = customTargetView.getLeft() + mToolbarCustomView.getLeft();

                    mAvatarView.setTranslationX(targetLeft - mAvatarView.getLeft());
                    mAvatarView.setTranslationY(targetTop - mAvatarView.getTop());

                    return true;
                }
            });
        }

        // Set last, after the header mode is known; onScroll still does nothing while
        // mAvatarPlaceholder is null.
        getListView().setOnScrollListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity with a support action bar, or these calls fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getActivity().getLayoutInflater().inflate(R.layout.user_profile_custom_view, null));

        mToolbarCustomView = actionBar.getCustomView();
        mAvatarPlaceholder = mToolbarCustomView.findViewById(R.id.toolbar_avatar_placeholder);
        mToolbarTitle = (TextView) mToolbarCustomView.findViewById(R.id.toolbar_title);

        mAvatarView = (ImageView) getActivity().findViewById(R.id.user_avatar);
        mBannerView = (ImageView) getActivity().findViewById(R.id.user_banner);
        mNameView = (TextView) getActivity().findViewById(R.id.user_name);
        mScreenNameView = (TextView) getActivity().findViewById(R.id.user_screen_name);

        mHeader = getActivity().findViewById(R.id.header_container);
        final View toolbar = getActivity().findViewById(R.id.main_toolbar);

        final ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // The toolbar height is only known after layout, so header setup, the cached user view and
        // the fresh one wait for the first pre-draw and then remove the listener.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                mActionBarHeight = toolbar.getHeight();
                mMinHeaderTranslation = (int) (-mUserBannerHeight + mActionBarHeight);
                setupHeader();
                initUserView();
                // Fresh user data, already there after a configuration change, wins over the
                // cached account's.
                updateUserView();
                return true;
            }
        });

        // media container
        mMediaContainerFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_small, mMediaContainerListView, false);
        mMediaContainerFooter.setVisibility(View.GONE);
        mMediaContainerListView.addFooterView(mMediaContainerFooter);

        mMediaContainerListView.setAdapter(mMediaAdapter);
        mMediaContainerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer comes after all media rows, so positions of media rows match indices
                // in mMediaItems.
                mTweetEventListener.showImages(position, mMediaItems);
            }
        });
        mMediaContainerListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsHListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Tab tab = mTabs.get(TAB_TWEETS);
                // Needs more than the footer, no older page on its way, the last visible row being
                // the final one, and not everything fitting on screen. With 10 media and the
                // footer, 11 rows, first 6 and 5 visible gives 11 > 10 and loads; all 11 visible
                // does not.
                if (totalItemCount > 1 && tab != null && tab.canLoadPastItems && !tab.isLoadingPastItems && firstVisibleItem + visibleItemCount > totalItemCount - 1 && visibleItemCount < totalItemCount) {
                    mMediaContainerFooter.setVisibility(View.VISIBLE);
                    tab.loadPastItems();
                }
            }
        });

        // First start: the user is fetched and the tweets tab is selected, and onTabChanged
        // fetches a tab on its first visit.
        if (mLoadingAdapter == null) {
            mLoadingAdapter = new LoadingAdapter(getActivity());
            getNetworkJobManager().addJobInBackground(new JobFetchUser(mAccount.getScreenName()));
            mTabsView.setCurrentTab(TAB_TWEETS);
        } else {
            // The retained adapters were made with the destroyed activity, as context and row
            // listener: new ones take over their items, and the list shows the current tab's.
            mLoadingAdapter = new LoadingAdapter(getActivity());
            mMediaAdapter = new UserMediaAdapter(getActivity(), mMediaItems);
            mMediaContainerListView.setAdapter(mMediaAdapter);
            // Items are copied in order into a fresh adapter; tabs never fetched keep a null
            // adapter and are fetched on their first visit.
            for (int i = 0; i < mTabs.size(); i++) {
                Tab tab = mTabs.valueAt(i);
                if (tab.adapter != null) {
                    BindableListAdapter old = tab.adapter;
                    tab.initAdapter();
                    for (int j = 0; j < old.getCount(); j++) {
                        tab.adapter.add(old.getItem(j));
                    }
                }
            }
            // mCurrentTab was set by an earlier onTabChanged, so it indexes a real tab here.
            setListLoading(mTabs.get(mCurrentTab).isLoading);

            mTabsView.setCurrentTab(mCurrentTab);
            updateUserView();
            updateTabs();
            // The strip is shown again only if media was loaded before the recreation.
            if(!mMediaAdapter.isEmpty()) {
                mMediaContainerListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_profile, menu);
        mMenu = menu;
        // A menu made again, after a configuration change, acts on the user data already loaded.
        if (mAccountData != null) {
            mMenu.findItem(R.id.action_edit_profile).setEnabled(true);
            mMenu.findItem(R.id.action_upload_profile_image).setEnabled(true);
            mMenu.findItem(R.id.action_upload_header_image).setEnabled(true);
        }
    }

    /**
     * Every tab shows "-" as its value until updateTabs fills in the counts from mAccountData; the
     * change listener is set last.
     */
    private void initTabs() {
        mTabsView.addTab(mTabsView.newTabSpec(TAB_TWEETS).setLabel(getString(R.string.tweets)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_FOLLOWERS).setLabel(getString(R.string.followers)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_FOLLOWING).setLabel(getString(R.string.following)).setValue("-"));
        mTabsView.notifyDataSetChanged();
        mTabsView.setOnTabChangeListener(this);
    }

    @Override
    protected void openItem(int listPosition) {
        // List positions count the header rows first; with one header, a tap at position 3 is
        // adapter item 2. The bounds checks drop taps on headers and footers.
        int position = listPosition - getListView().getHeaderViewsCount();
        switch (mCurrentTab) {
            case TAB_TWEETS:
                TweetAdapter adapter = (TweetAdapter) mTabs.get(mCurrentTab).adapter;
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    mOnItemClickListener.onItemSelected(adapter.getItem(position));
                }
                break;
            case TAB_FOLLOWERS:
            case TAB_FOLLOWING:
                UserAdapter userAdapter = (UserAdapter) mTabs.get(mCurrentTab).adapter;
                if (userAdapter != null && position >= 0 && position < userAdapter.getCount()) {
                    User user = userAdapter.getItem(position);
                    // A follower or followed user opens through the activity.
                    mTweetEventListener.loadUser(user);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void setLoadingPastItems(boolean visibility) {
        setLoadingFooterVisibile(visibility);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // Null until onActivityCreated looked up the toolbar views, so early scroll callbacks do
        // nothing.
        if( mAvatarPlaceholder != null ) {
            Tab tab = mTabs.get(mCurrentTab);
            // Asks for older items once there are at least 20 rows and the last visible row is
            // within 10 of the end; total 50, first 35 and 6 visible gives 41 > 40 and loads.
            if (tab != null && tab.canLoadPastItems && !tab.isLoadingPastItems && totalItemCount >= 20 && firstVisibleItem + visibleItemCount > totalItemCount - 10) {
                setLoadingPastItems(true);
                tab.loadPastItems();
            }

            // The tabs float over the list: while the header row is near the top they follow the
            // placeholder, and they never go above the toolbar's bottom. In scrollable mode,
            // placeholder top 300, header top -150 and a 200 px banner give 350.
            int tabsTranslation = mActionBarHeight;
            if (firstVisibleItem <= 1) {
                if (mScrollableHeader) {
                    tabsTranslation = Math.max(mTabsPlaceholder.getTop() + mListViewHeader.getTop() + ((int) mUserBannerHeight), mActionBarHeight);
                } else {
                    tabsTranslation = Math.max(mActionBarHeight + mTabsPlaceholder.getTop() + mListViewHeader.getTop(), mActionBarHeight);
                }
            }
            mTabsView.setTranslationY(tabsTranslation);

            if (mScrollableHeader) {

                int scrollY = getHeaderScrollY();

                // The header moves up with the list until it reaches mMinHeaderTranslation.
                mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));

                // 0 while the header is unmoved and 1 once fully collapsed; -72 against a minimum
                // of -144 gives 0.5.
                float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);

                // Layout bounds, not changed by the translation and scale set below, so each frame
                // interpolates from the avatar's laid-out spot.
                getOnScreenRect(mAvatarRect, mAvatarView);

                View customTargetView = getActionBarIconView();

                final float targetTop = customTargetView.getTop() + mToolbarCustomView.getTop();
                final float targetLeft = customTargetView.getLeft() + mToolbarCustomView.getLeft();

                mActionBarIconRect.set(targetLeft, targetTop, targetLeft + customTargetView.getWidth(), targetTop + customTargetView.getHeight());

                // Scale and center move linearly from the avatar toward the placeholder; an 80 px
                // avatar and a 40 px target at ratio 0.5 give 1 + (0.5 - 1) * 0.5 = 0.75. The
                // translations are half the difference of the edge sums, that is the center
                // difference, times the ratio.
                final float scaleX = 1.0F + (mActionBarIconRect.width() / mAvatarRect.width() - 1.0F) * ratio;
                final float scaleY = 1.0F + (mActionBarIconRect.height() / mAvatarRect.height() - 1.0F) * ratio;
                final float translationX = 0.5F * ((mActionBarIconRect.left + mActionBarIconRect.right - mAvatarRect.left - mAvatarRect.right) * ratio);
                final float translationY = 0.5F * ((mActionBarIconRect.top + mActionBarIconRect.bottom - mAvatarRect.top - mAvatarRect.bottom) * ratio);

                mAvatarView.setTranslationX(translationX);
                // Takes the header's own movement out of the avatar's vertical offset.
                mAvatarView.setTranslationY(translationY - mHeader.getTranslationY());
                mAvatarView.setScaleX(scaleX);
                mAvatarView.setScaleY(scaleY);

                // Cubic curves: the toolbar title appears late and the large names fade early; at
                // ratio 0.5 both alphas are 0.125.
                float titleAlpha = clamp(((float) Math.pow(ratio, 3)), 0.0F, 1.0F);
                setTitleAlpha(titleAlpha);

                titleAlpha = clamp(((float) Math.pow(1 - ratio, 3)), 0.0F, 1.0F);

                // mNameView is non-null in this branch, since it only runs in scrollable mode.
                if( mScreenNameView != null ) {
                    mScreenNameView.setAlpha(titleAlpha);
                    mNameView.setAlpha(titleAlpha);
                }
            }
        }
    }

    private RectF getOnScreenRect(RectF rect, View view) {
        // Uses the view's layout bounds within its parent, not its position on screen.
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    private View getActionBarIconView() {
        return mAvatarPlaceholder;
    }

    private void setTitleAlpha(float alpha) {
        mToolbarTitle.setAlpha(alpha);
    }

    /**
     * While loading the shared loading adapter is shown, otherwise the current tab's adapter,
     * which is null for a tab never fetched.
     */
    @Override
    protected void setListLoading(boolean loading) {
        if (loading) {
            setListAdapter(mLoadingAdapter);
        } else {
            setListAdapter(mTabs.get(mCurrentTab).adapter);
        }
    }

    /**
     * Estimates how far the list has scrolled, taking every row above the top one to be as tall as
     * it and adding the banner height once past the first row. First position 0 with top -120
     * gives 120; position 2, rows of 100 and top -30 with a 200 px banner give 30 + 200 + 200 =
     * 430.
     */
    private int getHeaderScrollY() {
        int scrollY = 0;
        View topChild = getListView().getChildAt(0);
        if (topChild != null) {
            int firstVisiblePosition = getListView().getFirstVisiblePosition();
            int topChildTop = topChild.getTop();
            scrollY = -topChildTop + topChild.getHeight() * firstVisiblePosition + (firstVisiblePosition >= 1 ? (int) mUserBannerHeight : 0);
        }
        return scrollY;
    }

    private void initUserView() {
        // Shows the cached account data at once (the name from fresh user data when there is
        // some); updateUserView replaces it with fresh user data once the fetch returns.
        if (mAvatarView != null && mAccount.getProfileImageUrl() != null) {
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the fetched user data arrives do nothing.
                    if (mAccountData != null) {
                        ImageActivity.start(getActivity(), new MediaEntityWrapper(new MediaEntity(MediaEntity.Type.IMAGE, mAccountData.getProfileImageUrl()), null));
                    }
                }
            });
            ImageLoader.getInstance().displayImage(mAccount.getProfileImageUrl(), mAvatarView, mAvatarViewOptions);
        }
        if (!TextUtils.isEmpty(mAccount.getProfileBackgroundImageUrl())) {
            ImageLoader.getInstance().displayImage(mAccount.getProfileBackgroundImageUrl(), mBannerView);
        }

        if( mNameView != null ) {
            mNameView.setText(mAccountData != null ? mAccountData.getName() : mAccount.getName());
        }

        String screenName = "@" + mAccount.getScreenName();
        mToolbarTitle.setText(screenName);
        setTitleAlpha(1.0F);

        if( mScreenNameView != null ) {
            mScreenNameView.setText(screenName);
        }
    }

    private void updateUserView() {
        // Does nothing until mAccountData is set; the cached account data from initUserView stays
        // shown until then.
        if (mAccountData != null) {

            //hide follow button
            mRelationshipButtonContainer.setVisibility(View.GONE);

            if (mAvatarView != null && mAccountData.getProfileImageUrl() != null) {
                ImageLoader.getInstance().displayImage(mAccountData.getProfileImageUrl(), mAvatarView, mAvatarViewOptions);
            }
            if (!TextUtils.isEmpty(mAccountData.getProfileBannerUrl())) {
                ImageLoader.getInstance().displayImage(mAccountData.getProfileBannerUrl(), mBannerView);
            }
            if (!TextUtils.isEmpty(mAccountData.getDescription())) {
                // Entity offsets refer to the original text, and each replacement changes its
                // length, so the running delta shifts later entities. An entity at 10 to 33
                // replaced by 15 characters adds 10 + 15 - 33 = -8, moving an entity at 40 to 32;
                // this needs the entities in ascending order of start.
                int replacementDelta = 0;
                SpannableStringBuilder desc = new SpannableStringBuilder(mAccountData.getDescription());
                for (TweetEntity e : mAccountData.getDescriptionEntities()) {
                    int replacementStart = e.getStart() + replacementDelta;
                    int replacementEnd = e.getEnd() + replacementDelta;
                    String replacementString = e.getDisplayText();
                    desc.replace(replacementStart, replacementEnd, replacementString );

                    EntitySpan span = buildEntitySpan(e);
                    desc.setSpan(span, replacementStart, replacementStart + replacementString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    replacementDelta += e.getStart() + replacementString.length() - e.getEnd();
                }

                // handle mentions in text
                Extractor extractor = new Extractor();
                // Runs on the text after the replacements, so the mention offsets apply to desc as
                // it is.
                List<Extractor.Entity> userMentions = extractor.extractMentionedScreennamesWithIndices(desc.toString());
                for (Extractor.Entity entity : userMentions) {
                    final int replacementStart = entity.getStart();
                    final int replacementEnd = entity.getEnd();

                    TweetEntity tweetEntity = new TweetEntity.Builder(TweetEntity.Type.USER_MENTION, entity.getStart(), entity.getEnd())
                            .setDisplayText(entity.getDisplayURL())
                            .setUserScreenName(entity.getValue())
                            .build();
                    EntitySpan span = buildEntitySpan(tweetEntity);

                    desc.setSpan(span, replacementStart, replacementEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                mDescriptionView.setText(desc);
                mDescriptionView.setVisibility(View.VISIBLE);

            } else {
                mDescriptionView.setVisibility(View.GONE);
            }

            // The website is a single entity; its span covers the whole display text.
            if (mAccountData.getUrl() != null) {
                SpannableStringBuilder urlText = new SpannableStringBuilder(mAccountData.getUrl().getDisplayText());
                EntitySpan span = buildEntitySpan(mAccountData.getUrl());
                urlText.setSpan(span, 0, urlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mWebsiteView.setText(urlText);
                mWebsiteView.setVisibility(View.VISIBLE);
            } else {
                mWebsiteView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mAccountData.getLocation())) {
                mLocationView.setText(mAccountData.getLocation());
                mLocationView.setVisibility(View.VISIBLE);
            } else {
                mLocationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A click hands the entity to the activity through loadTweetResource, and drawing sets the
     * text color to mEntityColor.
     */
    private EntitySpan buildEntitySpan(TweetEntity entity) {
        return new EntitySpan(entity) {

            @Override
            public void onClick(View widget) {
                mTweetEventListener.loadTweetResource(mEntity, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mEntityColor);
            }
        };

    }

    /**
     * Each tab gets both the formatted count for display and the raw number.
     */
    private void updateTabs() {
        if (mAccountData != null) {
            mTabsView.updateTabValue(TAB_TWEETS, Util.numberFormat(mAccountData.getTweetsCount()), mAccountData.getTweetsCount());
            mTabsView.updateTabValue(TAB_FOLLOWERS, Util.numberFormat(mAccountData.getFollowersCount()), mAccountData.getFollowersCount());
            mTabsView.updateTabValue(TAB_FOLLOWING, Util.numberFormat(mAccountData.getFollowingCount()), mAccountData.getFollowingCount());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Editing returns at once; the two upload items open an image picker and then, like any
        // other item, return what the base class returns.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_edit_profile:
                EditProfileDialog.show(getActivity(), mAccountData);
                return result;

            case R.id.action_upload_profile_image: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The request code tells onActivityResult which upload to queue.
                startActivityForResult(intent, ACTION_UPLOAD_PROFILE_IMAGE);
            }
            break;

            case R.id.action_upload_header_image: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, ACTION_UPLOAD_HEADER_IMAGE);
            }
            break;

            default:
                break;
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick is handled; data.getData() is the picked image's uri, passed to
        // the upload job.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTION_UPLOAD_PROFILE_IMAGE) {
                Toast.makeText(getActivity(), R.string.uploading_profile_image, Toast.LENGTH_LONG).show();
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobUpdateProfileImage(data.getData()));
            } else if (requestCode == ACTION_UPLOAD_HEADER_IMAGE) {
                Toast.makeText(getActivity(), R.string.uploading_header_image, Toast.LENGTH_LONG).show();
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobUpdateHeaderImage(data.getData()));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showContent(Tab tab, int headerScrollY) {
        // Shows the tab's items and puts the header back where the previous tab left it.
        setListAdapter(tab.adapter);
        restoreHeaderScrollPosition(headerScrollY);
    }

    @Override
    public void onTabChanged(int position) {
        if (position != mCurrentTab) {
            // Read before the adapter changes, so the new tab keeps the same header position.
            int prevHeaderScrollY = getCurrentHeaderScroll();

            getListView().setAdapter(mLoadingAdapter);
            mCurrentTab = position;
            Tab tab = mTabs.get(mCurrentTab);

            // The first visit to a tab fetches it; later visits reuse the loaded adapter and its
            // isLoading state, and one made while the first page is still on its way waits for it.
            if (!tab.isLoading && tab.adapter == null) {
                tab.getData();
            }

            if (tab.isLoading) {
                setListLoading(true);
            } else {
                setListLoading(false);
                showContent(tab, prevHeaderScrollY);
            }
        }
    }

    private int getCurrentHeaderScroll() {
        int top = mListViewHeader.getTop();
        // Caps how far up the header is reported, so the restore never goes past the point where
        // the tabs sit under the toolbar. A 500 px header, 56 px toolbar and 48 px tabs give a
        // limit of 396, so a top of -450 becomes -396.
        if (Math.abs(top) > (mListViewHeader.getHeight() - mActionBarHeight - mTabsView.getHeight())) {
            top = -(mListViewHeader.getHeight() - mActionBarHeight - mTabsView.getHeight());
        }
        return top;
    }

    /**
     * Gathers images and YouTube videos from the tweets on a background thread, then appends them
     * on the main thread; each page adds to the strip instead of replacing it, and the strip hides
     * while empty.
     */
    private void updateMedia(List<Tweet> tweets) {
        new AsyncTask<List<Tweet>, Void, List<MediaEntityWrapper>>() {
            @Override
            protected List<MediaEntityWrapper> doInBackground(List<Tweet>... params) {
                List<MediaEntityWrapper> entities = Lists.emptyList();
                for (Tweet t : params[0]) {
                    if (t.getMediaEntities() != null) {
                        for (MediaEntity e : t.getMediaEntities()) {
                            if (e.getType() == MediaEntity.Type.IMAGE || e.getType() == MediaEntity.Type.YOUTUBE_VIDEO) {
                                entities.add(new MediaEntityWrapper(e, t));
                            }
                        }
                    }
                }

                return entities;
            }

            @Override
            protected void onPostExecute(List<MediaEntityWrapper> mediaEntities) {
                mMediaItems.addAll(mediaEntities);
                mMediaAdapter.notifyDataSetChanged();
                mMediaContainerListView.setVisibility(mMediaAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }.execute(tweets);
    }

    private void restoreHeaderScrollPosition(int headerScrollY) {
        // Puts the first row, the header, at the given offset from the top, which
        // getCurrentHeaderScroll keeps at zero or below.
        getListView().setSelectionFromTop(0, headerScrollY);
    }

    /**
     * mMenu must be set before this runs, as the menu items are enabled here.
     */
    private void setAccountData(User account) {
        mAccountData = account;

        mMenu.findItem(R.id.action_edit_profile).setEnabled(true);
        mMenu.findItem(R.id.action_upload_profile_image).setEnabled(true);
        mMenu.findItem(R.id.action_upload_header_image).setEnabled(true);

        updateUserView();
        updateTabs();
    }

    @Override
    public void expandView() {
        // mHorizontalPadding is used as list padding and as side margins for the tabs and list
        // background, which shrinkView sets back to 0.
        getListView().setPadding(mHorizontalPadding, 0, mHorizontalPadding, 0);

        FrameLayout.LayoutParams tabsLayoutParams = (FrameLayout.LayoutParams) mTabsView.getLayoutParams();
        tabsLayoutParams.leftMargin = tabsLayoutParams.rightMargin = mHorizontalPadding;

        FrameLayout.LayoutParams listBackgroundParams = (FrameLayout.LayoutParams) mListBackground.getLayoutParams();
        listBackgroundParams.leftMargin = listBackgroundParams.rightMargin = mHorizontalPadding;
    }

    @Override
    public void shrinkView() {
        getListView().setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams tabsLayoutParams = (FrameLayout.LayoutParams) mTabsView.getLayoutParams();
        tabsLayoutParams.leftMargin = tabsLayoutParams.rightMargin = 0;

        FrameLayout.LayoutParams listBackgroundParams = (FrameLayout.LayoutParams) mListBackground.getLayoutParams();
        listBackgroundParams.leftMargin = listBackgroundParams.rightMargin = 0;
    }

    public void onEventMainThread(EventFetchedUserTweets event) {
        // The shared event bus carries fetches for any user, so only events for this account's
        // screen name are handled. A failed fetch comes with no tweets and ends the loading too,
        // but keeps paging on, so the page is asked for again.
        if (event.userScreenName.equalsIgnoreCase(mAccount.getScreenName())) {
            setLoadingFooterVisibile(false);

            Tab tab = null;
            boolean showList = false;
            // Only TIMELINE picks a tab here.
            switch (event.type) {
                case TIMELINE:
                    tab = mTabs.get(TAB_TWEETS);
                    showList = mCurrentTab == TAB_TWEETS;
                    updateMedia(event.tweets);
                    if( mMediaContainerFooter != null) {
                        mMediaContainerFooter.setVisibility(View.GONE);
                    }
                    break;
            }

            if (tab.adapter == null) {
                tab.initAdapter();
            }

            // Each reply is appended; the flags are cleared whether or not the fetch succeeded.
            tab.adapter.append(event.tweets);
            tab.isLoadingPastItems = false;
            tab.isLoading = false;

            // A tail reply ends paging only when it succeeded with no tweets; a first-page reply
            // shows the list only if this tab is on screen.
            if (event.isTailUpdate) {
                tab.canLoadPastItems = !event.success || !event.tweets.isEmpty();
                setLoadingPastItems(false);
            } else if (showList) {
                setListLoading(false);
            }
        }
    }

    public void onEventMainThread(final EventFetchedUser event) {
        if (mMenu == null) { // came before the menu, which is made a frame after the screen shows
            // Retries on the next animation frame until the menu exists.
            getView().postOnAnimation(new Runnable() { public void run() { onEventMainThread(event); } });
            return;
        }
        // Only the current account's user is taken.
        if (event.success && event.user.getId() == mAccount.getId()) {
            setAccountData(event.user);
        }
    }

    public void onEventMainThread(EventProfileUpdated event) {
        if (event.success) {
            if (event.newData.getId() == mAccount.getId()) {
                if( mNameView != null ) {
                    mNameView.setText(event.newData.getName());
                }
                setAccountData(event.newData);
            }
        } else {
            // Any failed update shows the alert, whichever account it was for.
            Notification.showAlert(getActivity(), R.string.cannot_update_profile);
        }
    }

    public void onEventMainThread(EventFetchedUsers event) {
        // A failed fetch comes with no users and its own cursor as the next one.
        if (event.userScreenName.equalsIgnoreCase(mAccount.getScreenName())) {
            setLoadingFooterVisibile(false);

            UserTab tab = null;
            boolean showList = false;
            switch (event.type) {
                case FOLLOWERS:
                    tab = (UserTab) mTabs.get(TAB_FOLLOWERS);
                    showList = mCurrentTab == TAB_FOLLOWERS;
                    break;
                case FOLLOWING:
                    tab = (UserTab) mTabs.get(TAB_FOLLOWING);
                    showList = mCurrentTab == TAB_FOLLOWING;
                    break;
            }

            if (tab.adapter == null) {
                tab.initAdapter();
            }

            tab.adapter.append(event.users);
            tab.isLoadingPastItems = false;
            tab.isLoading = false;
            // A cursor of 0 or less ends paging for this tab.
            tab.requestCursor = event.nextCursor;
            tab.canLoadPastItems = event.nextCursor > 0;

            // A tail reply hides the footer; a first-page reply shows the list only if this tab is
            // on screen.
            if (event.isTailUpdate) {
                setLoadingPastItems(false);
            } else if (showList) {
                setListLoading(false);
            }
        }
    }

    @Override
    public void onFavorite(Tweet tweet) {
        TwitterService.updateFavorite(getActivity(), tweet.getId(), !tweet.isFavorited());
    }

    @Override
    public void onReply(Tweet tweet) {
        ComposeActivity.start(getActivity(), tweet);
    }

    @Override
    public void onLongClick(TweetEntity entity) {
        EntityActionDialog.show(getActivity(), entity);
    }



    public void onEventMainThread(EventTweetDeleted event) {
        // Acts on the current tab only, and only when it holds tweets.
        Tab tab = mTabs.get(mCurrentTab);
        if (event.success && tab.adapter != null && tab.adapter instanceof TweetAdapter) {
            TweetAdapter adapter = (TweetAdapter) tab.adapter;
            int position = adapter.getItemPosition(event.tweetId);
            if (position != -1) {
                adapter.remove(adapter.getItem(position));
            }
        }
    }

    public void onEventMainThread(EventTweetFavorited event) {
        Tab tab = mTabs.get(mCurrentTab);
        if (event.success && tab.adapter != null && tab.adapter instanceof TweetAdapter) {
            TweetAdapter adapter = (TweetAdapter) tab.adapter;
            int position = adapter.getItemPosition(event.tweetId);
            if (position != -1) {
                Tweet tweet = adapter.getItem(position);
                tweet.setFavorited(event.isFavorited);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(EventRetweetComplete event) {
        Tab tab = mTabs.get(mCurrentTab);
        if (event.success && tab.adapter != null && tab.adapter instanceof TweetAdapter) {
            TweetAdapter adapter = (TweetAdapter) tab.adapter;
            int position = adapter.getItemPosition(event.tweetId);
            if (position != -1) {
                // A retweet by this account marks the tweet; one made by another account only
                // shows a message.
                if (event.retweetAccountId == mAccount.getId()) {
                    Tweet tweet = adapter.getItem(position);
                    tweet.setRetweetedByMe(true);
                    adapter.notifyDataSetChanged();
                } else {
                    Notification.showInfo(getActivity(), R.string.retweet_successful);
                }
            }
        }
    }


}

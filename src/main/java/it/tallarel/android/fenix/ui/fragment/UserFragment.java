/*
 * Shows a user's profile as a list whose header row holds the banner, avatar, bio and tab
 * placeholder, with the rows of the selected tab below it. onActivityCreated reads the arguments
 * and queues fetch jobs, and each result arrives as an onEventMainThread event that updates
 * fields, views and menu items. Each tab keeps its own adapter and loading flags in mTabs.
 * setListLoading switches the list between the shared loading adapter and the current tab's
 * adapter. Scrolling moves the header and tab strip, and in one layout it shrinks the avatar onto
 * the toolbar. The instance is retained, so state survives a configuration change while adapters
 * are rebuilt.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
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
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.Extractor;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.LoadingAdapter;
import it.tallarel.android.fenix.adapter.TweetAdapter;
import it.tallarel.android.fenix.adapter.UserAdapter;
import it.tallarel.android.fenix.adapter.UserListAdapter;
import it.tallarel.android.fenix.adapter.UserMediaAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.BaseItem;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.events.EventFetchedRelationship;
import it.tallarel.android.fenix.events.EventFetchedUser;
import it.tallarel.android.fenix.events.EventFetchedUserBlockStatus;
import it.tallarel.android.fenix.events.EventFetchedUserLists;
import it.tallarel.android.fenix.events.EventFetchedUserTweets;
import it.tallarel.android.fenix.events.EventFetchedUsers;
import it.tallarel.android.fenix.events.EventRelationshipUpdated;
import it.tallarel.android.fenix.events.EventRetweetComplete;
import it.tallarel.android.fenix.events.EventTweetDeleted;
import it.tallarel.android.fenix.events.EventTweetFavorited;
import it.tallarel.android.fenix.events.EventUserBlockStatusUpdated;
import it.tallarel.android.fenix.events.EventUserListMembershipsUpdated;
import it.tallarel.android.fenix.events.EventUserReportedForSpam;
import it.tallarel.android.fenix.events.EventUserRetweetsUpdated;
import it.tallarel.android.fenix.jobs.JobFetchRelationship;
import it.tallarel.android.fenix.jobs.JobFetchUser;
import it.tallarel.android.fenix.jobs.JobFetchUserBlockStatus;
import it.tallarel.android.fenix.jobs.JobFetchUserLists;
import it.tallarel.android.fenix.jobs.JobFetchUserTweets;
import it.tallarel.android.fenix.jobs.JobFetchUsers;
import it.tallarel.android.fenix.jobs.JobReportUserSpam;
import it.tallarel.android.fenix.jobs.JobToggleUserRetweets;
import it.tallarel.android.fenix.jobs.JobUpdateUserStatusBlock;
import it.tallarel.android.fenix.jobs.request.TweetRequestType;
import it.tallarel.android.fenix.jobs.request.UserRequestType;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.listener.TweetActionListener;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.ui.EntitySpan;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.DirectMessageActivity;
import it.tallarel.android.fenix.ui.activity.ImageActivity;
import it.tallarel.android.fenix.ui.activity.UserListActivity;
import it.tallarel.android.fenix.ui.dialog.EntityActionDialog;
import it.tallarel.android.fenix.ui.dialog.ManageUserListsDialog;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;
import it.tallarel.android.fenix.ui.widget.PagerSlidingTabStrip;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Util;
import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own list scroll listener and tab-strip listener, and TweetAdapter rows
 * report their actions to it.
 */
public class UserFragment extends BaseListFragment implements PagerSlidingTabStrip.OnTabChangeListener, TweetActionListener, AbsListView.OnScrollListener {

    /**
     * These argument keys are written by newInstance and read back in onActivityCreated.
     */
    private static final String ARG_USER_NAME = "arg_user_name";
    private static final String ARG_USER_SCREEN_NAME = "arg_user_screen_name";
    private static final String ARG_USER_AVATAR_URL = "arg_user_avatar_url";

    /**
     * Tab ids key both mTabs and the strip's tabs. They do not set display order: initTabs adds
     * tweets, followers, following, likes, lists, then mentions.
     */
    private static final int TAB_TWEETS = 0;
    private static final int TAB_FOLLOWERS = 1;
    private static final int TAB_FOLLOWING = 2;
    private static final int TAB_MENTIONS = 3;
    private static final int TAB_FAVORITES = 4;
    private static final int TAB_LISTS = 5;

    /**
     * Holds the measured toolbar height, which is 0 until the toolbar's first pre-draw; the list
     * scroll listener is attached only after it is set.
     */
    private int mActionBarHeight;
    /**
     * The furthest the header may move up, equal to toolbar height minus banner height. With a
     * 200px banner and a 56px toolbar it is -144, leaving a toolbar-tall band of banner in view.
     */
    private int mMinHeaderTranslation;
    private View mHeader;
    private TextView mScreenNameView;
    private TextView mNameView;
    private View mAvatarPlaceholder;
    private ImageView mAvatarView;
    private View mVerifiedBadge;
    private ImageView mBannerView;

    /**
     * These rects are reused on every scroll frame instead of allocating new ones.
     */
    private RectF mAvatarRect = new RectF();
    private RectF mActionBarIconRect = new RectF();

    /**
     * These fields are bound by ButterKnife.inject in onCreateView and are null before that.
     */
    @InjectView(R.id.list_background) View mListBackground;
    @InjectView(R.id.relationship_button) View mRelationshipButton;
    @InjectView(R.id.relationship_progress_bar) View mRelationshipProgressBar;
    @InjectView(R.id.user_location) TextView mLocationView;
    @InjectView(R.id.user_description) TextView mDescriptionView;
    @InjectView(R.id.user_website) TextView mWebsiteView;
    @InjectView(R.id.tabs) PagerSlidingTabStrip mTabsView;
    @InjectView(R.id.user_tabs_placeholder) View mTabsPlaceholder;
    @InjectView(R.id.user_followed) TextView mUserFollowedView;
    @InjectView(R.id.media_container) HListView mMediaContainerListView;

    /**
     * Null until a matching EventFetchedUser arrives. Actions that need the user's id check it and
     * do nothing while it is null.
     */
    private User mUser;

    /**
     * Comes from the arguments. Most event handlers match against it ignoring case; the others
     * match against mUser's id.
     */
    private String mUserScreenName;

    /**
     * True when the current account follows this user. It picks follow or unfollow for the button
     * and hides the retweets menu item when false.
     */
    private boolean mIsTargetFollowed;
    /**
     * True when this user follows the current account. It picks the "following you" label and
     * enables direct messages.
     */
    private boolean mIsTargetFollowing;
    private boolean mRetweetsEnabled;

    private boolean mIsFavorited;
    private boolean mIsBlocked;
    /**
     * Null means the user is not muted; when set, its id is what unmuting deletes.
     */
    private MuteFilter mCurrentMuteFilter;

    private float mUserBannerHeight;

    private TweetEventListener mTweetEventListener;
    private OnItemClickListener<BaseItem> mOnItemClickListener;

    private DisplayImageOptions mAvatarViewOptions;

    /**
     * mMediaItems is the list the media adapter shows, so updateMedia only appends to it and
     * notifies the adapter.
     */
    private UserMediaAdapter mMediaAdapter;
    private List<MediaEntityWrapper> mMediaItems;
    /**
     * A loading row at the end of the media strip, shown while an older timeline page is being
     * fetched.
     */
    private View mMediaContainerFooter;

    /**
     * Stays null until the first onActivityCreated. Because the instance is retained, it tells a
     * first start apart from a re-creation.
     */
    private LoadingAdapter mLoadingAdapter;

    /**
     * Stays -1 until the first tab change, so any real tab id counts as a change.
     */
    private int mCurrentTab = -1;

    /**
     * The colour used for links and mentions in the bio and website text.
     */
    private int mEntityColor;

    /**
     * Null until onCreateOptionsMenu. The update helpers that use it either check it or rely on
     * their callers having waited for it.
     */
    private Menu mMenu;

    /**
     * Instance-initializer subclass: the anonymous inner classes capture this fragment, so the
     * tabs reach mUserScreenName and the job manager. Because the instance is retained, these tabs
     * survive a configuration change; their adapters are then made again for the new activity.
     */
    private SparseArray<Tab> mTabs = new SparseArray<Tab>() {
        {
            put(TAB_TWEETS, new TweetTab(TweetRequestType.TIMELINE));
            put(TAB_FAVORITES, new TweetTab(TweetRequestType.FAVORITES));
            put(TAB_MENTIONS, new TweetTab(TweetRequestType.MENTIONS));
            put(TAB_FOLLOWERS, new UserTab(UserRequestType.FOLLOWERS));
            put(TAB_FOLLOWING, new UserTab(UserRequestType.FOLLOWING));
            // The lists tab fetches all lists in one job and has no cursor, so it overrides
            // getData but not loadPastItems.
            put(TAB_LISTS, new Tab() {
                @Override
                void getData() {
                    super.getData();
                    getNetworkJobManager().addJobInBackground(new JobFetchUserLists(mUserScreenName));
                }

                @Override
                void initAdapter() {
                    adapter = new UserListAdapter(getActivity(), new ArrayList<UserList>());
                }
            });
        }
    };

    /**
     * The user_header layout, added as the list's first row; its top offset is how far the header
     * has scrolled.
     */
    private View mListViewHeader;
    private View mToolbarCustomView;
    private TextView mToolbarTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both listeners. A wrong host fails here, with a message
        // naming the missing interface, rather than at first use.
        try {
            mTweetEventListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TweetEventListener");
        }

        try {
            // The cast checks only the interface; its type argument is not checked at run time.
            mOnItemClickListener = (OnItemClickListener<BaseItem>) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClickListener");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarViewOptions = ImageUtil.getAvatarOptions();
        setHasOptionsMenu(true);
        // Keeps this instance, with its tabs, adapters and flags, across a configuration change;
        // onActivityCreated then finds mLoadingAdapter already set.
        setRetainInstance(true);

        mEntityColor = Prefs.get(getActivity()).getCurrentPrimaryColor();

        // A stored primary colour of 0 falls back to the theme's clickable text colour.
        if (mEntityColor == 0) {
            mEntityColor = getResources().getColor(Util.getThemeResourceId(getActivity(), R.attr.clickableTextColor));
        }

        // The list is made once here. The media adapter is bound to this same list, and on
        // re-creation a new adapter is bound to it again.
        mMediaItems = Lists.emptyList();
        mMediaAdapter = new UserMediaAdapter(getActivity(), mMediaItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // Banner height drives the header limit, the tab strip offset and the header scroll
        // estimate.
        mUserBannerHeight = getResources().getDimension(R.dimen.user_banner_height);

        ListView l = (ListView) view.findViewById(android.R.id.list);

        mListViewHeader = inflater.inflate(R.layout.user_header, l, false);
        // The header is added before the list gets any adapter, as older ListView versions
        // require. It is also added before injection, so the search from the root can find ids
        // inside the header through the list.
        l.addHeaderView(mListViewHeader);

        ButterKnife.inject(this, view);
        // initTabs needs mTabsView, so it must follow the injection.
        initTabs();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity with a support action bar. Its title is replaced
        // by a custom view that holds the toolbar title and the avatar placeholder.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        ab.setCustomView(getActivity().getLayoutInflater().inflate(R.layout.user_profile_custom_view, null));
        mToolbarCustomView = ab.getCustomView();

        mAvatarPlaceholder = mToolbarCustomView.findViewById(R.id.toolbar_avatar_placeholder);
        mToolbarTitle = (TextView) mToolbarCustomView.findViewById(R.id.toolbar_title);

        // These views are looked up in the activity, not in this fragment's view. Some may be
        // absent, and later code null-checks the name, screen name and badge before use.
        mAvatarView = (ImageView) getActivity().findViewById(R.id.user_avatar);
        mBannerView = (ImageView) getActivity().findViewById(R.id.user_banner);
        mNameView = (TextView) getActivity().findViewById(R.id.user_name);
        mScreenNameView = (TextView) getActivity().findViewById(R.id.user_screen_name);
        mVerifiedBadge = getActivity().findViewById(R.id.verified_badge);

        // Placeholder header under transparent action bar
        mHeader = getActivity().findViewById(R.id.header_container);


        final View toolbar = getActivity().findViewById(R.id.main_toolbar);
        // The toolbar height is known only after layout, so this waits for the first pre-draw. The
        // listener removes itself so it runs once, then derives the header limit and sets up the
        // header.
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                mActionBarHeight = toolbar.getHeight();
                mMinHeaderTranslation = (int) (-mUserBannerHeight + mActionBarHeight);
                setupHeader();
                return true;
            }
        });

        // The footer is added before the adapter is set on the strip.
        mMediaContainerFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_small, mMediaContainerListView, false);
        mMediaContainerFooter.setVisibility(View.GONE);
        mMediaContainerListView.addFooterView(mMediaContainerFooter);
        mMediaContainerListView.setAdapter(mMediaAdapter);
        mMediaContainerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position is passed as an index into mMediaItems; the footer sits after all
                // items.
                mTweetEventListener.showImages(position, mMediaItems);
            }
        });

        mMediaContainerListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsHListView absHListView, int i) {

            }

            @Override
            public void onScroll(AbsHListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Tab timelineTab = mTabs.get(TAB_TWEETS);
                // The media strip also pages the timeline. It loads when there is at least one
                // item besides the footer and the last visible item is within two of the end. With
                // 10 items, first 6 and 3 visible, 9 > 8 triggers a load.
                if (totalItemCount > 1 && timelineTab != null && timelineTab.canLoadPastItems && !timelineTab.isLoadingPastItems && firstVisibleItem + visibleItemCount > totalItemCount - 2) {

                    mMediaContainerFooter.setVisibility(View.VISIBLE);
                    timelineTab.loadPastItems();
                }
            }
        });

        // mUserScreenName must be set before any job or event check uses it.
        mUserScreenName = getArguments().getString(ARG_USER_SCREEN_NAME);

        String userName = getArguments().getString(ARG_USER_NAME);
        String avatarUrl = getArguments().getString(ARG_USER_AVATAR_URL);

        // Shows the name and avatar from the arguments at once, before the fetched user replaces
        // them.
        updateBasicUserView(userName, avatarUrl);

        String screenName = "@" + mUserScreenName;

        mToolbarTitle.setText(screenName);

        // The title starts fully shown, and onScroll fades it only in scrollable-header mode.
        setTitleAlpha(1);


        // On the first start of this instance, the profile and relationship fetches are queued.
        if (mLoadingAdapter == null) {
            mLoadingAdapter = new LoadingAdapter(getActivity());


            getNetworkJobManager().addJobInBackground(new JobFetchUser(mUserScreenName));
            getNetworkJobManager().addJobInBackground(new JobFetchRelationship(mUserScreenName));

            // The lists fetch starts now rather than on tab selection, so the lists tab can show
            // its count.
            mTabs.get(TAB_LISTS).getData();

            // mCurrentTab is still -1 here, so selecting the tweets tab reaches onTabChanged as a
            // change and starts its fetch.
            mTabsView.setCurrentTab(TAB_TWEETS);
        } else {
            // The retained adapters were made with the destroyed activity, as context and row
            // listener: new ones take over their items, and the list shows the current tab's.
            mLoadingAdapter = new LoadingAdapter(getActivity());
            mMediaAdapter = new UserMediaAdapter(getActivity(), mMediaItems);
            mMediaContainerListView.setAdapter(mMediaAdapter);
            // Each tab that had data gets a fresh adapter holding the old one's items in the same
            // order. Tabs that never loaded keep a null adapter and fetch on first selection.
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
            // Shows the loading row again if the current tab's fetch was still running.
            setListLoading(mTabs.get(mCurrentTab).isLoading);

            // This restores the tab saved in mCurrentTab. onTabChanged ignores it because the id
            // is unchanged, so the adapter set above stays in place.
            mTabsView.setCurrentTab(mCurrentTab);
            // Applies the retained user, counts, relationship and block state to the new views.
            updateUserView();
            updateTabs();
            updateRelationshipView();
            updateBlockView();

            // The lists count is not part of the user object, so it is read back from the retained
            // adapter.
            BindableListAdapter a = mTabs.get(TAB_LISTS).adapter;

            if (a != null) {
                mTabsView.updateTabValue(TAB_LISTS, Util.numberFormat(a.getCount()), a.getCount());
            }

            if (!mMediaAdapter.isEmpty()) {
                mMediaContainerListView.setVisibility(View.VISIBLE);
            }
        }

        // Applies the base class's horizontal padding to the list, tab strip and background.
        expandView();
    }

    private void updateBasicUserView(String userName, String avatarUrl) {
        // The avatar is loaded and made clickable only when a URL is given. A click opens mUser's
        // profile image, so it does nothing until the user has been fetched.
        if (mAvatarView != null && !TextUtils.isEmpty(avatarUrl)) {
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUser != null) {
                        ImageActivity.start(getActivity(), new MediaEntityWrapper(new MediaEntity(MediaEntity.Type.IMAGE, mUser.getProfileImageUrl()), null));
                    }
                }
            });
            ImageLoader.getInstance().displayImage(avatarUrl, mAvatarView, mAvatarViewOptions);
        }

        // The name view exists only in some layouts.
        if (mNameView != null) {
            mNameView.setText(userName);
        }
    }

    /**
     * True when the activity layout has a name view: the header then scrolls and the avatar
     * shrinks onto the toolbar placeholder. When false, the avatar is pinned onto the placeholder
     * once.
     */
    private boolean mScrollableHeader = false;

    /**
     * Runs from the toolbar's first pre-draw, so the toolbar height and the header limit are
     * already known.
     */
    private void setupHeader() {
        if (mNameView != null) {
            mScrollableHeader = true;
        } else {
            mScrollableHeader = false;

            // Waits for the avatar's layout, gives it the placeholder's size, then moves it onto
            // the placeholder. The target is the placeholder's position plus the custom view's
            // position: a placeholder at left 8 in a custom view at 64 gives 72, so an avatar laid
            // out at 16 gets translationX 56.
            mAvatarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mAvatarView.getViewTreeObserver().removeOnPreDrawListener(this);

                    View actionBarIcon = getActionBarIconView();

                    ViewGroup.LayoutParams l = mAvatarView.getLayoutParams();
                    l.height = actionBarIcon.getHeight();
                    l.width = actionBarIcon.getWidth();

                    mAvatarView.setLayoutParams(l);

                    // - Position our avatar view in the same location and size as action bar icon view
                    float top = actionBarIcon.getTop() + mToolbarCustomView.getTop();
                    float left = actionBarIcon.getLeft() + mToolbarCustomView.getLeft();

                    mAvatarView.setTranslationX(left - mAvatarView.getLeft());
                    mAvatarView.setTranslationY(top - mAvatarView.getTop());
                    return true;
                }
            });
        }

        // The list reports scrolls to onScroll only from this point, once the toolbar height is
        // known.
        getListView().setOnScrollListener(this);

        if (mScreenNameView != null) {
            mScreenNameView.setText("@" + mUserScreenName);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_user, menu);
        mMenu = menu;
        // A menu made again, after a configuration change, shows the state already loaded.
        if (mUser != null) {
            updateFavoriteView();
            updateMuteMenu();
            updateBlockView();
            updateToggleRetweetsMenu();
            // Direct messages are allowed only when this user follows the current account.
            mMenu.findItem(R.id.action_user_direct_message).setEnabled(mIsTargetFollowing);
        }
    }

    private void initTabs() {
        // Every tab shows "-" until its count arrives, except mentions, which has no count and
        // keeps "∞".
        mTabsView.addTab(mTabsView.newTabSpec(TAB_TWEETS).setLabel(getString(R.string.tweets)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_FOLLOWERS).setLabel(getString(R.string.followers)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_FOLLOWING).setLabel(getString(R.string.following)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_FAVORITES).setLabel(getString(R.string.likes)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_LISTS).setLabel(getString(R.string.lists)).setValue("-"));
        mTabsView.addTab(mTabsView.newTabSpec(TAB_MENTIONS).setLabel(getString(R.string.mentions)).setValue("∞"));
        mTabsView.notifyDataSetChanged();
        // The change listener is set only after all tabs are added.
        mTabsView.setOnTabChangeListener(this);
    }

    @Override
    protected void openItem(int position) {
        // List positions include the header rows, so with one header, position 3 is item 2.
        int itemPosition = position - getListView().getHeaderViewsCount();
        // Taps on the loading rows are ignored.
        if (getListAdapter() == mLoadingAdapter) {
            return;
        }
        switch (mCurrentTab) {
            case TAB_TWEETS:
            case TAB_MENTIONS:
            case TAB_FAVORITES:
                // The adapter type follows the tab id, as each tab's initAdapter sets it. The
                // bounds check drops taps on the header or the loading footer.
                TweetAdapter tweetAdapter = (TweetAdapter) mTabs.get(mCurrentTab).adapter;
                if (itemPosition >= 0 && itemPosition < tweetAdapter.getCount()) {
                    mOnItemClickListener.onItemSelected(tweetAdapter.getItem(itemPosition));
                }
                break;
            case TAB_FOLLOWERS:
            case TAB_FOLLOWING:
                UserAdapter userAdapter = (UserAdapter) mTabs.get(mCurrentTab).adapter;
                if (itemPosition >= 0 && itemPosition < userAdapter.getCount()) {
                    User user = userAdapter.getItem(itemPosition);
                    mTweetEventListener.loadUser(user);
                }
                break;
            case TAB_LISTS:
                UserListAdapter userListAdapter = (UserListAdapter) mTabs.get(mCurrentTab).adapter;
                if (itemPosition >= 0 && itemPosition < userListAdapter.getCount()) {
                    UserList list = userListAdapter.getItem(itemPosition);
                    UserListActivity.start(getActivity(), list);
                }
                break;
        }
    }

    @OnClick(R.id.relationship_button) public void toggleRelationship() {
        // Disables the button and shows progress until EventRelationshipUpdated for this user
        // arrives. Follow or unfollow is chosen from the last known state.
        if (mUser != null) {
            mRelationshipProgressBar.setVisibility(View.VISIBLE);
            mRelationshipButton.setEnabled(false);

            if (mIsTargetFollowed) {
                TwitterService.unfollowUser(getActivity(), mUser.getId());
            } else {
                TwitterService.followUser(getActivity(), mUser.getId());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void setLoadingPastItems(boolean loadingPastItems) {
        // Shows or hides the base class's loading footer under the list.
        setLoadingFooterVisibile(loadingPastItems);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // mAvatarPlaceholder is set in onActivityCreated, so scrolls before that are ignored.
        if (mAvatarPlaceholder != null) {
            Tab currentTab = mTabs.get(mCurrentTab);
            // Pages the current tab once it has at least 20 rows and the last visible row is
            // within 10 of the end. With 40 rows, first 25 and 6 visible, 31 > 30 triggers a load;
            // the row count includes the header.
            if (currentTab != null && currentTab.canLoadPastItems && !currentTab.isLoadingPastItems && totalItemCount >= 20 && firstVisibleItem + visibleItemCount > totalItemCount - 10) {
                setLoadingPastItems(true);
                currentTab.loadPastItems();
            }

            // By default the strip is pinned just under the toolbar.
            int tabsTranslation = mActionBarHeight;

            // While the header is still visible, follow the placeholder's position
            if (firstVisibleItem <= 1) {
                if (mScrollableHeader) {
                    // The strip's position is the placeholder's top in the header, plus the
                    // header's own offset, plus the banner height. With 300, -150 and 200 the
                    // strip sits at 350, and it never goes above the toolbar height.
                    int top = mTabsPlaceholder.getTop() + mListViewHeader.getTop() + (int) mUserBannerHeight;
                    tabsTranslation = Math.max(top, mActionBarHeight);
                } else {
                    // Without a scrolling header, the toolbar height takes the banner height's
                    // place in the sum.
                    int top = mActionBarHeight + mTabsPlaceholder.getTop() + mListViewHeader.getTop();
                    tabsTranslation = Math.max(top, mActionBarHeight);
                }

            }

            mTabsView.setTranslationY(tabsTranslation);

            if (mScrollableHeader) {
                // --- header ----
                // Set the header position
                int scrollY = getHeaderScrollY();
                // A scrollY of 100 moves the header up 100, while 500 stops at the -144 limit.
                mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));

                // - Scaling and translating the avatar view
                // Scale it until it's the same size as the action bar icon
                float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);

                // Find the rect of the avatar view
                getOnScreenRect(mAvatarRect, mAvatarView);
                // Find the rect of the action bar icon view
                View view = getActionBarIconView();
                float top = view.getTop() + mToolbarCustomView.getTop();
                float left = view.getLeft() + mToolbarCustomView.getLeft();
                mActionBarIconRect.set(left, top,
                        left + view.getWidth(), top + view.getHeight());

                // Ratio width and height of action bar icon vs avatar
                float scaleX = 1.0f + (mActionBarIconRect.width() / mAvatarRect.width() - 1.0f) * ratio;
                float scaleY = 1.0f + (mActionBarIconRect.height() / mAvatarRect.height() - 1.0f) * ratio;

                // Set the translation
                float translationX = 0.5f * ((mActionBarIconRect.left + mActionBarIconRect.right - mAvatarRect.left - mAvatarRect.right) * ratio);
                float translationY = 0.5f * ((mActionBarIconRect.top + mActionBarIconRect.bottom - mAvatarRect.top - mAvatarRect.bottom) * ratio);

                mAvatarView.setTranslationX(translationX);
                // The header's translation is taken off so that the header's own shift is not
                // added to the avatar's.
                mAvatarView.setTranslationY(translationY - mHeader.getTranslationY());

                mAvatarView.setScaleX(scaleX);
                mAvatarView.setScaleY(scaleY);

                // Set the alpha of title
                float alpha = clamp((float) Math.pow(ratio, 3), 0.0f, 1.0f);
                setTitleAlpha(alpha);
                alpha = clamp((float) Math.pow(1.0f - ratio, 3), 0.0f, 1.0f);
                if (mScreenNameView != null) {
                    mScreenNameView.setAlpha(alpha);
                    mNameView.setAlpha(alpha);
                }

                // - Translating the verified badge view
                if (mVerifiedBadge != null && mVerifiedBadge.getVisibility() == View.VISIBLE) {
                    // The badge takes the avatar's offset minus its own scaled size times ratio,
                    // so it travels with the avatar and ends up shifted up and left by its width
                    // and height.
                    translationX -= ratio * scaleX * mVerifiedBadge.getWidth();
                    translationY -= ratio * scaleY * mVerifiedBadge.getHeight();
                    mVerifiedBadge.setTranslationX(translationX);
                    mVerifiedBadge.setTranslationY(translationY - mHeader.getTranslationY());
                    mVerifiedBadge.setScaleX(scaleX);
                    mVerifiedBadge.setScaleY(scaleY);
                }
            }

        }
    }


    private RectF getOnScreenRect(RectF rect, View view) {
        // Fills the rect with the view's layout bounds within its parent and returns the same
        // rect.
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    private float clamp(float value, float min, float max) {
        // Limits the value to the range min to max, so clamp(1.3, 0, 1) is 1.
        return Math.max(Math.min(value, max), min);
    }

    private View getActionBarIconView() {
        // The toolbar avatar placeholder is the target that the avatar moves onto.
        return mAvatarPlaceholder;
    }

    private void setTitleAlpha(float alpha) {
        mToolbarTitle.setAlpha(alpha);
    }


    @Override
    protected void setListLoading(final boolean loading) {
        // The shared loading adapter stands in for whichever tab is loading; false shows the
        // current tab's own adapter.
        if (loading) {
            setListAdapter(mLoadingAdapter);
        } else {
            setListAdapter(mTabs.get(mCurrentTab).adapter);
        }
    }

    private int getHeaderScrollY() {
        // Estimates how far the list has scrolled from its top. With the header first, it is minus
        // the header's top, so -120 gives 120. Further down it multiplies the first visible row's
        // height by its position and adds the banner height: position 2, height 100, top -30 and a
        // 200px banner give 430. onScroll clamps the result at the header limit.
        int scrollY = 0;
        View c = getListView().getChildAt(0); //this is the first visible row
        if (c != null) {
            int firstVisiblePosition = getListView().getFirstVisiblePosition();
            scrollY = -c.getTop();
            scrollY += c.getHeight() * firstVisiblePosition;
            if (firstVisiblePosition >= 1) {
                scrollY += (int) mUserBannerHeight;
            }
        }
        return scrollY;
    }

    private void setUser(User user) {
        // Applies the fetched user to the views and tab counts.
        mUser = user;
        updateUserView();
        updateTabs();
    }

    private void setRelationship(boolean isTargetFollowed, boolean isTargetFollowing) {
        // Stores both directions of the follow relationship and refreshes the button and label.
        mIsTargetFollowed = isTargetFollowed;
        mIsTargetFollowing = isTargetFollowing;

        updateRelationshipView();
    }

    private void updateUserView() {

        if (mUser != null) {
            // Reads favourite and mute state for the current account from DataStore.
            // updateFavoriteView needs mMenu, which is why the user event waits for the menu.
            DataStore ds = DataStore.get();
            long currentAccountId = ds.getCurrentAccount().getId();
            mIsFavorited = ds.favoriteUsers().isFavorite(currentAccountId, mUser.getId());
            updateFavoriteView();

            mCurrentMuteFilter = ds.getUserMuteFilter(currentAccountId, mUser.getId());
            updateMuteMenu();
            if (mVerifiedBadge != null) {
                mVerifiedBadge.setVisibility(mUser.isVerified() ? View.VISIBLE : View.GONE);
            }


            updateBasicUserView(mUser.getName(), mUser.getProfileImageUrl());
            // With a banner, its dark vibrant colour tints the status bar on Lollipop and later.
            // Without one, the avatar is loaded just for its colour, which fills the banner
            // background and tints the status bar.
            if (!TextUtils.isEmpty(mUser.getProfileBannerUrl())) {
                ImageLoader.getInstance().displayImage(mUser.getProfileBannerUrl(), mBannerView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Palette.generateAsync(loadedImage, new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // The palette is built off the main thread, so the fragment
                                    // may have lost its activity by the time it is ready.
                                    Activity activity = getActivity();
                                    if (palette.getDarkVibrantSwatch() != null && activity != null) {
                                        int color = palette.getDarkVibrantSwatch().getRgb();
                                        activity.getWindow().setStatusBarColor(color);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                ImageLoader.getInstance().loadImage(mUser.getProfileImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Palette.generateAsync(loadedImage, new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                if (palette.getDarkVibrantSwatch() != null) {
                                    int color = palette.getDarkVibrantSwatch().getRgb();

                                    mBannerView.setBackgroundColor(color);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.getWindow().setStatusBarColor(color);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }

            // An empty bio hides its view.
            if (!TextUtils.isEmpty(mUser.getDescription())) {
                Spannable clickableDescription = buildClickableDescription(mUser);
                mDescriptionView.setText(clickableDescription);
            } else {
                mDescriptionView.setVisibility(View.GONE);
            }

            if (mUser.getUrl() != null) {
                // The URL's whole display text becomes one clickable span.
                SpannableStringBuilder s = new SpannableStringBuilder(mUser.getUrl().getDisplayText());
                EntitySpan span = buildEntitySpan(mUser.getUrl());
                s.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                mWebsiteView.setText(s);
                mWebsiteView.setVisibility(View.VISIBLE);
            } else {
                mWebsiteView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mUser.getLocation())) {
                mLocationView.setText(mUser.getLocation());
                mLocationView.setVisibility(View.VISIBLE);
            } else {
                mLocationView.setVisibility(View.GONE);
            }
        }
    }

    private Spannable buildClickableDescription(User user) {
        // Replaces each entity's raw text with its display text and adds a span over it;
        // replacementDelta shifts later entities by the length change so far. An entity at 10–33
        // with 12 display characters adds 10 + 12 - 33 = -11, so the next one at 40 lands at 29.
        // Entities must come in increasing start order.
        SpannableStringBuilder desc = new SpannableStringBuilder(user.getDescription());

        int replacementDelta = 0;
        for (TweetEntity e : user.getDescriptionEntities()) {
            int replacementStart = e.getStart() + replacementDelta;
            int replacementEnd = e.getEnd() + replacementDelta;
            String replacementString = e.getDisplayText();

            desc.replace(replacementStart, replacementEnd, replacementString);
            desc.setSpan(buildEntitySpan(e), replacementStart, replacementStart + replacementString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            replacementDelta += (e.getStart() + replacementString.length()) - e.getEnd();
        }

        // Mentions are found in the rewritten text, so their indices match desc.
        for (Extractor.Entity e : new Extractor().extractMentionedScreennamesWithIndices(desc.toString())) {
            int replacementStart = e.getStart();
            int replacementEnd = e.getEnd();

            TweetEntity userMention = new TweetEntity.Builder(TweetEntity.Type.USER_MENTION, replacementStart, replacementEnd)
                    .setDisplayText(e.getDisplayURL())
                    .setUserScreenName(e.getValue())
                    .build();

            desc.setSpan(buildEntitySpan(userMention), replacementStart, replacementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return desc;
    }

    protected EntitySpan buildEntitySpan(TweetEntity entity) {
        // A click passes the entity to the host activity; drawing sets only the colour, to
        // mEntityColor.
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

    private void updateTabs() {
        // Lists and mentions are not set here: lists come from their own fetch, and mentions keep
        // "∞".
        if (mUser != null) {
            mTabsView.updateTabValue(TAB_TWEETS, Util.numberFormat(mUser.getTweetsCount()), mUser.getTweetsCount());
            mTabsView.updateTabValue(TAB_FOLLOWERS, Util.numberFormat(mUser.getFollowersCount()), mUser.getFollowersCount());
            mTabsView.updateTabValue(TAB_FOLLOWING, Util.numberFormat(mUser.getFollowingCount()), mUser.getFollowingCount());
            mTabsView.updateTabValue(TAB_FAVORITES, Util.numberFormat(mUser.getFavoritesCount()), mUser.getFavoritesCount());
        }
    }

    private void updateRelationshipView() {
        if (mIsTargetFollowed) {
        }

        if (mIsTargetFollowing) {
            // The label reflects whether this user follows the current account.
            mUserFollowedView.setText(getString(R.string.is_following_you));
        } else {
            mUserFollowedView.setText(getString(R.string.is_not_following_you));
        }

        TextView relationshipLabel = (TextView) mRelationshipButton.findViewById(R.id.relationship_button_text);
        ImageView relationshipImage = (ImageView) mRelationshipButton.findViewById(R.id.relationship_button_image);

        // The followed state picks the label and icon, and the button becomes visible once a
        // relationship has been applied.
        if (mIsTargetFollowed) {
            relationshipLabel.setText(getString(R.string.unfollow));
            relationshipImage.setImageResource(Util.getThemeResourceId(getActivity(), R.attr.ic_action_cancel));
        } else {
            relationshipLabel.setText(getString(R.string.follow));
            relationshipImage.setImageResource(Util.getThemeResourceId(getActivity(), R.attr.ic_action_arrow_right));
        }

        mRelationshipButton.setVisibility(View.VISIBLE);
    }

    private void updateBlockView() {
        // Does nothing until the menu exists; once it does, the block item is always shown with
        // the matching title.
        if (mMenu != null) {
            if (mIsBlocked) {
                mMenu.findItem(R.id.action_user_block).setTitle(R.string.unblock).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_user_block).setTitle(R.string.block).setVisible(true);
            }
        }
    }

    private void updateFavoriteView() {
        // mMenu is used without a null check, so this may run only after the menu exists.
        MenuItem item = mMenu.findItem(R.id.action_user_favorite);
        item.setEnabled(true);

        if (mIsFavorited) {
            item.setTitle(R.string.unfavorite);
        } else {
            item.setTitle(R.string.favorite);
        }
    }

    private void updateMuteMenu() {
        MenuItem item = mMenu.findItem(R.id.action_user_mute);
        if (item != null) {
            if (mCurrentMuteFilter != null) {
                item.setTitle(R.string.unmute);
            } else {
                item.setTitle(R.string.mute);
            }
        }
    }

    private void updateToggleRetweetsMenu() {
        MenuItem item = mMenu.findItem(R.id.action_user_toggle_retweets);
        if (item != null) {
            // Retweet settings apply only to followed users, so the item is hidden otherwise.
            if (!mIsTargetFollowed) {
                item.setVisible(false);
            } else {
                if (mRetweetsEnabled) {
                    item.setTitle(R.string.turn_off_retweets);
                } else {
                    item.setTitle(R.string.turn_on_retweets);
                }
                item.setEnabled(true);
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.action_user_tweet:
                ComposeActivity.reply(getActivity(), mUserScreenName);
                break;
            case R.id.action_user_direct_message:
                if (mUser != null) {
                    DirectMessageActivity.start(getActivity(), mUser);
                }
                break;
            case R.id.action_user_manage_lists:
                if (mUser != null) {
                    ManageUserListsDialog.show(getActivity(), mUser.getId(), mUserScreenName);
                }
                break;
            case R.id.action_user_favorite:
                // Favourites are kept per account in the local store, and the flag flips only
                // after the store call.
                if (mUser != null) {
                    DataStore ds = DataStore.get();
                    if (mIsFavorited) {
                        ds.favoriteUsers().delete(ds.getCurrentAccount().getId(), mUser.getId());
                        Notification.showInfo(getActivity(), R.string.user_unfavorited);
                    } else {
                        ds.favoriteUsers().add(ds.getCurrentAccount().getId(), mUser);
                        Notification.showInfo(getActivity(), R.string.user_favorited);
                    }
                    mIsFavorited = !mIsFavorited;
                    updateFavoriteView();
                }
                break;
            case R.id.action_user_toggle_retweets:
                // Asks for the opposite of the current state; mRetweetsEnabled changes only when
                // EventUserRetweetsUpdated reports success.
                getNetworkJobManager().addJobInBackground(new JobToggleUserRetweets(mUserScreenName, !mRetweetsEnabled));
                consumed = super.onOptionsItemSelected(item);
                break;
            case R.id.action_user_mute:
                if (mUser != null) {
                    DataStore ds = DataStore.get();
                    if (mCurrentMuteFilter != null) {

                        ds.deleteMuteFilter(mCurrentMuteFilter.getId());
                        mCurrentMuteFilter = null;
                        Toast.makeText(getActivity(), R.string.user_unmuted, Toast.LENGTH_SHORT).show();
                    } else {
                        long accountId = ds.getCurrentAccount().getId();
                        // The filter is read back after adding it, so mCurrentMuteFilter carries
                        // the id that a later unmute deletes.
                        ds.addMuteFilter(accountId, MuteFilterFactory.newUserFilter(mUser.getId(), mUserScreenName));
                        mCurrentMuteFilter = ds.getUserMuteFilter(accountId, mUser.getId());
                        Toast.makeText(getActivity(), R.string.user_muted, Toast.LENGTH_SHORT).show();
                    }

                    updateMuteMenu();
                }
                break;
            case R.id.action_user_report_spam:
                getNetworkJobManager().addJobInBackground(new JobReportUserSpam(mUserScreenName));
                break;
            case R.id.action_user_block:
                if (mUser != null) {
                    // Asks for the opposite block state; mIsBlocked changes only when
                    // EventUserBlockStatusUpdated arrives.
                    getNetworkJobManager().addJobInBackground(new JobUpdateUserStatusBlock(!mIsBlocked, DataStore.get().getCurrentAccount().getId(), mUser.getId()));
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void showContent(Tab tab, int headerScroll) {
        // Shows the tab's rows and puts the header back at the given offset.
        setListAdapter(tab.adapter);
        restoreHeaderScrollPosition(headerScroll);
    }

    @Override
    public void onTabChanged(int tabId) {
        if (tabId != mCurrentTab) {

            // The header offset is captured before the swap, so the new tab opens with the header
            // where it was.
            int previousHeaderScroll = getCurrentHeaderScroll();

            getListView().setAdapter(mLoadingAdapter);
            mCurrentTab = tabId;
            final Tab tab = mTabs.get(mCurrentTab);

            // A tab is fetched only when it has neither a running load nor an adapter; a tab that
            // has loaded shows at once.
            if (!tab.isLoading && tab.adapter == null) {
                tab.getData();
            }
            if (tab.isLoading) {
                setListLoading(true);
            } else {
                setListLoading(false);
                showContent(tab, previousHeaderScroll);
            }
        }
    }

    private int getCurrentHeaderScroll() {
        // Caps the offset at the header height minus toolbar and strip heights. With 600, 56 and
        // 48 the limit is 496, so a top of -700 becomes -496.
        int scroll = mListViewHeader.getTop();
        if (Math.abs(scroll) > mListViewHeader.getHeight() - mActionBarHeight - mTabsView.getHeight()) {
            scroll = -(mListViewHeader.getHeight() - mActionBarHeight - mTabsView.getHeight());
        }
        return scroll;
    }

    private void restoreHeaderScrollPosition(int headerScroll) {
        // Position 0 is the header row, and a negative offset starts it partly scrolled off.
        getListView().setSelectionFromTop(0, headerScroll);
    }

    @Override
    public void expandView() {
        // The list padding and the strip and background margins use one value so their edges line
        // up; shrinkView sets all three back to 0.
        getListView().setPadding(mHorizontalPadding, 0, mHorizontalPadding, 0);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabsView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = mHorizontalPadding;

        lp = (FrameLayout.LayoutParams) mListBackground.getLayoutParams();
        lp.leftMargin = lp.rightMargin = mHorizontalPadding;
    }

    @Override
    public void shrinkView() {
        getListView().setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabsView.getLayoutParams();
        lp.rightMargin = 0;
        lp.leftMargin = 0;

        lp = (FrameLayout.LayoutParams) mListBackground.getLayoutParams();
        lp.rightMargin = 0;
        lp.leftMargin = 0;
    }

    private void updateMedia(List<Tweet> tweets) {
        // Picks out image and YouTube entries off the main thread, one entry per medium, so a
        // tweet with three images adds three. onPostExecute then appends them on the main thread.
        new AsyncTask<List<Tweet>, Void, List<MediaEntityWrapper>>() {
            @SafeVarargs
            @Override
            protected final List<MediaEntityWrapper> doInBackground(List<Tweet>... params) {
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
                // The strip stays hidden while it has no items.
                mMediaContainerListView.setVisibility(mMediaAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }.execute(tweets);
    }

    public void onEventMainThread(EventRelationshipUpdated event) {
        // Re-enables the button for this user whatever the outcome. Only a success changes the
        // followed state, which also decides whether the retweets item shows.
        if (mUser != null && event.userId == mUser.getId()) {
            mRelationshipProgressBar.setVisibility(View.GONE);
            mRelationshipButton.setEnabled(true);
            if (event.success) {
                mIsTargetFollowed = event.isFollowing;
                updateRelationshipView();
                updateToggleRetweetsMenu();
            }
        }
    }

    public void onEventMainThread(EventUserRetweetsUpdated event) {
        // Only a successful change for this screen name updates the flag and shows a notice.
        if (event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
            if (event.success) {
                mRetweetsEnabled = event.retweetsEnabled;
                updateToggleRetweetsMenu();
                Notification.showInfo(getActivity(), mRetweetsEnabled ? R.string.retweets_enabled : R.string.retweets_disabled);
            }
        }
    }

    /**
     * Timeline results also feed the media strip and hide its loading footer. A tail update that
     * returns no tweets ends paging for that tab. A failed fetch comes with no tweets and ends the
     * loading of its tab too, but keeps paging on, so the page is asked for again.
     */
    public void onEventMainThread(EventFetchedUserTweets event) {
        if (event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
            // The list's loading footer is hidden for any result for this user.
            setLoadingFooterVisibile(false);

            Tab tab = null;
            boolean showList = false;
            switch (event.type) {
                case TIMELINE:
                    tab = mTabs.get(TAB_TWEETS);
                    showList = mCurrentTab == TAB_TWEETS;
                    updateMedia(event.tweets);
                    if (mMediaContainerFooter != null) {
                        mMediaContainerFooter.setVisibility(View.GONE);
                    }
                    break;
                case FAVORITES:
                    tab = mTabs.get(TAB_FAVORITES);
                    showList = mCurrentTab == TAB_FAVORITES;
                    break;
                case MENTIONS:
                    tab = mTabs.get(TAB_MENTIONS);
                    showList = mCurrentTab == TAB_MENTIONS;
                    break;
            }

            // A result can arrive for a tab that has never been shown, so its adapter is made on
            // demand.
            if (tab.adapter == null) {
                tab.initAdapter();
            }

            tab.adapter.append(event.tweets);


            tab.isLoadingPastItems = false;
            tab.isLoading = false;

            if (event.isTailUpdate) {
                tab.canLoadPastItems = !event.success || !event.tweets.isEmpty();
                setLoadingPastItems(false);
            } else {
                // Only the visible tab is taken off the loading adapter; other tabs keep their
                // rows until they are selected.
                if (showList) {
                    setListLoading(false);
                }
            }
        }
    }

    public void onEventMainThread(final EventFetchedUser event) {
        if (mMenu == null) { // came before the menu, which is made a frame after the screen shows
            getView().postOnAnimation(new Runnable() { public void run() { onEventMainThread(event); } });
            return;
        }
        if (event.success && event.user.getScreenName().equalsIgnoreCase(mUserScreenName)) {
            setUser(event.user);
            // Block status is fetched only after the user is known, because it needs the user id.
            getNetworkJobManager().addJobInBackground(new JobFetchUserBlockStatus(DataStore.get().getCurrentAccount().getId(), event.user.getId()));
        }
    }

    public void onEventMainThread(EventFetchedUserBlockStatus event) {
        if (event.success && mUser != null && event.userId == mUser.getId()) {
            mIsBlocked = event.isBlocked;
            updateBlockView();
        }
    }

    public void onEventMainThread(EventUserReportedForSpam event) {
        if (event.success && event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
            Notification.showInfo(getActivity(), R.string.user_reported_for_spam);
        }
    }

    public void onEventMainThread(EventUserBlockStatusUpdated event) {
        if (event.success && mUser != null && event.userId == mUser.getId()) {
            if (event.wasBlocked) {
                Notification.showInfo(getActivity(), R.string.user_blocked);
            } else {
                Notification.showInfo(getActivity(), R.string.user_unblocked);
            }
            // wasBlocked carries the new block state.
            mIsBlocked = event.wasBlocked;
            updateBlockView();
        }
    }

    public void onEventMainThread(EventUserListMembershipsUpdated event) {
        if (mUser != null && event.userId == mUser.getId()) {
            if (event.success) {
                Notification.showInfo(getActivity(), R.string.list_updated);
            } else {
                Notification.showAlert(getActivity(), R.string.cannot_update_list);
            }
        }
    }

    public void onEventMainThread(final EventFetchedRelationship event) {
        if (mMenu == null) { // came before the menu, which is made a frame after the screen shows
            getView().postOnAnimation(new Runnable() { public void run() { onEventMainThread(event); } });
            return;
        }
        if (event.success && event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
            boolean isTargetFollowed = event.relationship.isTargetFollowedBySource();
            boolean isTargetFollowing = event.relationship.isTargetFollowingSource();
            setRelationship(isTargetFollowed, isTargetFollowing);

            // Direct messages are only ever enabled here, never disabled.
            if (isTargetFollowing) {
                mMenu.findItem(R.id.action_user_direct_message).setEnabled(true);
            }

            mRetweetsEnabled = event.relationship.isSourceWantRetweets();
            updateToggleRetweetsMenu();
        }
    }

    public void onEventMainThread(EventFetchedUserLists event) {
        if (event.success && event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
            // The tab shows this result's size, while the adapter adds the lists to whatever it
            // already holds.
            mTabsView.updateTabValue(TAB_LISTS, Util.numberFormat(event.lists.size()), event.lists.size());

            Tab tab = mTabs.get(TAB_LISTS);
            if (tab.adapter == null) {
                tab.initAdapter();
            }

            tab.adapter.addAll(event.lists);
            tab.isLoading = false;

            if (mCurrentTab == TAB_LISTS) {
                setListLoading(false);
            }
        }
    }

    public void onEventMainThread(EventFetchedUsers event) {
        // A failed fetch comes with no users and its own cursor as the next one.
        if (event.userScreenName.equalsIgnoreCase(mUserScreenName)) {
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

            // A next cursor above 0 means more pages remain; 0 sets canLoadPastItems to false and
            // ends paging.
            tab.requestCursor = event.nextCursor;
            tab.canLoadPastItems = event.nextCursor > 0;

            if (event.isTailUpdate) {
                setLoadingPastItems(false);
            } else {
                if (showList) {
                    setListLoading(false);
                }
            }
        }
    }

    public void onEventMainThread(EventTweetDeleted event) {
        // Only the current tab's adapter is updated; other tweet tabs are left as they were.
        Tab currentTab = mTabs.get(mCurrentTab);
        if (event.success) {
            if (currentTab.adapter != null && currentTab.adapter instanceof TweetAdapter) {
                TweetAdapter adapter = (TweetAdapter) currentTab.adapter;
                int position = adapter.getItemPosition(event.tweetId);

                if (position != -1) {
                    adapter.remove(adapter.getItem(position));
                }
            }
        }
    }

    public void onEventMainThread(EventTweetFavorited event) {
        Tab currentTab = mTabs.get(mCurrentTab);
        if (event.success) {
            if (currentTab.adapter != null && currentTab.adapter instanceof TweetAdapter) {
                TweetAdapter adapter = (TweetAdapter) currentTab.adapter;
                int position = adapter.getItemPosition(event.tweetId);
                if (position != -1) {
                    adapter.getItem(position).setFavorited(event.isFavorited);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onEventMainThread(EventRetweetComplete event) {
        Tab currentTab = mTabs.get(mCurrentTab);
        if (event.success) {
            if (currentTab.adapter != null && currentTab.adapter instanceof TweetAdapter) {
                TweetAdapter adapter = (TweetAdapter) currentTab.adapter;
                int position = adapter.getItemPosition(event.tweetId);
                // The row is marked only when the retweet came from the current account; the
                // notice shows whether or not a row matched.
                if (position != -1 && event.retweetAccountId == DataStore.get().getCurrentAccount().getId()) {
                    adapter.getItem(position).setRetweetedByMe(true);
                    adapter.notifyDataSetChanged();
                }
            }
            Notification.showInfo(getActivity(), R.string.retweet_successful);
        } else {
            Notification.showInfo(getActivity(), R.string.cannot_retweet);
        }

    }

    @Override
    public void onFavorite(Tweet tweet) {
        // Asks for the opposite of the row's current flag; the row changes when
        // EventTweetFavorited arrives.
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

    /**
     * isLoading covers the first page, isLoadingPastItems a later page, and canLoadPastItems
     * whether paging may go on. The base methods only set flags. Subclasses call them and then
     * queue their job, and the event handlers clear the flags.
     */
    private static abstract class Tab {
        boolean canLoadPastItems = true;
        boolean isLoadingPastItems;
        boolean isLoading;

        /**
         * Null until the first result arrives or a re-creation copies items into it.
         */
        BindableListAdapter adapter;

        void getData() {
            isLoading = true;
        }

        void loadPastItems() {
            isLoadingPastItems = true;
        }

        abstract void initAdapter();
    }

    private class TweetTab extends Tab {

        private TweetRequestType mRequestType;

        protected TweetTab(TweetRequestType type) {
            mRequestType = type;
        }

        @Override
        void getData() {
            super.getData();
            getNetworkJobManager().addJobInBackground(new JobFetchUserTweets(mUserScreenName, mRequestType));
        }

        @Override
        void loadPastItems() {
            super.loadPastItems();
            // Pages back from the last row's id, so the adapter must hold at least one row when
            // this runs.
            long maxId = ((BaseItem) adapter.getLastItem()).getId();
            getNetworkJobManager().addJobInBackground(new JobFetchUserTweets(mUserScreenName, mRequestType, -1L, maxId));
        }

        @Override
        void initAdapter() {
            // This fragment is passed in as the rows' action listener.
            adapter = new TweetAdapter(getActivity(), new ArrayList<Tweet>(), mTweetEventListener, UserFragment.this);
        }
    }

    private class UserTab extends Tab {

        /**
         * Starts at -1 and is replaced by each result's next cursor, so getData and loadPastItems
         * both request the page after the last one received.
         */
        long requestCursor;
        private UserRequestType mRequestType;

        protected UserTab(UserRequestType type) {
            mRequestType = type;
            requestCursor = -1;
        }

        @Override
        void getData() {
            super.getData();
            getNetworkJobManager().addJobInBackground(new JobFetchUsers(mUserScreenName, mRequestType, requestCursor));
        }

        @Override
        void loadPastItems() {
            super.loadPastItems();
            getNetworkJobManager().addJobInBackground(new JobFetchUsers(mUserScreenName, mRequestType, requestCursor));
        }

        @Override
        void initAdapter() {
            adapter = new UserAdapter(getActivity(), new ArrayList<User>());
        }
    }

    public static UserFragment newInstance(String userName, String userScreenName, String userAvatarUrl) {
        // The three values go into the arguments, which onActivityCreated reads.
        UserFragment f = new UserFragment();
        f.setArguments(BundlePacker.get()
                .putString(ARG_USER_NAME, userName)
                .putString(ARG_USER_SCREEN_NAME, userScreenName)
                .putString(ARG_USER_AVATAR_URL, userAvatarUrl)
                .pack());
        return f;
    }
}

/*
 * Shows one tweet in full: its author, text, time, media, counters, retweet and favorite state,
 * source, place, a linked quoted tweet, and the conversation around it. The tweet arrives either
 * as a parcel in the arguments, which is drawn at once, or as an id alone, in which case the UI
 * waits for the first successful EventFetchedTweet. When a network is available, both paths fetch
 * the tweet in the background, and the conversation is requested once a full tweet is at hand.
 * Fetch results and the outcomes of favorite, retweet and delete actions arrive as EventBus events
 * on the main thread, each filtered by mTweetId. mTweet, mTweetId and mConversationLoaded are the
 * state these handlers share; mTweet stays null until a tweet is known, and most click handlers
 * check it.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Conversation;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.YouTubeEntity;
import it.tallarel.android.fenix.events.EventFetchedTweet;
import it.tallarel.android.fenix.events.EventFetchedTweetConversation;
import it.tallarel.android.fenix.events.EventRetweetComplete;
import it.tallarel.android.fenix.events.EventTweetDeleted;
import it.tallarel.android.fenix.events.EventTweetFavorited;
import it.tallarel.android.fenix.jobs.JobFetchTweet;
import it.tallarel.android.fenix.jobs.JobFetchTweetConversation;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.TweetActions;
import it.tallarel.android.fenix.ui.TweetViewHelper;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.FavoritersActivity;
import it.tallarel.android.fenix.ui.activity.MapActivity;
import it.tallarel.android.fenix.ui.activity.RetweetersActivity;
import it.tallarel.android.fenix.ui.activity.TweetActivity;
import it.tallarel.android.fenix.ui.dialog.EntityActionDialog;
import it.tallarel.android.fenix.ui.dialog.RetweetDialog;
import it.tallarel.android.fenix.ui.dialog.TweetSourceDialog;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.ui.widget.MediaPreviewLayout;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;
import it.tallarel.android.fenix.util.AbsoluteDateFormatter;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.DateFormatter;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.QuotedTweets;
import it.tallarel.android.fenix.util.RelativeDateFormatter;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

/**
 * The host activity must implement TweetEventListener, which onAttach checks. Navigation to users,
 * tweets and media goes through that listener.
 */
public class TweetFragment extends Fragment {
    /**
     * Only one of the two argument keys is set, depending on which newInstance built the fragment.
     */
    private static final String ARG_TWEET = "arg_tweet";

    private static final String ARG_TWEET_ID = "arg_tweet_id";

    /**
     * Null until a tweet is passed in or fetched. updateTweetUi replaces it, and the favorite and
     * retweet events change its flags in place.
     */
    private Tweet mTweet;

    private TweetEventListener mListener;

    /**
     * The id that every event is matched against. It is set in onActivityCreated, either from the
     * passed tweet or from the id argument.
     */
    private long mTweetId;

    /**
     * Set once the UI has been built and the conversation requested, so that later
     * EventFetchedTweet events only refresh the counters and the source.
     */
    private boolean mConversationLoaded = false;

    @InjectView(R.id.scroll_container)
    ScrollView mScrollContainer;

    @InjectView(R.id.scroll_content)
    View mScrollContent;

    @InjectView(R.id.user_name)
    TextView mNameView;

    @InjectView(R.id.user_tweetname)
    TextView mScreenNameView;

    @InjectView(R.id.tweet_time)
    TextView mTimeView;

    @InjectView(R.id.tweet_text)
    ClickableTextView mTextView;

    @InjectView(R.id.retweeted_by)
    TextView mRetweetView;

    @InjectView(R.id.user_avatar_container)
    View mAvatarContainer;

    @InjectView(R.id.user_avatar)
    ImageView mAvatarView;

    @InjectView(R.id.tweet_images_container)
    FrameLayout mImagesContainer;

    @InjectView(R.id.tweet_video_container)
    FrameLayout mVideoContainer;

    @InjectView(R.id.retweet_count)
    TextView mRetweetCount;

    @InjectView(R.id.favorite_count)
    TextView mFavoriteCount;

    @InjectView(R.id.favorite_button)
    ImageButton mFavoriteButton;

    @InjectView(R.id.conversation_container)
    LinearLayout mConversationContainer;

    @InjectView(R.id.in_reply_to_container)
    LinearLayout mInReplyToContainer;

    @InjectView(R.id.in_reply_to_label)
    TextView mInReplyLabel;

    @InjectView(R.id.conversation_loading)
    View mConversationLoading;

    @InjectView(R.id.tweet_source)
    TextView mSourceView;

    @InjectView(R.id.tweet_location)
    TextView mLocationView;

    @InjectView(R.id.quoted_tweet)
    QuotedTweetView mQuotedTweetView;

    private DisplayImageOptions mAvatarOptions;

    private DisplayImageOptions mMediaPreviewOptions;

    private DateFormatter mDateFormatter;

    /**
     * Used only for the single-image preview, which it resizes to the bitmap's aspect ratio once
     * the image has loaded.
     */
    private ImageLoadingListener mMediaPreviewListener;

    /**
     * Both popups are built by their setup methods once mTweet is known, and stay null until then.
     */
    private PopupMenu mActionsPopupMenu;

    private Typeface mTweetTypeface;

    private TweetViewHelper mTweetViewHelper;

    private PopupMenu mRetweetPopupMenu;

    /**
     * Passes a full tweet, which onActivityCreated draws at once without waiting for the network.
     */
    public static TweetFragment newInstance(Tweet tweet) {
        TweetFragment fragment = new TweetFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TWEET, tweet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes only the id, so the UI stays empty until JobFetchTweet reports a tweet with this id.
     */
    public static TweetFragment newInstance(long tweetId) {
        TweetFragment fragment = new TweetFragment();
        fragment.setArguments(BundlePacker.get()
                                          .putLong(ARG_TWEET_ID, tweetId)
                                          .pack());
        return fragment;
    }

    /**
     * Fails early with a descriptive ClassCastException when the host does not implement
     * TweetEventListener, since every navigation call goes through mListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement TweetEventListener");
        }
    }

    /**
     * Reads the font and date preferences once per fragment instance, so a change to either
     * applies only to fragments created afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaPreviewOptions = ImageUtil.getMediaOptions(getActivity());
        mAvatarOptions = ImageUtil.getAvatarOptions();
        // The helper is given mListener, which relies on onAttach having run before onCreate.
        mTweetViewHelper = new TweetViewHelper(getActivity(), mListener);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String fontType = prefs.getString(getActivity().getString(R.string.pref_key_font_type),
                getActivity().getString(R.string.pref_default_font_type));
        // Font preference: "0" gives sans-serif, "2" gives sans-serif-condensed, and any other
        // value gives the light face.
        if ("0".equals(fontType)) {
            mTweetTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        } else if ("2".equals(fontType)) {
            mTweetTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        } else {
            mTweetTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        String dateFormat = prefs.getString(getActivity().getString(R.string.pref_key_date_format),
                getActivity().getString(R.string.pref_default_date_format));
        // Only "1" selects absolute dates; every other value gives relative ones.
        if ("1".equals(dateFormat)) {
            mDateFormatter = new AbsoluteDateFormatter();
        } else {
            mDateFormatter = new RelativeDateFormatter();
        }
        mMediaPreviewListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                final float ratio = (float) loadedImage.getHeight() / (float) loadedImage.getWidth();
                // The resize waits for the next pre-draw, so that the view already has its
                // laid-out width.
                view.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                            // Worked example: a bitmap 800 px wide and 600 px high gives ratio
                            // 0.75, so a view laid out 400 px wide gets a height of 300 px.
                            int finalHeight = (int) (view.getWidth() * ratio);
                            view.getLayoutParams().height = finalHeight;
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                            return true;
                        }
                    });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
        // The registration spans onCreate to onDestroy. EventBus delivers the onEventMainThread
        // methods below on the main thread.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_tweet, container, false);
    }

    /**
     * Binds the views, tints the in-reply label with the current theme colours and wires the
     * avatar, source and location clicks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        mInReplyLabel.setBackgroundColor(Prefs.get(getActivity())
                                              .getCurrentPrimaryColor());
        mInReplyLabel.setTextColor(Prefs.get(getActivity())
                                        .getCurrentForegroundColor());
        // Both setups return at once while mTweet is null. In that case the menus are built on the
        // first tap of their button.
        setupActionsMenu();
        setupRetweetMenu();
        mAvatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTweet != null) {
                    mListener.loadUser(mTweet.getUser());
                }
            }
        });
        mSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the raw source markup set by updateSource. It stays null until a
                // fetch has reported the source, and the click then does nothing.
                String source = (String) v.getTag();
                if (source != null) {
                    TweetSourceDialog.show(getActivity(), source);
                }
            }
        });
        mLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.start(getActivity(), mTweet);
            }
        });
    }

    /**
     * Builds the retweet popup anchored to the retweet button. It needs both the fragment's view
     * and mTweet, and does nothing without a tweet.
     */
    private void setupRetweetMenu() {
        if (mTweet != null) {
            View anchor = getView().findViewById(R.id.retweet_button);
            mRetweetPopupMenu = new PopupMenu(getActivity(), anchor);
            TweetActions.buildRetweetMenu(mRetweetPopupMenu.getMenu());
            mRetweetPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    TweetActions.onRetweetActionSelected(getActivity(), item.getItemId(), mTweet);
                    return true;
                }
            });
        }
    }

    /**
     * Passes the current account id together with the tweet to TweetActions, which fills the
     * overflow menu; the chosen item is handled against mTweet.
     */
    private void setupActionsMenu() {
        if (mTweet != null) {
            View anchor = getView().findViewById(R.id.tweet_actions_others);
            mActionsPopupMenu = new PopupMenu(getActivity(), anchor);
            long currentAccountId = DataStore.get()
                                             .getCurrentAccount()
                                             .getId();
            TweetActions.buildActions(getActivity(), currentAccountId, mTweet,
                    mActionsPopupMenu.getMenu());
            mActionsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    TweetActions.onActionSelected(getActivity(), item.getItemId(), mTweet);
                    return true;
                }
            });
        }
    }

    /**
     * Runs after onViewCreated, so the injected views already exist when updateTweetUi draws a
     * passed tweet.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTweet = getArguments().getParcelable(ARG_TWEET);
        if (mTweet != null) {
            // Setting the flag here keeps the later fetch event from requesting the conversation
            // and drawing the tweet a second time.
            mConversationLoaded = true;
            loadConversation(mTweet);
            updateTweetUi(mTweet);
            mTweetId = mTweet.getId();
        } else {
            mTweetId = getArguments().getLong(ARG_TWEET_ID);
        }
        // The tweet is fetched even when it was passed in, because counters and source are only
        // filled from the fetch event. Offline, a passed tweet shows without them, and an id-only
        // fragment has nothing to show.
        if (Util.isNetworkAvailable(getActivity())) {
            FenixApp.getInstance()
                    .getNetworkJobManager()
                    .addJobInBackground(new JobFetchTweet(mTweetId));
        }
        // Called again now that mTweet may be set, so the overflow menu can be built with the
        // tweet.
        setupActionsMenu();
    }

    /**
     * Events for other tweets are ignored, and a failed fetch changes nothing.
     */
    public void onEventMainThread(EventFetchedTweet event) {
        if (event.tweet.getId() == mTweetId) {
            if (event.success) {
                // In the id-only case, the first successful fetch does the work that
                // onActivityCreated does for a passed tweet, and sets the flag so that a
                // repeated event for the same id does not rebuild the UI again.
                if (!mConversationLoaded) {
                    mConversationLoaded = true;
                    loadConversation(event.tweet);
                    updateTweetUi(event.tweet);
                }
                // Counters and source are refreshed on every successful fetch, since this event is
                // their only source.
                updateCounters(event.tweet.getRetweetCount(), event.tweet.getFavoriteCount());
                updateSource(event.tweet.getSource());
            }
        }
    }

    /**
     * On failure only the loading indicator is hidden; a successful result is rendered by
     * buildConversationView.
     */
    public void onEventMainThread(EventFetchedTweetConversation event) {
        if (event.tweetId == mTweetId) {
            if (event.success) {
                buildConversationView(event.conversation);
            } else {
                mConversationLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a notice is shown; the tweet stays on screen.
     */
    public void onEventMainThread(EventTweetDeleted event) {
        if (event.tweetId == mTweetId && event.success) {
            Notification.showInfo(getActivity(), R.string.tweet_deleted);
        }
    }

    public void onEventMainThread(EventTweetFavorited event) {
        // An id-only fragment has no tweet to mark until its fetch is done.
        if (event.tweetId == mTweetId && event.success && mTweet != null) {
            mTweet.setFavorited(event.isFavorited);
            updateFavoriteUi();
        }
    }

    /**
     * Any successful retweet shows the notice; the tweet shown here is marked as retweeted by me
     * only when it is the one retweeted, once it is loaded, and the current account made it.
     */
    public void onEventMainThread(EventRetweetComplete event) {
        if (event.success) {
            if (event.tweetId == mTweetId && mTweet != null && event.retweetAccountId == DataStore.get()
                                                   .getCurrentAccount()
                                                   .getId()) {
                mTweet.setRetweetedByMe(true);
                updateRetweetUi();
            }
            Notification.showInfo(getActivity(), R.string.retweet_successful);
        }
    }

    /**
     * Draws every part that comes from the tweet itself, leaving the counters to updateCounters
     * and the source to updateSource. It also replaces mTweet, so the event handlers see the tweet
     * that is displayed.
     */
    private void updateTweetUi(Tweet tweet) {
        mTweet = tweet;
        // Both media containers start hidden, and updateMediaPreview shows the ones it fills.
        mImagesContainer.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.GONE);
        mNameView.setText(mTweet.getUser()
                                .getName());
        mScreenNameView.setText("@" + mTweet.getUser()
                                            .getScreenName());
        mTimeView.setText(mDateFormatter.format(tweet.getTime()));
        mTextView.setTypeface(mTweetTypeface);
        mTextView.setText(mTweetViewHelper.buildClickableText(mTweet));
        mTextView.setOnEntityLongClickListener(mOnLongClickListener);
        updateMediaPreview(mTweet.getMediaEntities());
        updateRetweetUi();
        updateFavoriteUi();
        // The location line is only ever made visible here. With no place, it keeps the visibility
        // set in the layout.
        if (tweet.getPlace() != null) {
            mLocationView.setText(Html.fromHtml(getString(R.string.tweet_location,
                    tweet.getPlace())));
            mLocationView.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance()
                   .displayImage(mTweet.getUser()
                                       .getProfileImageUrl(), mAvatarView, mAvatarOptions);
        // Each URL entity that points to a status page drives the quoted-tweet view. If several
        // match, each one overwrites the id, so the view ends up with the last match.
        if (tweet.getTweetEntities() != null) {
            for (TweetEntity e : tweet.getTweetEntities()) {
                // A URI of the form http…twitter.com…/status/ followed by digits and nothing else
                // matches, and its last path segment becomes the id. A trailing slash or a query
                // string makes it fail to match.
                if (e.getType() == TweetEntity.Type.URL && e.getResourceUri()
                                                            .matches(
                                                                    "^http.*twitter.com.*/status/[0-9]+$")) {
                    // The regex guarantees the last segment is digits only. Values too large for a
                    // long would make parseLong throw.
                    long tweetId = Long.parseLong(Uri.parse(e.getResourceUri())
                                                     .getLastPathSegment());
                    mQuotedTweetView.setTweetId(tweetId);
                    mQuotedTweetView.setVisibility(View.VISIBLE);
                    mQuotedTweetView.setTypeface(mTweetTypeface);
                    QuotedTweets.displayTweet(tweetId, mQuotedTweetView, new Handler());
                    mQuotedTweetView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id is read back from the view at click time, so it reflects the
                            // most recent setTweetId call.
                            long tweetId = ((QuotedTweetView) view).getTweetId();
                            Tweet quotedTweet = DataStore.get()
                                                         .getQuotedTweet(tweetId);
                            // A quoted tweet already held in the DataStore is opened directly;
                            // otherwise the tweet screen is started from the id alone.
                            if (quotedTweet != null) {
                                TweetActivity.start(getActivity(), quotedTweet);
                            } else {
                                TweetActivity.start(getActivity(), tweetId);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks up to four images and the first YouTube video among the media entities. One image gets
     * a single resizing preview, several get a 300 dp MediaPreviewLayout, and a video gets a
     * player in its own container.
     */
    private void updateMediaPreview(List<MediaEntity> entities) {
        if (entities != null && !entities.isEmpty()) {
            MediaEntity video = null;
            List<MediaEntity> images = Lists.emptyList();
            // The loop stops once four images are collected, so entities after the fourth image
            // are not examined. Example: IMAGE, YOUTUBE_VIDEO, IMAGE gives two images and that
            // video.
            for (int i = 0; i < entities.size() && images.size() < 4; i++) {
                MediaEntity e = mTweet.getMediaEntities()
                                      .get(i);
                if (e.getType() == MediaEntity.Type.IMAGE) {
                    images.add(e);
                } else if (video == null && e.getType() == MediaEntity.Type.YOUTUBE_VIDEO) {
                    video = e;
                }
            }
            // Copied to a final local so that the player listener can capture it.
            final MediaEntity videoEntity = video;

            if (images.size() == 1) {
                mImagesContainer.setVisibility(View.VISIBLE);
                ImageView imagePreview = new ImageView(getActivity());
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                imagePreview.setLayoutParams(layoutParams);
                // CENTER holds until the bitmap arrives; mMediaPreviewListener then sets the
                // height and switches to FIT_XY.
                imagePreview.setScaleType(ImageView.ScaleType.CENTER);
                // The entity is stored on the view so the click handler can read it back.
                imagePreview.setTag(images.get(0));
                mImagesContainer.addView(imagePreview);
                imagePreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaEntity e = (MediaEntity) v.getTag();
                        mListener.loadMediaEntity(e, mTweet, v);
                    }
                });
                ImageLoader.getInstance()
                           .displayImage(images.get(0)
                                               .getUrl(), imagePreview, mMediaPreviewOptions,
                                   mMediaPreviewListener);
                MediaEntity.SubType mediaSubType = images.get(0).getSubType();
                // Vine and Twitter GIF subtypes get a full-size video_preview overlay, stacked
                // above the preview in the FrameLayout.
                if (MediaEntity.SubType.VINE == mediaSubType
                        || MediaEntity.SubType.TWITTER_GIF == mediaSubType) {
                    ImageView videoOverlay = new ImageView(getActivity());
                    videoOverlay.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    videoOverlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    videoOverlay.setImageResource(R.drawable.video_preview);
                    mImagesContainer.addView(videoOverlay);
                }
            } else if (images.size() > 1) {
                mImagesContainer.setVisibility(View.VISIBLE);
                MediaPreviewLayout preview = new MediaPreviewLayout(getActivity());
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                (int) Util.dpToPixel(getActivity(), 300));
                preview.setLayoutParams(lp);
                mImagesContainer.addView(preview);
                preview.setTweetEventListener(mListener);
                preview.update(mTweet);
            }

            if (videoEntity != null) {
                mVideoContainer.setVisibility(View.VISIBLE);
                YouTubePlayer.OnInitializedListener listener =
                        new YouTubePlayer.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                    YouTubePlayer youTubePlayer,
                                    boolean b) {
                                // cueVideo loads the video into the player without starting
                                // playback.
                                youTubePlayer.cueVideo(((YouTubeEntity) videoEntity).getVideoId());
                            }

                            @Override
                            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                    YouTubeInitializationResult youTubeInitializationResult) {

                            }
                        };
                YouTubePlayerSupportFragment youTubePlayerFragment =
                        YouTubePlayerSupportFragment.newInstance();
                // The player fragment takes the container's id, so any earlier player in that
                // container is replaced rather than stacked. It is a child of this fragment, whose
                // view holds the container.
                getChildFragmentManager().beginTransaction()
                                    .replace(mVideoContainer.getId(), youTubePlayerFragment)
                                    .commit();
                // Initialization completes asynchronously and reports to the listener above, which
                // cues the video on success.
                youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY",
                        listener);
            }
        }
    }

    /**
     * The source arrives as HTML. The raw markup is kept as the view's tag for TweetSourceDialog,
     * and the text shown is its plain form inserted into the tweet_source string, which is itself
     * parsed as HTML. A null source leaves the view unchanged.
     */
    private void updateSource(String source) {
        if (source != null) {
            mSourceView.setTag(source);
            String plainSource = Html.fromHtml(source)
                                     .toString();
            mSourceView.setText(Html.fromHtml(getString(R.string.tweet_source, plainSource)));
        }
    }

    private void updateRetweetUi() {
        // The label shows when the tweet is a retweet or has been retweeted by the current user,
        // and is hidden otherwise. LinkMovementMethod makes the links in the label clickable.
        if (!mTweet.isRetweet() && !mTweet.isRetweetedByMe()) {
            mRetweetView.setVisibility(View.GONE);
        } else {
            mRetweetView.setVisibility(View.VISIBLE);
            mRetweetView.setText(mTweetViewHelper.buildRetweetLabel(mTweet, mDateFormatter));
            mRetweetView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A count of zero or less leaves that view untouched. The count is cast to int to pick the
     * plural form, and the long is passed as the format argument; a count of 3, for example, picks
     * the plural form for 3 and prints 3.
     */
    private void updateCounters(long retweetCount, long favsCount) {
        if (retweetCount > 0) {
            String retweet = getResources().getQuantityString(R.plurals.retweet_count,
                    (int) retweetCount,
                    retweetCount);
            mRetweetCount.setText(Html.fromHtml(retweet));
            mRetweetCount.setVisibility(View.VISIBLE);
            mRetweetCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RetweetersActivity.start(getActivity(), mTweet);
                }
            });
        }

        if (favsCount > 0) {
            String favs = getResources().getQuantityString(R.plurals.like_count, (int) favsCount,
                    favsCount);
            mFavoriteCount.setText(Html.fromHtml(favs));
            mFavoriteCount.setVisibility(View.VISIBLE);
            mFavoriteCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoritersActivity.start(getActivity(), mTweet);
                }
            });
        }
    }

    /**
     * The star icon comes from a theme attribute. A favorited tweet is tinted with the current
     * primary colour; otherwise the tint is cleared, so toggling back resets it.
     */
    private void updateFavoriteUi() {
        mFavoriteButton.setImageResource(
                Util.getThemeResourceId(getActivity(), R.attr.ic_action_star));
        if (mTweet.isFavorited()) {
            mFavoriteButton.setColorFilter(Prefs.get(getActivity())
                                                .getCurrentPrimaryColor());
        } else {
            mFavoriteButton.clearColorFilter();
        }
    }

    /**
     * Offline, the loading indicator is hidden at once, because no conversation event will come.
     */
    private void loadConversation(Tweet tweet) {
        if (Util.isNetworkAvailable(getActivity())) {
            FenixApp.getInstance()
                    .getNetworkJobManager()
                    .addJobInBackground(new JobFetchTweetConversation(tweet));
        } else {
            mConversationLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Both containers are emptied first, so a repeated conversation event replaces the rows
     * instead of adding to them. Replies go into the conversation container and earlier tweets
     * into the in-reply container; a null conversation only hides the loading indicator.
     */
    private void buildConversationView(Conversation conversation) {
        Activity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        TweetViewHelper helper = new TweetViewHelper(context, mListener);
        mConversationContainer.removeAllViews();
        mInReplyToContainer.removeAllViews();
        if (conversation != null && !conversation.getReplies()
                                                 .isEmpty()) {
            for (Tweet conversationTweet : conversation.getReplies()) {
                mConversationContainer.addView(
                        buildConversationItem(conversationTweet, inflater, helper));
            }
        }
        mConversationLoading.setVisibility(View.GONE);
        // The label is shown and the scroll position moved only when earlier tweets exist; with
        // none, the view stays at the top.
        if (conversation != null && !conversation.getInReplyTo()
                                                 .isEmpty()) {
            for (Tweet inReply : conversation.getInReplyTo()) {
                mInReplyToContainer.addView(buildConversationItem(inReply, inflater, helper));
            }
            mInReplyToContainer.setVisibility(View.VISIBLE);
            mInReplyLabel.setVisibility(View.VISIBLE);
            mInReplyToContainer.getViewTreeObserver()
                               .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                   @Override
                                   public boolean onPreDraw() {
                                       // Removed first so the adjustment runs only once.
                                       mInReplyToContainer.getViewTreeObserver()
                                                          .removeOnPreDrawListener(this);
                                       // Grow the replies so the tweet can be scrolled to the top
                                       int delta = mScrollContainer.getHeight() -
                                                   (mScrollContent.getHeight()
                                                           - mInReplyToContainer.getHeight());

                                       // Example: a 1000 px viewport, 1500 px of content and 600
                                       // px of in-reply tweets give delta 1000 − 900 = 100, so the
                                       // replies grow by 100 px.
                                       if (delta > 0) {
                                           ViewGroup.LayoutParams lp =
                                                   mConversationContainer.getLayoutParams();
                                           lp.height = mConversationContainer.getHeight() + delta;
                                           mConversationContainer.setLayoutParams(lp);
                                       }

                                       // The scroll has to wait for the new layout, so it runs in
                                       // the content's next pre-draw after requestLayout. It moves
                                       // the in-reply label to the top of the viewport.
                                       mScrollContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                           @Override
                                           public boolean onPreDraw() {
                                               mScrollContent.getViewTreeObserver().removeOnPreDrawListener(this);
                                               mScrollContainer.scrollTo(0, mInReplyLabel.getTop());
                                               return true;
                                           }
                                       });
                                       mScrollContent.requestLayout();

                                       // Returning false cancels this frame's draw, so the layout
                                       // before the adjustment is never shown.
                                       return false;
                                   }
                               });
        }
    }

    /**
     * Inflates one conversation row without attaching it; the caller adds it to the right
     * container. The tweet and its user are stored as tags, so the click handlers need no other
     * state.
     */
    private View buildConversationItem(Tweet conversationTweet, LayoutInflater inflater,
            TweetViewHelper helper) {
        // Inflated against mConversationContainer for its layout params, even when the row goes
        // into the in-reply container.
        View conversationItemView = inflater.inflate(R.layout.list_item_conversation,
                mConversationContainer,
                false);
        TextView nameView = (TextView) conversationItemView.findViewById(R.id.user_name);
        nameView.setText(conversationTweet.getUser()
                                          .getName());
        TextView screenNameView =
                (TextView) conversationItemView.findViewById(R.id.user_tweetname);
        screenNameView.setText("@" + conversationTweet.getUser()
                                                      .getScreenName());
        TextView timeView = (TextView) conversationItemView.findViewById(R.id.tweet_time);
        timeView.setText(mDateFormatter.format(conversationTweet.getTime()));
        ImageView avatar = (ImageView) conversationItemView.findViewById(R.id.user_avatar);
        avatar.setTag(conversationTweet.getUser());
        ImageLoader.getInstance()
                   .displayImage(conversationTweet.getUser()
                                                  .getProfileImageUrl(), avatar,
                           mAvatarOptions);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.loadUser((SimpleUser) v.getTag());
            }
        });
        ClickableTextView tweetTextView =
                (ClickableTextView) conversationItemView.findViewById(R.id.tweet_text);
        tweetTextView.setText(helper.buildClickableText(conversationTweet));
        // Rows share the fragment's entity long-click handler and the chosen typeface.
        tweetTextView.setOnEntityLongClickListener(mOnLongClickListener);
        tweetTextView.setTypeface(mTweetTypeface);
        conversationItemView.setTag(conversationTweet);
        conversationItemView.setClickable(true);
        conversationItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tweet tweet = (Tweet) view.getTag();
                mListener.loadTweet(tweet);
            }
        });
        return conversationItemView;
    }

    @OnClick(R.id.reply_button)
    public void reply() {
        if (mTweet != null) {
            ComposeActivity.start(getActivity(), mTweet);
        }
    }

    /**
     * Only sends the request; the star changes when EventTweetFavorited reports success.
     */
    @OnClick(R.id.favorite_button)
    public void toggleFavorite() {
        if (mTweet != null) {
            TwitterService.updateFavorite(getActivity(), mTweet.getId(), !mTweet.isFavorited());
        }
    }

    /**
     * Uses mTweetId rather than mTweet, so it works before the tweet has loaded. Returning true
     * consumes the long press.
     */
    @OnLongClick(R.id.retweet_button)
    public boolean crossRetweet() {
        RetweetDialog.show(getFragmentManager(), mTweetId);
        return true;
    }

    /**
     * The popup is built on first use if setup ran while mTweet was still null.
     */
    @OnClick(R.id.retweet_button)
    public void retweet() {
        if (mTweet != null) {
            if (mRetweetPopupMenu == null) {
                setupRetweetMenu();
            }

            mRetweetPopupMenu.show();
        }
    }

    /**
     * Builds the popup lazily in the same way as retweet. The clicked view is not used, since the
     * popup keeps its own anchor.
     */
    @OnClick(R.id.tweet_actions_others)
    public void showActionsMenu(View v) {
        if (mTweet != null) {
            if (mActionsPopupMenu == null) {
                setupActionsMenu();
            }

            mActionsPopupMenu.show();
        }
    }

    /**
     * Long-pressing an entity in the main text or in any conversation row opens EntityActionDialog
     * for that entity.
     */
    private ClickableTextView.OnEntityLongClickListener mOnLongClickListener
            = new ClickableTextView.OnEntityLongClickListener() {
        @Override
        public void onEntityLongClick(TweetEntity entity, View view) {
            EntityActionDialog.show(getActivity(), entity);
        }
    };
}

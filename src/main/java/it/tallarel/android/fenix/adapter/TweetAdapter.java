/*
 * Fills list rows with tweets, applying the user's layout and media-preview preferences and wiring
 * each row's buttons to shared listeners. The constructor reads preferences once to choose a row
 * layout, a date format and font tweaks. newView inflates that layout and attaches listeners.
 * bindView then resets every part of the row that varies and fills it from one tweet. It also
 * stores the tweet, user or media entity as view tags so the shared listeners can tell which row
 * was touched. The retweet and overflow popups share mActionableTweet, which is set when a popup
 * opens and cleared when it is dismissed or an item is chosen.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.listener.TweetActionListener;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.ui.TweetActions;
import it.tallarel.android.fenix.ui.TweetViewHelper;
import it.tallarel.android.fenix.ui.TweetViewHolder;
import it.tallarel.android.fenix.ui.activity.TweetActivity;
import it.tallarel.android.fenix.ui.dialog.RetweetDialog;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.QuotedTweets;
import it.tallarel.android.fenix.util.RelativeDateFormatter;
import it.tallarel.android.fenix.util.ShortRelativeDateFormatter;
import it.tallarel.android.fenix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TweetAdapter extends StyleableListAdapter<Tweet> {

    private static final String TAG = Lumber.makeLogTag(TweetAdapter.class);

    private TweetEventListener mTweetEventListener;
    private TweetActionListener mTweetActionListener;
    private TweetViewHelper mTweetHelper;
    private ImageLoader mImageLoader;
    private int mLayoutResource;
    private int mStarDrawableResource;
    /**
     * Built once from the primary color at construction with SRC_IN, so the tinted star keeps its
     * shape but takes that color; a later color change is not picked up by this adapter.
     */
    private final ColorFilter mFavoriteColorFilter;
    /**
     * Starts true and is turned off only when the preview preference is "0".
     */
    private boolean mShowMediaPreview;
    private DisplayImageOptions mMediaPreviewOptions;
    private DisplayImageOptions mAvatarOptions;
    /**
     * Tweet whose popup menu is open; written by the retweet and overflow click listeners and read
     * by the menu-item listeners, null when no popup is showing.
     */
    private Tweet mActionableTweet;
    private ImageLoadingListener mMediaPreviewListener;
    /**
     * Set only for the compact layout when the date formatter is not relative; newView then hides
     * the screen-name view in every row.
     */
    private boolean mHideUserScreenName = false;

    public TweetAdapter(FragmentActivity context, List<Tweet> statuses,
            TweetEventListener tweetEventListener, TweetActionListener tweetActionListener) {
        super(context, R.layout.list_item_tweet, statuses);
        mTweetEventListener = tweetEventListener;
        mTweetActionListener = tweetActionListener;
        mTweetHelper = new TweetViewHelper(context, mTweetEventListener);
        mImageLoader = ImageLoader.getInstance();
        // Resolved from a theme attribute so the star matches the current theme; bindView resets
        // the button to it on every bind.
        mStarDrawableResource = Util.getThemeResourceId(context, R.attr.ic_action_star);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mFavoriteColorFilter = new PorterDuffColorFilter(Prefs.get(context).getCurrentPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // Preferences
        String layoutType = mPrefs.getString(context.getString(R.string.pref_key_layout), context.getString(R.string.pref_default_layout));
        String mediaPreviewType = mPrefs.getString(context.getString(R.string.pref_key_media_preview), context.getString(R.string.pref_default_media_preview));

        // Any preview value other than "0" keeps previews on; "1" only switches to the smaller
        // layouts below.
        mShowMediaPreview = true;

        // Layout
        if ("regular".equalsIgnoreCase(layoutType)) {
            mLayoutResource = R.layout.list_item_tweet;
        } else {
            mLayoutResource = R.layout.list_item_tweet_compact;
            // In compact mode a relative date format is swapped for its short form. Otherwise the
            // time font is shrunk and the screen name is hidden instead.
            if (mDateFormatter instanceof RelativeDateFormatter) {
                mDateFormatter = new ShortRelativeDateFormatter(context);
            } else {
                mTimeFontSize = (int) getContext().getResources().getDimension(R.dimen.small_time_font_size);
                mHideUserScreenName = true;
            }
        }

        // Media Preview
        if ("0".equals(mediaPreviewType)) {
            mShowMediaPreview = false;
        } else if ("1".equals(mediaPreviewType)) {
            if ("regular".equalsIgnoreCase(layoutType)) {
                mLayoutResource = R.layout.list_item_tweet_small;
            } else {
                mLayoutResource = R.layout.list_item_tweet_small_compact;
            }
        }

        mMediaPreviewOptions = ImageUtil.getMediaOptions(context);
        mAvatarOptions = ImageUtil.getAvatarOptions();

        // bindView sets the preview to CENTER before loading, so a placeholder stays centered.
        // Only a loaded bitmap is switched to CENTER_CROP; failed or cancelled loads leave the
        // scale type alone.
        mMediaPreviewListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
    }

    /**
     * Applies the pixel sizes held by the base adapter. The avatar is forced square. The cast
     * requires the avatar's parent to be a RelativeLayout in every row layout that can be chosen.
     */
    private void adjustSizes(TweetViewHolder holder) {
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
        holder.twitterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScreenNameFontSize);
        holder.avatar.getLayoutParams().width = holder.avatar.getLayoutParams().height = mAvatarSize;
        ((RelativeLayout.LayoutParams) holder.avatar.getLayoutParams()).rightMargin = mAvatarMargin;
    }

    @Override
    public long getItemId(int i) {
        // Uses the tweet's own id, so the id stays with the tweet when the list is reordered.
        return getItem(i).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(mLayoutResource, container, false);
        // init makes the holder that bindView later reads back with view.getTag().
        TweetViewHolder tw = TweetViewHolder.init(view);

        adjustSizes(tw);

        tw.retweet.setClickable(true);
        tw.avatar.setOnClickListener(mOnAvatarClickListener);
        tw.text.setClickable(true);
        tw.text.setTypeface(mTextTypeface);
        tw.text.setOnEntityLongClickListener(mOnEntityLongClickListener);
        tw.favoriteButton.setOnClickListener(mOnFavoriteClickListener);
        tw.replyButton.setOnClickListener(mOnReplyClickListener);
        tw.retweetButton.setOnClickListener(mOnRetweetClickListener);
        tw.retweetButton.setOnLongClickListener(mOnRetweetLongClickListener);
        tw.otherActionsButton.setOnClickListener(mOnOtherActionsListener);
        tw.mediaPreview.setOnClickListener(mOnMediaClickListener);
        tw.quotedTweetView.setOnClickListener(mQuotedTweetClickListener);
        tw.quotedTweetView.setTweetEventListener(mTweetEventListener);
        // Only some row layouts contain this multi-media layout, so its absence is normal.
        if (tw.mediaPreviewLayout != null) {
            tw.mediaPreviewLayout.setTweetEventListener(mTweetEventListener);
        }

        if (mHideUserScreenName) {
            tw.twitterName.setVisibility(View.GONE);
        }

        // The favorite indicator's tint never varies per tweet, so it is set once here rather than
        // on every bind.
        tw.favoriteImageView.setColorFilter(mFavoriteColorFilter);
        return view;
    }

    @Override
    public void bindView(Tweet tweet, int position, View view) {

        // Row views are recycled, so every element whose visibility or content depends on the
        // tweet is reset below before it is set again.
        TweetViewHolder tw = (TweetViewHolder) view.getTag();

        tw.actionsContainer.setVisibility(View.GONE);

        tw.name.setText(tweet.getUser().getName());
        tw.twitterName.setText("@" + tweet.getUser().getScreenName());
        tw.time.setText(mDateFormatter.format(tweet.getTime()));
        tw.text.setText(tweet.getClickableText(mTweetHelper));
        tw.favoriteButton.setImageResource(mStarDrawableResource);

        // A favorited tweet shows the indicator and tints the star button. Otherwise the filter is
        // cleared so a recycled row does not keep an old tint.
        if (tweet.isFavorited()) {
            tw.favoriteImageView.setVisibility(View.VISIBLE);
            tw.favoriteButton.setColorFilter(mFavoriteColorFilter);
        } else {
            tw.favoriteImageView.setVisibility(View.GONE);
            tw.favoriteButton.clearColorFilter();
        }

        // A positive reply status id marks a reply; zero or negative hides the conversation icon.
        tw.conversationImageView.setVisibility(tweet.getReplyStatusId() > 0 ? View.VISIBLE : View.GONE);
        tw.mediaPreviewContainer.setVisibility(View.GONE);

        if (tw.mediaPreviewCounter != null) {
            tw.mediaPreviewCounter.setVisibility(View.GONE);
        }
        if (tw.mediaPreviewLayout != null) {
            tw.mediaPreviewLayout.setVisibility(View.GONE);
        }

        // showVideo and smallLayout decide whether the single preview is used. If the row has a
        // multi-media layout that handled the tweet, the single preview is skipped. If that layout
        // exists but did not handle the tweet, only video-like media fall back to it. Without that
        // layout, the single preview always handles the media.
        if (mShowMediaPreview) {
            boolean showVideo = true;
            boolean smallLayout = true;
            // The preview layout handles the media itself; fall back to the single preview only if it didn't
            if (tw.mediaPreviewLayout != null) {
                if (tw.mediaPreviewLayout.update(tweet)) {
                    showVideo = false;
                } else {
                    showVideo = true;
                }
                smallLayout = false;
            }

            // The first media entity drives the preview. With no media entities the preview
            // container stays hidden.
            if (!tweet.getMediaEntities().isEmpty() && (showVideo || smallLayout)) {

                int imagesCount = 0;

                // Images are counted only when there is no multi-media layout. For example, three
                // IMAGE entities give imagesCount 3, and the counter shows "3" below.
                if (smallLayout) {
                    for (MediaEntity entity : tweet.getMediaEntities()) {
                        if (entity.getType() == MediaEntity.Type.IMAGE) {
                            imagesCount++;
                        }
                    }
                }
                MediaEntity e = tweet.getMediaEntities().get(0);
                MediaEntity.Type type = e.getType();

                boolean showVideoOverlay = false;
                // YouTube, Vine and Twitter GIF entities get the play overlay. Vine and GIF are
                // matched by subtype, whatever their type.
                if (type == MediaEntity.Type.YOUTUBE_VIDEO || MediaEntity.SubType.VINE == e.getSubType()
                        || MediaEntity.SubType.TWITTER_GIF == e.getSubType()) {
                    showVideoOverlay = true;
                }

                boolean showPreview = false;
                if (smallLayout || (showVideo && showVideoOverlay)) {
                    showPreview = true;
                }

                if (showPreview) {
                    // Even when a preview is wanted, only YouTube and image types are drawn; other
                    // types leave the container hidden.
                    if (type == MediaEntity.Type.YOUTUBE_VIDEO || type == MediaEntity.Type.IMAGE) {
                        tw.mediaPreviewContainer.setVisibility(View.VISIBLE);
                        tw.mediaPreview.setScaleType(ImageView.ScaleType.CENTER);
                        mImageLoader.displayImage(e.getUrl(), tw.mediaPreview,
                                mMediaPreviewOptions, mMediaPreviewListener);

                        if (showVideoOverlay) {
                            tw.mediaPreviewVideoOverlay.setVisibility(View.VISIBLE);

                        } else {
                            tw.mediaPreviewVideoOverlay.setVisibility(View.GONE);
                            if (imagesCount > 1 && tw.mediaPreviewCounter != null) {
                                tw.mediaPreviewCounter.setText(String.valueOf(imagesCount));
                                tw.mediaPreviewCounter.setVisibility(View.VISIBLE);
                            }
                        }

                        // Keyed tags carry both the entity and the tweet to mOnMediaClickListener,
                        // which needs the tweet to gather all of its images.
                        tw.mediaPreview.setTag(R.id.tag_media_entity, e);
                        tw.mediaPreview.setTag(R.id.tag_tweet, tweet);
                    }
                }
            }
        }

        // The retweet line shows for a retweet or for a tweet this account retweeted; clickable
        // text comes from the helper and uses the current date formatter.
        if (tweet.isRetweet() || tweet.isRetweetedByMe()) {
            tw.retweet.setVisibility(View.VISIBLE);
            tw.retweet.setText(tweet.getClickableRetweetText(mTweetHelper, mDateFormatter));
        } else {
            tw.retweet.setVisibility(View.GONE);
        }

        mImageLoader.displayImage(tweet.getUser().getProfileImageUrl(), tw.avatar, mAvatarOptions);

        // The tags let the shared avatar, favorite, reply, retweet and overflow listeners find the
        // user or tweet of the tapped row.
        tw.avatar.setTag(tweet.getUser());
        tw.favoriteButton.setTag(tweet);
        tw.replyButton.setTag(tweet);
        tw.retweetButton.setTag(tweet);
        tw.otherActionsButton.setTag(tweet);

        tw.quotedTweetView.setVisibility(View.GONE);
        // -1 marks "no quoted tweet", so a recycled row does not keep the previous one.
        tw.quotedTweetView.setTweetId(-1L);

        if (tweet.getTweetEntities() != null) {
            for (TweetEntity e : tweet.getTweetEntities()) {
                // Only URL entities that look like a Twitter status link are treated as quotes. If
                // several match, each one overwrites the view, so the last match is shown.
                if (e.getType() == TweetEntity.Type.URL && e.getResourceUri().matches("^http.*twitter.com.*/status/[0-9]*(\\?.*)*$")) {
                    try {
                        // Takes the id from the last path segment. For example,
                        // ".../someone/status/123?s=20" gives 123. A link ending in "/status/"
                        // still matches the pattern but yields "status", which fails to parse and
                        // is only logged.
                        long tweetId = Long.parseLong(Uri.parse(e.getResourceUri()).getLastPathSegment());
                        tw.quotedTweetView.clear();
                        tw.quotedTweetView.setTweetId(tweetId);
                        tw.quotedTweetView.setVisibility(View.VISIBLE);
                        tw.quotedTweetView.showMediaPreview(mShowMediaPreview);
                        tw.quotedTweetView.setTypeface(mTextTypeface);
                        // Loads the quoted tweet into the view, with the handler given to deliver
                        // the result.
                        QuotedTweets.displayTweet(tweetId, tw.quotedTweetView, mQuotedTweetHandler);
                    } catch (NumberFormatException exception) {
                        Crashlytics.log("Cannot retrieve quoted tweet " + e.getResourceUri());
                    }
                }
            }
        }
    }

    /**
     * Opens the quoted tweet from the cache when it is already loaded; otherwise it opens by id
     * and lets the activity fetch it.
     */
    private View.OnClickListener mQuotedTweetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long tweetId = ((QuotedTweetView) view).getTweetId();
            Tweet quotedTweet = QuotedTweets.getCachedTweet(tweetId);
            if (quotedTweet != null) {
                TweetActivity.start((Activity) getContext(), quotedTweet);
            } else {
                TweetActivity.start((Activity) getContext(), tweetId);
            }
        }
    };

    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTweetEventListener != null) {
                SimpleUser user = (SimpleUser) v.getTag();
                mTweetEventListener.loadUser(user);
            }
        }
    };

    private View.OnClickListener mOnMediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTweetEventListener != null) {
                Tweet tweet = (Tweet) v.getTag(R.id.tag_tweet);
                // With more than one media entity, the gallery gets only the non-Vine images and
                // opens at index 0. With one entity, the tagged entity is loaded directly along
                // with the tapped view.
                if (tweet.getMediaEntities().size() > 1) {
                    ArrayList<MediaEntityWrapper> images = Lists.emptyList();
                    for (MediaEntity e : tweet.getMediaEntities()) {
                        if (e.getType() == MediaEntity.Type.IMAGE
                                && MediaEntity.SubType.VINE != e.getSubType()) {
                            images.add(new MediaEntityWrapper(e, tweet));
                        }
                    }
                    mTweetEventListener.showImages(0, images);

                } else {
                    MediaEntity entity = (MediaEntity) v.getTag(R.id.tag_media_entity);
                    mTweetEventListener.loadMediaEntity(entity, tweet, v);
                }
            }
        }
    };

    private View.OnClickListener mOnReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTweetActionListener != null) {
                mTweetActionListener.onReply((Tweet) v.getTag());
            }
        }
    };

    private View.OnClickListener mOnRetweetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Remembered so mRetweetPopupListener knows which tweet the chosen item applies to.
            mActionableTweet = (Tweet) v.getTag();

            PopupMenu popup = new PopupMenu(getContext(), v);
            TweetActions.buildRetweetMenu(popup.getMenu());
            popup.setOnMenuItemClickListener(mRetweetPopupListener);
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    mActionableTweet = null;
                }
            });
            popup.show();
        }
    };

    private View.OnLongClickListener mOnRetweetLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            Tweet tweet = (Tweet) v.getTag();
            RetweetDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), tweet.getId());
            // Consumed, so the finger's release does not also click the button.
            return true;
        }
    };

    private View.OnClickListener mOnFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTweetActionListener != null) {
                mTweetActionListener.onFavorite((Tweet) v.getTag());
            }
        }
    };

    private ClickableTextView.OnEntityLongClickListener mOnEntityLongClickListener = new ClickableTextView.OnEntityLongClickListener() {
        @Override
        public void onEntityLongClick(TweetEntity entity, View view) {
            if (mTweetActionListener != null) {
                mTweetActionListener.onLongClick(entity);
            }
        }
    };

    private View.OnClickListener mOnOtherActionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActionableTweet = (Tweet) v.getTag();

            PopupMenu popup = new PopupMenu(getContext(), v);
            // The menu depends on the tweet and the current account, so it is rebuilt on each tap.
            TweetActions.buildActions(getContext(), mCurrentAccountId, mActionableTweet, popup.getMenu());
            popup.setOnMenuItemClickListener(mOtherActionsPopupListener);
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    mActionableTweet = null;
                }
            });
            popup.show();
        }
    };

    private PopupMenu.OnMenuItemClickListener mOtherActionsPopupListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Applies the chosen action to the tweet remembered when the popup opened, then drops
            // the reference; returning true marks the click handled.
            TweetActions.onActionSelected(((Activity) getContext()), item.getItemId(), mActionableTweet);
            mActionableTweet = null;
            return true;
        }
    };

    private PopupMenu.OnMenuItemClickListener mRetweetPopupListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Same pattern as the overflow menu, using the retweet actions instead.
            TweetActions.onRetweetActionSelected((Activity) getContext(), item.getItemId(), mActionableTweet);
            mActionableTweet = null;
            return true;
        }
    };

    /**
     * Created with the adapter, so it is bound to the looper of the thread that builds it.
     */
    private Handler mQuotedTweetHandler = new Handler();
    /**
     * Read once from the data store when the adapter is built; the overflow menu uses this value
     * even if the current account changes later.
     */
    private long mCurrentAccountId = DataStore.get().getCurrentAccount().getId();
}

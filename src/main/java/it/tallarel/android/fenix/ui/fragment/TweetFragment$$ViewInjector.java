/*
 * Binds TweetFragment's annotated view fields and click handlers to views in an inflated layout,
 * and clears those fields again. inject looks up each required id through the ButterKnife finder,
 * casts the view to the field's type and stores it on the target. It also attaches listeners that
 * forward clicks on the favorite, reply, retweet and overflow buttons to the target's methods.
 * reset nulls every field that inject assigned, so the two pair over the life of one view tree.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.tallarel.android.fenix.R;

/**
 * Exposes only static methods; it keeps no state of its own, and everything it sets lives on the
 * target fragment.
 */
public class TweetFragment$$ViewInjector {
  /**
   * The source is the root view given to ButterKnife.inject. Each lookup passes a description
   * naming the field or method, and that description appears in the error raised when the id is
   * absent from the layout. A layout missing any of these ids therefore fails here rather than
   * leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.fragment.TweetFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_container, "field 'mScrollContainer'");
    // The cast throws ClassCastException if the layout holds a different widget at this id. Fields
    // typed as plain View (mScrollContent, mAvatarContainer, mConversationLoading) accept any view
    // without a cast.
    target.mScrollContainer = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.scroll_content, "field 'mScrollContent'");
    target.mScrollContent = view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mNameView'");
    target.mNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_tweetname, "field 'mScreenNameView'");
    target.mScreenNameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_time, "field 'mTimeView'");
    target.mTimeView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_text, "field 'mTextView'");
    target.mTextView = (it.tallarel.android.fenix.ui.widget.ClickableTextView) view;
    view = finder.findRequiredView(source, R.id.retweeted_by, "field 'mRetweetView'");
    target.mRetweetView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_avatar_container, "field 'mAvatarContainer'");
    target.mAvatarContainer = view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mAvatarView'");
    target.mAvatarView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tweet_images_container, "field 'mImagesContainer'");
    target.mImagesContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tweet_video_container, "field 'mVideoContainer'");
    target.mVideoContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.retweet_count, "field 'mRetweetCount'");
    target.mRetweetCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.favorite_count, "field 'mFavoriteCount'");
    target.mFavoriteCount = (android.widget.TextView) view;
    // The favorite button is both a field and a click target, so the same view is first assigned
    // and then given a listener.
    view = finder.findRequiredView(source, R.id.favorite_button, "field 'mFavoriteButton' and method 'toggleFavorite'");
    target.mFavoriteButton = (android.widget.ImageButton) view;
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread runs the
    // reset posted by the previous one, so a quick double tap calls toggleFavorite only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleFavorite();
        }
      });
    view = finder.findRequiredView(source, R.id.conversation_container, "field 'mConversationContainer'");
    target.mConversationContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.in_reply_to_container, "field 'mInReplyToContainer'");
    target.mInReplyToContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.in_reply_to_label, "field 'mInReplyLabel'");
    target.mInReplyLabel = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.conversation_loading, "field 'mConversationLoading'");
    target.mConversationLoading = view;
    view = finder.findRequiredView(source, R.id.tweet_source, "field 'mSourceView'");
    target.mSourceView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_location, "field 'mLocationView'");
    target.mLocationView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.quoted_tweet, "field 'mQuotedTweetView'");
    target.mQuotedTweetView = (it.tallarel.android.fenix.ui.widget.QuotedTweetView) view;
    // The reply, retweet and overflow buttons are only click targets, so no field keeps them and
    // reset does not touch them.
    view = finder.findRequiredView(source, R.id.reply_button, "method 'reply'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reply();
        }
      });
    view = finder.findRequiredView(source, R.id.retweet_button, "method 'retweet' and method 'crossRetweet'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retweet();
        }
      });
    // The retweet button takes both a click and a long click. Returning crossRetweet's result,
    // which is true, marks the long press as consumed, so no click follows it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.crossRetweet();
        }
      });
    view = finder.findRequiredView(source, R.id.tweet_actions_others, "method 'showActionsMenu'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed through, since the target's method takes it as a parameter.
          target.showActionsMenu(p0);
        }
      });
  }

  /**
   * Nulls each of the 21 fields inject assigned, dropping the fragment's references to the old
   * view tree. The listeners that inject set stay on those views.
   */
  public static void reset(it.tallarel.android.fenix.ui.fragment.TweetFragment target) {
    target.mScrollContainer = null;
    target.mScrollContent = null;
    target.mNameView = null;
    target.mScreenNameView = null;
    target.mTimeView = null;
    target.mTextView = null;
    target.mRetweetView = null;
    target.mAvatarContainer = null;
    target.mAvatarView = null;
    target.mImagesContainer = null;
    target.mVideoContainer = null;
    target.mRetweetCount = null;
    target.mFavoriteCount = null;
    target.mFavoriteButton = null;
    target.mConversationContainer = null;
    target.mInReplyToContainer = null;
    target.mInReplyLabel = null;
    target.mConversationLoading = null;
    target.mSourceView = null;
    target.mLocationView = null;
    target.mQuotedTweetView = null;
  }
}

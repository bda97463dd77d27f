/*
 * Binds ComposeActivity's view fields and click handlers to a layout that has already been
 * inflated. inject looks up each view by resource id through the Finder, casts it to the field's
 * declared type and stores it on target. For buttons tied to a method, it attaches a
 * DebouncingOnClickListener that calls that activity method. A missing id or a view of another
 * type fails at this point, before the activity uses the field. reset later nulls the stored
 * fields and leaves the listeners on the views.
 */
package it.tallarel.android.fenix.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.ui.widget.PositionableEditText;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;
import it.sephiroth.android.library.widget.HListView;

public class ComposeActivity$$ViewInjector {
  /**
   * target is final so each anonymous listener can capture it. The third argument to
   * findRequiredView names the field or method, so the error raised for a missing id says which
   * binding needed it. The order of lookups does not matter, because each view is fetched and
   * assigned on its own.
   */
  public static void inject(ButterKnife.Finder finder, final ComposeActivity target, Object source) {
    View view;
    // The cast on the next line throws ClassCastException if the layout declares a different view
    // type for this id.
    view = finder.findRequiredView(source, R.id.compose_current_user_avatar_container, "field 'mCurrentUserAvatarContainer'");
    target.mCurrentUserAvatarContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tweet_text_container, "field 'mTweetTextContainer'");
    target.mTweetTextContainer = view;
    view = finder.findRequiredView(source, R.id.tweet_text, "field 'mTweetText'");
    target.mTweetText = (PositionableEditText) view;
    view = finder.findRequiredView(source, R.id.tweet_length, "field 'mLengthView'");
    target.mLengthView = (TextView) view;
    view = finder.findRequiredView(source, R.id.twitlonger, "field 'mTwitlongerView'");
    target.mTwitlongerView = view;
    view = finder.findRequiredView(source, R.id.attach_location, "field 'mAttachLocationButton' and method 'attachLocation'");
    target.mAttachLocationButton = (ImageButton) view;
    // The debouncing listener drops taps that arrive while an earlier tap is still being
    // dispatched, so a quick double tap runs attachLocation once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.attachLocation();
        }
      });
    view = finder.findRequiredView(source, R.id.tweet_in_reply_to_user, "field 'mInReplyToUserView'");
    target.mInReplyToUserView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tweet_in_reply_to_text, "field 'mInReplyToTextView'");
    target.mInReplyToTextView = (ClickableTextView) view;
    view = finder.findRequiredView(source, R.id.users_suggestions_container, "field 'mUserSuggestionsList'");
    target.mUserSuggestionsList = (HListView) view;
    view = finder.findRequiredView(source, R.id.hashtag_suggestions_container, "field 'mHashtagSuggestionsList'");
    target.mHashtagSuggestionsList = (HListView) view;
    view = finder.findRequiredView(source, R.id.send_button, "field 'mSendButton' and method 'send'");
    target.mSendButton = (ImageButton) view;
    // send finishes the activity. Debouncing keeps a double tap from handing the same tweet to the
    // posting service twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.send();
        }
      });
    view = finder.findRequiredView(source, R.id.show_drafts, "field 'mDraftsButton' and method 'showDrafts'");
    target.mDraftsButton = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showDrafts();
        }
      });
    view = finder.findRequiredView(source, R.id.quoted_tweet, "field 'mQuotedTweetView'");
    target.mQuotedTweetView = (QuotedTweetView) view;
    view = finder.findRequiredView(source, R.id.attachments_list, "field 'attachmentsListView'");
    target.attachmentsListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.search_gif_container, "field 'searchGifContainer'");
    target.searchGifContainer = (ViewAnimator) view;
    view = finder.findRequiredView(source, R.id.attach_image, "field 'attachImageButton' and method 'attachImage'");
    target.attachImageButton = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view is passed through, cast to ImageButton, because attachImage anchors
          // its popup menu to it.
          target.attachImage(
            (android.widget.ImageButton) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.search_gif, "field 'searchGifButton' and method 'searchGif'");
    target.searchGifButton = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.searchGif();
        }
      });
    // This button, like the user-insert and cancel buttons below, binds only a click handler and
    // no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.insert_hash_button, "method 'insertHash'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.insertHash();
        }
      });
    view = finder.findRequiredView(source, R.id.insert_user_button, "method 'insertUser'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.insertUser();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      });
  }
  /**
   * Nulls the 17 fields that inject assigned, so the activity no longer holds these views. Click
   * listeners stay attached to the views, and the three method-only buttons have no fields to
   * clear.
   */
  public static void reset(ComposeActivity target) {
    target.mCurrentUserAvatarContainer = null;
    target.mTweetTextContainer = null;
    target.mTweetText = null;
    target.mLengthView = null;
    target.mTwitlongerView = null;
    target.mAttachLocationButton = null;
    target.mInReplyToUserView = null;
    target.mInReplyToTextView = null;
    target.mUserSuggestionsList = null;
    target.mHashtagSuggestionsList = null;
    target.mSendButton = null;
    target.mDraftsButton = null;
    target.mQuotedTweetView = null;
    target.attachmentsListView = null;
    target.searchGifContainer = null;
    target.attachImageButton = null;
    target.searchGifButton = null;
  }
}

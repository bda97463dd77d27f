/*
 * Finds and keeps the views a tweet row binds: author, time, text, retweet line, avatar, media
 * preview parts, action buttons and quoted tweet. init runs the lookups once and stores the holder
 * as the view's tag, so an adapter that recycles the row can get it back with getTag. A field is
 * null when the inflated layout lacks that id, since findViewById returns null then.
 */
package it.tallarel.android.fenix.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.ui.widget.MediaPreviewLayout;
import it.tallarel.android.fenix.ui.widget.QuotedTweetView;

public class TweetViewHolder {

    public static TweetViewHolder init(View view) {
        return new TweetViewHolder(view);
    }

    private TweetViewHolder(View view) {
        view.setTag(this);
        name = (TextView) view.findViewById(R.id.user_name);
        twitterName = (TextView) view.findViewById(R.id.user_tweetname);
        time = (TextView) view.findViewById(R.id.tweet_time);
        text = (ClickableTextView) view.findViewById(R.id.tweet_text);
        retweet = (TextView) view.findViewById(R.id.retweeted_by);
        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        mediaPreview = (ImageView) view.findViewById(R.id.media_preview);
        // The container and the overlay are kept as plain View, so callers can toggle their
        // visibility without a cast.
        mediaPreviewContainer = view.findViewById(R.id.media_preview_container);
        mediaPreviewVideoOverlay = view.findViewById(R.id.media_preview_video_overlay);
        // retweetCountContainer looks up the same retweet_button id as retweetButton below, so
        // both fields hold the same view; favoriteCountContainer and favoriteButton do the same
        // with favorite_button.
        retweetCountContainer = view.findViewById(R.id.retweet_button);
        favoriteCountContainer = view.findViewById(R.id.favorite_button);
        // favoriteImageView comes from tweet_favorite, an id apart from favoriteButton's.
        favoriteImageView = (ImageView) view.findViewById(R.id.tweet_favorite);
        conversationImageView = view.findViewById(R.id.tweet_conversation);
        favoriteButton = (ImageButton) view.findViewById(R.id.favorite_button);
        retweetButton = (ImageButton) view.findViewById(R.id.retweet_button);
        replyButton = (ImageButton) view.findViewById(R.id.reply_button);
        otherActionsButton = (ImageButton) view.findViewById(R.id.tweet_actions_others);
        actionsContainer = (ViewGroup) view.findViewById(R.id.tweet_actions_container);
        // The media preview is found both as the single mediaPreview image and as
        // mediaPreviewLayout with a counter text, each under its own id.
        mediaPreviewLayout = (MediaPreviewLayout) view.findViewById(R.id.media_preview_layout);
        mediaPreviewCounter = (TextView) view.findViewById(R.id.media_preview_counter);
        quotedTweetView = (QuotedTweetView) view.findViewById(R.id.quoted_tweet);
    }

    public final TextView name;
    public final TextView twitterName;
    public final TextView time;
    public final ClickableTextView text;
    public final TextView retweet;
    public final ImageView avatar;
    public final ImageView mediaPreview;
    public final View mediaPreviewContainer;
    public final View mediaPreviewVideoOverlay;
    public final View retweetCountContainer;
    public final View favoriteCountContainer;
    public final ImageView favoriteImageView;
    public final View conversationImageView;
    public final ImageButton favoriteButton;
    public final ImageButton retweetButton;
    public final ImageButton replyButton;
    public final ImageButton otherActionsButton;
    public final ViewGroup actionsContainer;
    public final MediaPreviewLayout mediaPreviewLayout;
    public final TextView mediaPreviewCounter;
    public final QuotedTweetView quotedTweetView;

}

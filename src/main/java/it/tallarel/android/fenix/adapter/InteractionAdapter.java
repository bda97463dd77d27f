/*
 * Lists interactions, each row showing a type-specific message and badge, the source user's name,
 * @screen name, avatar and time, plus the tweet text and, for quotes, the quoted text. The
 * constructor resolves the four message strings and theme badge icons into arrays indexed by
 * interaction type, and bindView looks both up with item.getType(). newView builds a private
 * holder that stores itself as the row's tag and applies the base class's sizes and typefaces
 * once. bindView refills the row on every reuse and tags the avatar with the source user for the
 * shared click handler.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public class InteractionAdapter extends StyleableListAdapter<Interaction> {

    private ImageLoader mImageLoader;
    private DisplayImageOptions mAvatarOptions;
    private String[] mInteractionText;
    private int[] mInteractionBadge;
    private TweetEventListener mTweetEventListener;

    public InteractionAdapter(Activity context, List<Interaction> items,
            TweetEventListener tweetEventListener) {
        super(context, R.layout.list_item_interaction, items);
        mTweetEventListener = tweetEventListener;
        // indexed by interaction type: 0 like, 1 retweet, 2 follow, 3 quote
        mInteractionText = new String[4];
        mInteractionText[Interaction.TYPE_FAVORITE]
                = context.getString(R.string.user_liked_your_tweet);
        mInteractionText[Interaction.TYPE_FOLLOW] = context.getString(R.string.is_following_you);
        mInteractionText[Interaction.TYPE_RETWEET] = context.getString(R.string.user_retweeted_you);
        mInteractionText[Interaction.TYPE_QUOTE] = context.getString(R.string.user_quoted_your_tweet);
        mInteractionBadge = new int[4];
        // Badge icons are theme attribute lookups resolved once here, so they follow the theme of
        // the Activity passed in.
        mInteractionBadge[Interaction.TYPE_FAVORITE] = Util
                .getThemeResourceId(context, R.attr.ic_action_star);
        mInteractionBadge[Interaction.TYPE_FOLLOW] = Util
                .getThemeResourceId(context, R.attr.ic_action_arrow_right);
        mInteractionBadge[Interaction.TYPE_RETWEET] = Util
                .getThemeResourceId(context, R.attr.ic_action_playback_repeat);
        mInteractionBadge[Interaction.TYPE_QUOTE] = Util
                .getThemeResourceId(context, R.attr.ic_action_quote);
        mImageLoader = ImageLoader.getInstance();
        mAvatarOptions = ImageUtil.getAvatarOptions();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_item_interaction, container, false);
        InteractionViewHolder viewHolder = InteractionViewHolder.init(view);
        adjustView(viewHolder);
        viewHolder.avatar.setOnClickListener(mOnAvatarClickListener);
        return view;
    }

    private void adjustView(InteractionViewHolder holder) {
        holder.tweetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.interactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
        holder.twitterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScreenNameFontSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeFontSize);
        holder.tweetText.setTypeface(mTextTypeface);
        // The interaction line uses the bold face and the tweet text uses the regular face; both
        // come from the font-type preference in the base class.
        holder.interactionText.setTypeface(mTextBoldTypeface);
        // adjust avatar size and margin
        holder.avatar.getLayoutParams().width = holder.avatar.getLayoutParams().height
                = mAvatarSize;
        ((RelativeLayout.LayoutParams) holder.avatar.getLayoutParams()).rightMargin
                = mAvatarMargin;
    }

    @Override
    public void bindView(Interaction item, int position, View view) {
        InteractionViewHolder viewHolder = (InteractionViewHolder) view.getTag();
        // The type picks the text and the badge from the same index, so TYPE_QUOTE selects both
        // the quoted-tweet string and the quote icon.
        viewHolder.interactionText.setText(mInteractionText[item.getType()]);
        viewHolder.interactionImage.setImageResource(mInteractionBadge[item.getType()]);
        viewHolder.name.setText(item.getSourceUser().getName());
        viewHolder.twitterName.setText("@" + item.getSourceUser().getScreenName());
        viewHolder.time.setText(mDateFormatter.format(item.getTime()));
        // Follows carry no tweet, so the tweet text is hidden; every other type shows it.
        // Visibility is set on both branches because rows are recycled.
        if (item.getType() == Interaction.TYPE_FOLLOW) {
            viewHolder.tweetText.setVisibility(View.GONE);
        } else {
            viewHolder.tweetText.setText(item.getTweetText());
            viewHolder.tweetText.setVisibility(View.VISIBLE);
        }

        // Only quotes show the quoted text. A row last used for a retweet is made visible again
        // here when it is reused for a quote.
        if (item.getType() == Interaction.TYPE_QUOTE) {
            viewHolder.quotedTweet.setVisibility(View.VISIBLE);
            viewHolder.quotedTweet.setText(item.getQuotedTweetText());
        } else {
            viewHolder.quotedTweet.setVisibility(View.GONE);
        }

        // mOnAvatarClickListener reads this tag back and passes the source user to the listener; a
        // null listener ignores taps.
        viewHolder.avatar.setTag(item.getSourceUser());
        mImageLoader.displayImage(item.getSourceUser().getProfileImageUrl(), viewHolder.avatar,
                mAvatarOptions);
    }

    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mTweetEventListener != null) {
                SimpleUser user = (SimpleUser) v.getTag();
                mTweetEventListener.loadUser(user);
            }
        }
    };

    /**
     * Caches the row's child views so bindView avoids findViewById on each reuse.
     */
    private static class InteractionViewHolder {
        public final TextView name;
        public final TextView twitterName;
        public final TextView time;
        public final TextView tweetText;
        public final ImageView avatar;
        public final ImageView interactionImage;
        public final TextView interactionText;
        public final TextView quotedTweet;

        public static InteractionViewHolder init(View view) {
            return new InteractionViewHolder(view);
        }

        private InteractionViewHolder(View view) {
            // Storing itself as the tag first lets bindView fetch the holder with view.getTag();
            // instances are built only through init.
            view.setTag(this);
            name = (TextView) view.findViewById(R.id.user_name);
            twitterName = (TextView) view.findViewById(R.id.user_tweetname);
            time = (TextView) view.findViewById(R.id.tweet_time);
            tweetText = (TextView) view.findViewById(R.id.tweet_text);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            interactionImage = (ImageView) view.findViewById(R.id.interaction_badge);
            interactionText = (TextView) view.findViewById(R.id.interaction_text);
            quotedTweet = (TextView) view.findViewById(R.id.quoted_tweet);
        }
    }
}

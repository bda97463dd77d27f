/*
 * Shows a list of direct messages in one row layout with sender name, @screen name, readable time,
 * text, an unread-count badge and avatar. newView inflates the row and applies the base class's
 * font sizes, typeface, avatar size and margin once per row view. bindView fills the row for each
 * item and tags the avatar with the sender, so the shared click handler can pass that user to the
 * TweetEventListener.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.ui.DirectMessageGroupViewHolder;
import it.tallarel.android.fenix.util.ImageUtil;
import it.tallarel.android.fenix.util.TimeUtil;

import java.util.List;

public class GroupedDirectMessageAdapter extends StyleableListAdapter<DirectMessage> {


    private Context mContext;
    private TweetEventListener mTweetEventListener;
    private DisplayImageOptions mAvatarOptions;

    public GroupedDirectMessageAdapter(Activity context, List<DirectMessage> messages,
            TweetEventListener tweetEventListener) {
        super(context, 0, messages);
        mContext = context;
        mTweetEventListener = tweetEventListener;
        mAvatarOptions = ImageUtil.getAvatarOptions();
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_item_direct_message_group, container, false);
        DirectMessageGroupViewHolder viewHolder = DirectMessageGroupViewHolder.init(view);
        viewHolder.avatar.setOnClickListener(mOnAvatarClickListener);
        adjustView(viewHolder);
        return view;
    }

    private void adjustView(DirectMessageGroupViewHolder holder) {
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameFontSize);
        holder.twitterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScreenNameFontSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeFontSize);
        // adjust avatar size and margin
        holder.avatar.getLayoutParams().width = holder.avatar.getLayoutParams().height
                = mAvatarSize;
        ((RelativeLayout.LayoutParams) holder.avatar.getLayoutParams()).rightMargin
                = mAvatarMargin;
        holder.text.setTypeface(mTextTypeface);
    }

    @Override
    public void bindView(DirectMessage item, int position, View view) {
        DirectMessageGroupViewHolder viewHolder = (DirectMessageGroupViewHolder) view.getTag();
        // Uses TimeUtil.buildReadableTime rather than the base class's mDateFormatter, so the
        // date-format preference does not affect these rows.
        viewHolder.time.setText(TimeUtil.buildReadableTime(item.getTime()));
        viewHolder.text.setText(item.getText());
        viewHolder.name.setText(item.getUser().getName());
        viewHolder.twitterName.setText("@" + item.getUser().getScreenName());

        // A zero or negative count hides the badge. Visibility is set on both paths because a
        // recycled row may still carry an earlier item's badge.
        int count = item.getUnreadCount();
        if (count > 0) {
            viewHolder.count.setText(String.valueOf(count));
            viewHolder.count.setVisibility(View.VISIBLE);
        } else {
            viewHolder.count.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(item.getUser().getProfileImageUrl(),
                viewHolder.avatar, mAvatarOptions);
        // Set after the image request; the click handler reads it only at tap time, so this order
        // does not matter.
        viewHolder.avatar.setTag(item.getUser());
    }

    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null listener makes avatar taps do nothing.
            if (mTweetEventListener != null) {
                SimpleUser user = (SimpleUser) v.getTag();
                mTweetEventListener.loadUser(user);
            }
        }
    };
}

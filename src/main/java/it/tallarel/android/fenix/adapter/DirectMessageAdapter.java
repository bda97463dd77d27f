/*
 * Fills a chat-style list of direct messages, choosing an incoming or outgoing row layout by each
 * message's direction. newView inflates the layout, builds the holder and wires the avatar and
 * image-preview click handlers once per row view. bindView then fills time, clickable text, avatar
 * and an optional image preview each time a row is reused. The click handlers learn which user or
 * image to open from tags that bindView sets on the avatar and preview views.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.ui.DirectMessageViewHolder;
import it.tallarel.android.fenix.ui.TweetViewHelper;
import it.tallarel.android.fenix.ui.activity.ImageActivity;
import it.tallarel.android.fenix.util.ImageDownloader;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.List;

public class DirectMessageAdapter extends StyleableListAdapter<DirectMessage> {

    private Activity mContext;
    /**
     * Read once in the constructor, so a later account switch is not seen by an existing adapter.
     */
    private Account mCurrentAccount;
    /**
     * Built from the account's id, name, screen name and avatar URL so outgoing rows can hand the
     * avatar click handler a SimpleUser, just as incoming rows do.
     */
    private SimpleUser mCurrentUser;
    private TweetEventListener mTweetEventListener;
    private TweetViewHelper mTweetHelper;
    private DisplayImageOptions mAvatarOptions;
    /**
     * Built with an ImageDownloader.AuthRequest and used only for the preview image; avatars use
     * mAvatarOptions.
     */
    private DisplayImageOptions mImageOptions;
    private ImageLoadingListener mMediaPreviewListener;

    public DirectMessageAdapter(Activity context, List<DirectMessage> messages,
            TweetEventListener tweetEventListener) {
        super(context, 0, messages);
        mContext = context;
        mCurrentAccount = DataStore.get().getCurrentAccount();
        mCurrentUser = new SimpleUser(mCurrentAccount.getId(), mCurrentAccount.getName(),
                mCurrentAccount.getScreenName());
        mCurrentUser.setProfileImageUrl(mCurrentAccount.getProfileImageUrl());
        mTweetEventListener = tweetEventListener;
        mTweetHelper = new TweetViewHelper(context, mTweetEventListener);
        mAvatarOptions = ImageUtil.getAvatarOptions();
        mImageOptions = ImageUtil.getMediaOptions(context, new ImageDownloader.AuthRequest());
        // Switches the preview to center-crop only once a bitmap has arrived; until then, and on
        // failure, the view keeps whatever scale type it already has.
        mMediaPreviewListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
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
    public int getViewTypeCount() {
        // Android requires getItemViewType to return 0 or 1 when the count is 2, so getDirection
        // must stay in that range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the direction means incoming rows are recycled only for incoming messages and
        // outgoing rows only for outgoing ones, so newView's layout choice stays valid when
        // bindView reuses a view.
        return getItem(position).getDirection();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        int layoutResourceId;
        // direction 0 is an incoming message
        if (getItemViewType(position) == DirectMessage.DIRECTION_IN) {
            layoutResourceId = R.layout.list_item_direct_message_in;
        } else {
            layoutResourceId = R.layout.list_item_direct_message_out;
        }
        View view = inflater.inflate(layoutResourceId, container, false);
        // bindView casts view.getTag() to this holder type, so init must leave the holder as the
        // view's tag.
        DirectMessageViewHolder viewHolder = DirectMessageViewHolder.init(view);
        viewHolder.avatar.setOnClickListener(mOnAvatarClickListener);
        viewHolder.text.setClickable(true);
        adjustView(viewHolder);
        return view;
    }

    private void adjustView(DirectMessageViewHolder viewHolder) {
        viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTweetFontSize);
        viewHolder.text.setTypeface(mTextTypeface);
        // Opens the image viewer for whatever MediaEntity bindView last stored on the preview's
        // tag, passing null as the wrapper's second argument.
        viewHolder.imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageActivity.start(mContext,
                        new MediaEntityWrapper((MediaEntity) view.getTag(), null));
            }
        });
    }

    @Override
    public void bindView(DirectMessage item, int position, View view) {
        DirectMessageViewHolder viewHolder = (DirectMessageViewHolder) view.getTag();
        viewHolder.time.setText(mDateFormatter.format(item.getTime()));
        Spannable clickableText = mTweetHelper.buildClickableText(item);
        viewHolder.text.setText(clickableText);

        // Incoming rows show and open the sender; outgoing rows use the current account's avatar
        // URL and mCurrentUser.
        String avatarUrl;
        if (getItemViewType(position) == DirectMessage.DIRECTION_IN) {
            avatarUrl = item.getUser().getProfileImageUrl();
            viewHolder.avatar.setTag(item.getUser());
        } else {
            avatarUrl = mCurrentAccount.getProfileImageUrl();
            viewHolder.avatar.setTag(mCurrentUser);
        }

        ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatar, mAvatarOptions);

        // Only the first media entity counts, and only if it is an image; a null list, an empty
        // list or a non-image first entity hides the preview. Visibility is set on both paths
        // because a recycled row may still show an earlier message's preview.
        if (item.getMediaEntities() != null && !item.getMediaEntities().isEmpty()
                && item.getMediaEntities().get(0).getType() == MediaEntity.Type.IMAGE) {
            MediaEntity image = item.getMediaEntities().get(0);
            viewHolder.imagePreview.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(image.getUrl(), viewHolder.imagePreview,
                    mImageOptions, mMediaPreviewListener);
            viewHolder.imagePreview.setTag(image);
        } else {
            viewHolder.imagePreview.setVisibility(View.GONE);
        }

    }

    /**
     * A null listener makes avatar taps do nothing; otherwise the tag set by bindView is passed on
     * as the user to load.
     */
    private View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTweetEventListener != null) {
                SimpleUser user = (SimpleUser) v.getTag();
                mTweetEventListener.loadUser(user);
            }
        }
    };
}

/*
 * Shows a quoted tweet's author name, @screen name, text and, optionally, its image preview,
 * inflating its child layout lazily on the first init or error call. The typeface, listener and
 * media-preview setters only store values that the next init applies. clear hides every part but
 * keeps the inflated views, and error replaces the content with a not-available message.
 */
package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.listener.TweetEventListener;

public class QuotedTweetView extends FrameLayout {

    private TextView mUsernameView, mScreenameView, mTextView;
    private MediaPreviewLayout mMediaView;
    private Typeface mTypeface;
    private long mTweetId;
    private TweetEventListener mTweetEventListener;
    private boolean mShowMediaPreview = true;

    public QuotedTweetView(Context context) {
        super(context);
    }

    public QuotedTweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuotedTweetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child-count check makes repeat calls reuse the views already found. clear uses the same
     * check.
     */
    private void inflate() {
        if (getChildCount() == 0) {
            inflate(getContext(), R.layout.quoted_tweet_view, this);
            mUsernameView = (TextView) findViewById(R.id.user_name);
            mScreenameView = (TextView) findViewById(R.id.user_screen_name);
            mTextView = (TextView) findViewById(R.id.tweet_text);
            mMediaView = (MediaPreviewLayout) findViewById(R.id.media_preview_layout);
        }
    }

    /**
     * quotedTweet and its user must be non-null.
     */
    public void init(Tweet quotedTweet) {
        inflate();
        mUsernameView.setText(quotedTweet.getUser().getName());
        mScreenameView.setText("@" + quotedTweet.getUser().getScreenName());
        mTextView.setText(quotedTweet.getDisplayText());
        // With no typeface set, the text keeps whatever typeface it had before.
        if(mTypeface != null) mTextView.setTypeface(mTypeface);
        mUsernameView.setVisibility(VISIBLE);
        mScreenameView.setVisibility(VISIBLE);
        mTextView.setVisibility(VISIBLE);
        if (mShowMediaPreview) {
            mMediaView.setVisibility(VISIBLE);
            // The listener is set before update so tiles loaded by update use it. update may hide
            // the preview again when the tweet has no usable images.
            mMediaView.setTweetEventListener(mTweetEventListener);
            mMediaView.update(quotedTweet);
        } else {
            mMediaView.setVisibility(GONE);
        }
    }

    public void error() {
        inflate();
        mTextView.setText(R.string.tweet_not_available);
        mTextView.setVisibility(VISIBLE);
        mUsernameView.setVisibility(GONE);
        mScreenameView.setVisibility(GONE);
        mMediaView.setVisibility(GONE);
        // Hides the author fields and the preview, leaving only the message.
        invalidate();
    }

    /**
     * Returns early before inflation because the view fields are still null then.
     */
    public void clear() {
        if (getChildCount() == 0) {
            return;
        }
        mUsernameView.setVisibility(GONE);
        mScreenameView.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        mMediaView.setVisibility(GONE);
    }

    /**
     * Stored for callers only; nothing in this view reads it.
     */
    public void setTweetId(long tweetId) {
        mTweetId = tweetId;
    }

    public long getTweetId() {
        return mTweetId;
    }

    public void setTweetEventListener(TweetEventListener tweetEventListener) {
        mTweetEventListener = tweetEventListener;
    }

    public void showMediaPreview(boolean showMediaPreview) {
        mShowMediaPreview = showMediaPreview;
    }

    public void setTypeface(Typeface textTypeface) {
        mTypeface = textTypeface;
    }
}

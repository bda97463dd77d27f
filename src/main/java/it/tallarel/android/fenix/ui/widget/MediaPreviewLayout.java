/*
 * Shows up to four still images from a tweet in a grid and, when one is tapped, hands the whole
 * image list and the tapped index to a listener. update filters the tweet's media down to non-GIF
 * images, hides the whole layout when none remain, and otherwise gives each used view an index tag
 * and starts an asynchronous load through the shared ImageLoader. onMeasure gives the right-hand
 * and bottom-left views half the available size minus a margin, and the top-left view gets what is
 * left; onLayout pins each view to its corner. onClick reads the tags that update set, so update
 * must run before any click.
 */
package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public class MediaPreviewLayout extends ViewGroup implements View.OnClickListener {

    /**
     * Gap between tiles in pixels, converted from 2dp in the constructor.
     */
    private int mMargin;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Image list from the last successful update; it stays null until then and is passed whole to
     * the listener on click.
     */
    private List<MediaEntityWrapper> mImages;
    /**
     * Only the failure callback does anything: it switches the view to CENTER so the failure icon
     * is not cropped.
     */
    private ImageLoadingListener mImageLoadingListener;
    private ImageView mTopLeft, mTopRight, mBottomLeft, mBottomRight;
    private Tweet mTweet;
    private TweetEventListener mTweetEventListener;

    public void setTweetEventListener(TweetEventListener tweetEventListener) {
        mTweetEventListener = tweetEventListener;
    }

    public MediaPreviewLayout(Context context) {
        this(context, null);
    }

    public MediaPreviewLayout(Context context, AttributeSet attrset) {
        this(context, attrset, 0);
    }

    public MediaPreviewLayout(Context context, AttributeSet attrset, int defStyle){
        super(context, attrset, defStyle);

        // Caches in memory and on disk, shows a theme-resolved cancel icon on failure, and clears
        // the old bitmap before loading so a reused view never shows the previous tweet's image.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(
                        Util.getThemeResourceId(context, R.attr.ic_action_cancel))
                .resetViewBeforeLoading(true)
                .build();

        mImageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {
            }
        };

        mMargin = (int) Util.dpToPixel(context, 2);
        mTopLeft = new ImageView(context);
        mTopRight = new ImageView(context);
        mBottomLeft = new ImageView(context);
        mBottomRight = new ImageView(context);

        mTopLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTopRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBottomLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBottomRight.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mTopLeft.setOnClickListener(this);
        mTopRight.setOnClickListener(this);
        mBottomRight.setOnClickListener(this);
        mBottomLeft.setOnClickListener(this);

        // Measuring and layout use the fields, not child indexes, so this add order has no effect
        // on placement.
        addView(mTopLeft);
        addView(mTopRight);
        addView(mBottomLeft);
        addView(mBottomRight);
    }

    /**
     * Returning false means children show their pressed state at once instead of after the delay
     * used in scrolling containers.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    /**
     * Returns true only when at least one image is shown. On either false path mTweet and mImages
     * keep their previous values.
     */
    public boolean update(Tweet tweet) {
        if (tweet == null || tweet.getMediaEntities().isEmpty()) {
            setVisibility(GONE);
            return false;
        }
        mTweet = tweet;
        // A fresh list each call, so clicks always refer to the current tweet's images.
        mImages = Lists.emptyList();
        for (MediaEntity entity : tweet.getMediaEntities()) {
            // Vine and Twitter GIF subtypes are skipped even when their type is IMAGE.
            boolean isGif = (MediaEntity.SubType.VINE == entity.getSubType()
                    || MediaEntity.SubType.TWITTER_GIF == entity.getSubType());

            if (entity.getType() != MediaEntity.Type.IMAGE || isGif) continue;

            mImages.add(new MediaEntityWrapper(entity, tweet));
        }
        // For example, a tweet whose only media is a video ends up here with an empty list.
        if (mImages.isEmpty()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        // Restores cropping, because an earlier load failure may have left a view in CENTER mode.
        mTopLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTopRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBottomLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBottomRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final int size = mImages.size();
        mTopLeft.setVisibility(VISIBLE);
        // The tag is the index into mImages that onClick passes to the listener.
        mTopLeft.setTag(0);
        ImageLoader.getInstance().displayImage(mImages.get(0).mediaEntity.getUrl(), mTopLeft,
                mDisplayImageOptions, mImageLoadingListener);
        if (size > 1) {
            mTopRight.setVisibility(VISIBLE);
            mTopRight.setTag(1);
            ImageLoader.getInstance().displayImage(mImages.get(1).mediaEntity.getUrl(), mTopRight,
                    mDisplayImageOptions, mImageLoadingListener);
        } else
            mTopRight.setVisibility(GONE);
        // The third image goes bottom-right and the fourth bottom-left. Three images therefore
        // give a tall top-left tile beside a split right column. Images beyond the fourth stay in
        // mImages but get no tile.
        if (size > 2) {
            mBottomRight.setVisibility(VISIBLE);
            mBottomRight.setTag(2);
            ImageLoader.getInstance().displayImage(mImages.get(2).mediaEntity.getUrl(),
                    mBottomRight, mDisplayImageOptions, mImageLoadingListener);
        } else
            mBottomRight.setVisibility(GONE);
        if (size > 3) {
            mBottomLeft.setVisibility(VISIBLE);
            mBottomLeft.setTag(3);
            ImageLoader.getInstance().displayImage(mImages.get(3).mediaEntity.getUrl(),
                    mBottomLeft, mDisplayImageOptions, mImageLoadingListener);
        } else
            mBottomLeft.setVisibility(GONE);

        return true;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Lets the base class set this view's own measured size; the code below only sizes the
        // children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = -1, height = -1;
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specWidthMode != MeasureSpec.UNSPECIFIED) width = specWidthSize;
        if (specHeightMode != MeasureSpec.UNSPECIFIED) height = specHeightSize;
        // bh is the height the right column's bottom tile takes; tw is the width the right column
        // takes.
        int bh = 0, tw = 0;
        if (mBottomLeft.getVisibility() != GONE) {
            measureChild(mBottomLeft,
                    MeasureSpec.makeMeasureSpec(width / 2 - mMargin, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / 2 - mMargin, MeasureSpec.EXACTLY));
        }
        if (mBottomRight.getVisibility() != GONE) {
            measureChild(mBottomRight,
                    MeasureSpec.makeMeasureSpec(width / 2 - mMargin, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / 2 - mMargin, MeasureSpec.EXACTLY));
            // With width 300, height 200 and a 2px margin, bottom-right measures 148x98 and bh
            // becomes 100.
            bh += mBottomRight.getMeasuredHeight() + mMargin;
        }
        if (mTopRight.getVisibility() != GONE) {
            // The extra margin separates the top-right tile from the bottom-right one. Continuing
            // the example, top-right gets 200-100-2 = 98 high.
            final int margin = mBottomRight.getVisibility() != GONE ? mMargin : 0;
            measureChild(mTopRight,
                    MeasureSpec.makeMeasureSpec(width / 2 - mMargin, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - bh - margin, MeasureSpec.EXACTLY));
            // Top-right is 148 wide, so tw becomes 150.
            tw += mTopRight.getMeasuredWidth() + mMargin;
        }
        // the top-left image takes whatever space the other images leave free
        bh = mBottomLeft.getVisibility() != GONE ? mBottomLeft.getMeasuredHeight() + mMargin * 2 : 0;
        // Continuing the example with three images, tw becomes 152 and top-left measures 148x200.
        // With four images, bh is 98+4 = 102 and top-left is 148x98.
        tw += mTopRight.getVisibility() != GONE ? mMargin : 0;
        measureChild(mTopLeft,
                MeasureSpec.makeMeasureSpec(width - tw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - bh, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int paddingLeft = getPaddingLeft();
        final int right = r - l - getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int bottom = b - t - getPaddingBottom();
        // Top-left sits at the origin at its measured size.
        mTopLeft.layout(0, 0, mTopLeft.getMeasuredWidth(), mTopLeft.getMeasuredHeight());
        if (mTopRight.getVisibility() != GONE) {
            // The right column is aligned to the right padding edge.
            mTopRight.layout(right - mTopRight.getMeasuredWidth(), paddingTop,
                    right, paddingTop + mTopRight.getMeasuredHeight());
        }
        if (mBottomLeft.getVisibility() != GONE) {
            mBottomLeft.layout(paddingLeft, bottom - mBottomLeft.getMeasuredHeight(),
                    paddingLeft + mBottomLeft.getMeasuredWidth(), bottom);
        }
        if (mBottomRight.getVisibility() != GONE) {
            mBottomRight.layout(right - mBottomRight.getMeasuredWidth(),
                    bottom - mBottomRight.getMeasuredHeight(), right, bottom);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (mTweetEventListener != null)
            mTweetEventListener.showImages((Integer) v.getTag(), mImages);
    }
}

/*
 * Shows one media entity as a zoomable, flingable full-screen image inside a host activity that
 * must implement ZoomCallback. newInstance stores the entity in the arguments, onCreate reads it
 * back and flags video thumbnails, onCreateView binds the views, and onActivityCreated wires the
 * photo attacher's gestures and starts loading. The entity URL is loaded first, then, if the HD
 * preference allows, the ":orig" variant replaces it in the same view. Taps, zoom level, long
 * presses and flings all report back through ZoomCallback, and mCurrentBitmap holds whichever
 * image arrived last for getBitmap.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.tallarel.android.fenix.MediaEntityStrategyFactory;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.ui.SimpleAnimationListener;
import it.tallarel.android.fenix.ui.widget.CustomPhotoAttacher;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * {@link android.support.v4.app.Fragment} for displaying a zoomable image
 */
public class ImageFragment extends Fragment implements CustomPhotoAttacher.OnFlingListener {

    private static final String TAG = Lumber.makeLogTag(ImageFragment.class);
    /**
     * Key under which newInstance stores the entity and onCreate reads it back.
     */
    private static final String ARG_ENTITY
            = "media_entity";

    @SuppressWarnings("unused")
    @InjectView(R.id.imageview)
    ImageView mImageView;

    @SuppressWarnings("unused")
    @InjectView(R.id.progress_bar)
    View mProgressBar;

    @SuppressWarnings("unused")
    @InjectView(R.id.media_preview_video_overlay)
    View mVideoOverlay;

    /**
     * Created in onActivityCreated; both load listeners call update() after a new bitmap arrives
     * so zoom bounds match the new drawable.
     */
    private CustomPhotoAttacher mAttacher;
    private MediaEntity mMediaEntity;
    private ZoomCallback mZoomCallback;
    /**
     * Decides whether a tap opens the media or toggles controls, and whether the play overlay is
     * shown.
     */
    private boolean mIsVideoThumb = false;
    /**
     * Holds the first loaded bitmap, then the large one if that load succeeds; null until a load
     * completes.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Create new instance of this fragment showing media entity at specified position
     *
     * @param mediaEntity media entity instance to show
     * @return fragment instance
     */
    public static Fragment newInstance(MediaEntity mediaEntity) {
        ImageFragment imageFragment = new ImageFragment();

        Bundle args = BundlePacker.get()
                .putParcelable(ARG_ENTITY, mediaEntity)
                .pack();
        imageFragment.setArguments(args);

        return imageFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the host activity does not implement
        // ZoomCallback.
        mZoomCallback = (ZoomCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMediaEntity = (getArguments() != null) ? getArguments().<MediaEntity>getParcelable(ARG_ENTITY) : null;
        // YouTube videos, Vine clips and Twitter GIFs are shown as still thumbnails with an
        // overlay.
        mIsVideoThumb = mMediaEntity.getType() == MediaEntity.Type.YOUTUBE_VIDEO
                || mMediaEntity.getSubType() == MediaEntity.SubType.VINE
                || mMediaEntity.getSubType() == MediaEntity.SubType.TWITTER_GIF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        // Fills mImageView, mProgressBar and mVideoOverlay, which every later step relies on.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because it needs the image view injected in onCreateView.
        mAttacher = new CustomPhotoAttacher(mImageView, this);

        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // On a video thumbnail a tap runs the entity's default strategy with the host
                // activity instead of zooming or toggling controls.
                if (mIsVideoThumb) {
                    MediaEntityStrategyFactory factory = new MediaEntityStrategyFactory();
                    factory.getDefaultStrategy(mMediaEntity, null).run(getActivity());
                } else {
                    mZoomCallback.toggleControls();
                }
            }
        });

        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed after asking the host to close.
                mZoomCallback.close();
                return false;
            }
        });

        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

            @Override
            public void onMatrixChanged(RectF rectF) {
                // Each ratio compares the drawn image rectangle to the view. For example, an image
                // drawn 540x300 in a 1080x1920 view gives 0.5 and about 0.16, so scale is 0.5. The
                // background alpha becomes 0.5, and since 0.5 is below 0.6 the host is asked to
                // close.
                float width_ratio = (rectF.right - rectF.left) / mImageView.getWidth();
                float height_ratio = (rectF.bottom - rectF.top) / mImageView.getHeight();
                float scale = Math.max(width_ratio, height_ratio);

                // Once either side fills the view, as when zoomed in, the background stays fully
                // opaque.
                if (width_ratio < 1 && height_ratio < 1) {
                    mZoomCallback.setBackgroundAlpha(scale);
                } else {
                    mZoomCallback.setBackgroundAlpha(1f);
                }

                if (scale < 0.6) {
                    mZoomCallback.close();
                }
            }
        });

        // Loads the entity URL; any higher-resolution fetch is chained from the load listener.
        loadImage(mMediaEntity.getUrl());
    }

    private void loadImage(final String url) {
        ImageViewAware imageViewAware = new ImageViewAware(mImageView, false);

        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Even when the normal image fails, the large variant is still tried if the
                // preference allows it.
                mImageView.setVisibility(View.VISIBLE);
                // getString and the preference lookup need an attached activity, so a load that
                // finishes after detaching does nothing more.
                if (getActivity() != null) {
                    if (shouldLoadLargeImage()) {
                        loadLargeImage(url);
                    } else {
                        // The spinner stays up while a large load runs and is hidden here only
                        // when none follows.
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mCurrentBitmap = bitmap;

                mImageView.setVisibility(View.VISIBLE);
                // Lets the attacher recompute its matrix for the newly set drawable.
                mAttacher.update();
                if (mIsVideoThumb) {
                    // The overlay is shown only once a thumbnail is actually displayed.
                    mVideoOverlay.setVisibility(View.VISIBLE);
                }

                if (getActivity() != null) {
                    if (shouldLoadLargeImage()) {
                        loadLargeImage(url);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        };

        ImageLoader.getInstance().displayImage(url, imageViewAware, listener);
    }

    /**
     * Returns true for the preference value "ALWAYS", and for "WIFI" only while on Wi-Fi; any
     * other stored value gives false.
     */
    private boolean shouldLoadLargeImage() {
        boolean shouldLoadLargeImage = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String fetchHd = sharedPreferences.getString(getString(R.string.pref_key_fetch_hd_images), getString(R.string.pref_default_fetch_hd_images));

        if ("WIFI".equals(fetchHd) && Util.isOnWifi(getActivity())) {
            shouldLoadLargeImage = true;
        } else if ("ALWAYS".equals(fetchHd)) {
            shouldLoadLargeImage = true;
        }

        return shouldLoadLargeImage;
    }

    private void loadLargeImage(String url) {
        // The suffix is appended to the same URL, so a URL u becomes "u:orig".
        String largeImageUrl = url + ":orig";
        ImageViewAware imageViewAware = new ImageViewAware(mImageView, false);
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure mCurrentBitmap keeps the earlier bitmap, and only the spinner is
                // hidden.
                Lumber.LOGD(TAG, "Failed to load original image");
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mCurrentBitmap = bitmap;
                mAttacher.update();
                Lumber.LOGD(TAG, "Original image loaded");
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        };
        // Loads into the same image view, so the large image replaces the first one when it
        // arrives.
        ImageLoader.getInstance().displayImage(largeImageUrl, imageViewAware, listener);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX,
                        float velocityY) {
        // Over 200 ms the image fades to half opacity and slides away while the background alpha
        // goes from 1 to 0.5. Then the activity finishes without a transition.
        if (getActivity() != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.addListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again because the fragment may detach during the animation.
                    if (getActivity() != null) {
                        getActivity().finish();
                        // A 0, 0 transition removes the default exit animation.
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });

            ValueAnimator bgAnimator = ValueAnimator.ofFloat(1f, 0.5f);
            bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mZoomCallback.setBackgroundAlpha((Float) animation.getAnimatedValue());
                }
            });

            // Integer arithmetic: with a height of 1000, 1000 / 3 * 2 is 666. A positive velocityY
            // gives -666, and any other value gives +666.
            float endY = velocityY > 0 ? -mImageView.getHeight() / 3 * 2 : mImageView.getHeight() / 3 * 2;

            // All three run at the same time for the set's 200 ms.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mImageView, "alpha", .5f),
                    ObjectAnimator.ofFloat(mImageView, "translationY", endY),
                    bgAnimator
            );

            animatorSet.start();
        }
    }

    /**
     * Returns null until a load has completed.
     */
    public Bitmap getBitmap() {
        return mCurrentBitmap;
    }

    /**
     * Contract the host activity must implement: toggleControls on a tap over a plain image,
     * setBackgroundAlpha with values up to 1 from zooming and flinging, and close from long
     * presses or shrinking below 0.6.
     */
    public interface ZoomCallback {

        void toggleControls();

        void setBackgroundAlpha(float alpha);

        void close();
    }

}

/*
 * Pre-downloads the images attached to tweets into Universal Image Loader's disk cache, as a
 * low-priority job that needs the network and runs in the "image-cache-job" group. Either
 * constructor fills mTweets. onRun walks each tweet's media entities and asks the shared
 * ImageLoader to load every IMAGE or YOUTUBE_VIDEO URL with disk-only caching. A listener logs
 * each success or failure. A throwable during the run is not retried.
 */
package it.tallarel.android.fenix.jobs;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.ArrayList;

public class ImageCacheJob extends Job {

	private static final String TAG = Lumber.makeLogTag(ImageCacheJob.class);
	/**
	 * Tweets whose media should be cached; if this is null or empty, onRun returns at once without
	 * logging.
	 */
	private ArrayList<Tweet> mTweets;

	public ImageCacheJob(ArrayList<Tweet> tweets) {
		super(new Params(1).requireNetwork().groupBy("image-cache-job"));
		this.mTweets = tweets;
	}

    public ImageCacheJob(Tweet tweet){
        super(new Params(1).requireNetwork().groupBy("image-cache-job"));
        // Builds a one-element list by adding the tweet to the list returned by Lists.emptyList().
        mTweets = Lists.emptyList();
        mTweets.add(tweet);
    }

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
        if (mTweets == null || mTweets.isEmpty()) return; // Nothing to do
        Lumber.LOGD(TAG, "Begin image caching (" + mTweets.size() + " tweets)");

		// The bitmap is cached on disk only, so prefetching never fills the in-memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE_SAFE)
				.build();

		final ImageLoader imageLoader = ImageLoader.getInstance();
		// The callbacks only log, so a failed download is not reported anywhere else and does not
		// fail the job.
		ImageLoadingListener listener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Lumber.LOGD(TAG, "Loading failed " + imageUri);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Lumber.LOGD(TAG, "Loading complete " + imageUri);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		for (Tweet tweet : mTweets) {
			// Tweets whose media entity list is null are skipped.
			if (tweet.getMediaEntities() != null) {
				for (MediaEntity mediaEntity : tweet.getMediaEntities()) {
					// Entities of any other type are skipped.
					if (mediaEntity.getType() == MediaEntity.Type.IMAGE || mediaEntity.getType() == MediaEntity.Type.YOUTUBE_VIDEO) {
						Lumber.LOGD(TAG, "Downloading image " + mediaEntity.getUrl());
						// Download and decode image without additional operations
						imageLoader.loadImage(mediaEntity.getUrl(), options, listener);
					}
				}
			}
		}
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// A failed run is dropped, not retried.
		return false;
	}

}

/*
 * Builds Universal Image Loader display options for media and avatars, each cached in memory and
 * on disk, with loading and failure images.
 */
package it.tallarel.android.fenix.util;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.tallarel.android.fenix.R;

public class ImageUtil {

    /**
     * Placeholder and failure icons are resolved from the activity theme's attributes, so they
     * follow the current theme. The extra reaches the downloader; ImageDownloader checks whether
     * it is an AuthRequest.
     */
    public static DisplayImageOptions getMediaOptions(Activity activity, Object extra) {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).showImageOnLoading(
                        Util.getThemeResourceId(activity, R.attr.ic_action_picture))
                        .showImageOnFail(
                                Util.getThemeResourceId(activity,
                                        R.attr.ic_action_cancel)).extraForDownloader(extra)
                        .build();
    }

    public static DisplayImageOptions getMediaOptions(Activity activity) {
        return getMediaOptions(activity, null);

    }

    /**
     * Avatars use fixed drawables instead of theme attributes, so no activity is needed.
     */
    public static DisplayImageOptions getAvatarOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).showImageOnFail(R.drawable.ic_action_cancel_light)
                        .showImageOnLoading(R.drawable.ic_action_user)
                        .build();
    }
}

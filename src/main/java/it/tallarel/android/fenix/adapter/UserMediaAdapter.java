/*
 * Shows a user's media as thumbnails. Each row loads the media URL into its image view through the
 * shared ImageLoader, using media display options. A play overlay is shown for YouTube videos,
 * Vines and Twitter GIFs, and hidden otherwise.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.util.ImageUtil;

import java.util.List;

/**
 * Thumbnail strip of a user's media. It keeps the caller's list, which the caller fills and then
 * notifies; playable media get a play overlay.
 */
public class UserMediaAdapter extends BindableListAdapter<MediaEntityWrapper> {

    private DisplayImageOptions mOptions;

    public UserMediaAdapter(Activity context, List<MediaEntityWrapper> items) {
        super(context, R.layout.list_item_user_media, items);
        // The options are built once per adapter and reused for every bound row.
        mOptions = ImageUtil.getMediaOptions(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.list_item_user_media, container, false);
    }

    @Override
    public void bindView(MediaEntityWrapper item, int position, View view) {
        MediaEntity e = item.mediaEntity;
        ImageLoader.getInstance().displayImage(e.getUrl(),
                (ImageView) view.findViewById(R.id.user_media_image), mOptions);
        // Only these three kinds count as playable.
        boolean playable = e.getType() == MediaEntity.Type.YOUTUBE_VIDEO
                || e.getSubType() == MediaEntity.SubType.VINE
                || e.getSubType() == MediaEntity.SubType.TWITTER_GIF;
        // Both branches set the visibility, because a recycled row may still show the overlay from
        // its previous item; GONE also frees the overlay's space.
        view.findViewById(R.id.user_media_overlay).setVisibility(playable ? View.VISIBLE : View.GONE);
    }
}

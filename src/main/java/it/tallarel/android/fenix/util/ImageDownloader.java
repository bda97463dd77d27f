/*
 * Adds two sources to Universal Image Loader's downloader. Network loads whose extra is an
 * AuthRequest go through the Twitter client's direct-message image call. Uris with the "vine"
 * scheme are resolved to a thumbnail URL through an API request and then loaded from the network,
 * and the video URL is stored in the app's video store along the way. All other requests fall
 * through to the base downloader.
 */
package it.tallarel.android.fenix.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class ImageDownloader extends BaseImageDownloader {

    private static final String TAG = Lumber.makeLogTag(ImageDownloader.class);

    public ImageDownloader(Context context) {

        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra)
            throws IOException {
        InputStream stream = null;
        // The extra comes from the display options' extraForDownloader. TwitterException is
        // rethrown as IOException so the loader treats it as a failed load.
        if (extra != null && extra instanceof AuthRequest) {
            try {
                stream = TwitterClient.get().getTwitterInstance()
                        .getDMImageAsStream(imageUri);
            } catch (TwitterException e) {
                e.printStackTrace();
                throw new IOException("Cannot retrieve DM image", e);
            }
        } else {
            stream = super.getStreamFromNetwork(imageUri, extra);
        }
        return stream;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
            throws IOException {
        Uri uri = Uri.parse(imageUri);
        InputStream result;
        if ("vine".equals(uri.getScheme())) {
            result = getStreamFromNetwork(getVineThumbnail(uri), extra);
        } else {
            result = super.getStreamFromOtherSource(imageUri, extra);
        }
        return result;
    }

    /**
     * The Uri host is the shortcode, and the fenix.vineBaseURL system property can replace the
     * default base URL. The method returns the first record's thumbnailUrl, or null when the
     * request or parsing fails. The video URL is stored under the original Uri string only when
     * both URLs are non-empty.
     */
    private String getVineThumbnail(Uri uri) {
        String shortcode = uri.getHost();
        String requestUrl = System.getProperty("fenix.vineBaseURL", "https://api.vineapp.com/")
                + "timelines/posts/s/" + shortcode;
        String response = Util.readUrl(requestUrl);
        if (response != null) {
            try {
                JSONObject content = new JSONObject(response);
                JSONObject data = content.getJSONObject("data").getJSONArray("records")
                        .getJSONObject(0);
                String thumbnailUrl = data.getString("thumbnailUrl");
                String videoUrl = data.getString("videoUrl");
                if (!TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(videoUrl)) {
                    DataStore.get().videoStore().insert(uri.toString(), videoUrl);
                }
                return thumbnailUrl;
            } catch (JSONException e) {
                Lumber.LOGE(TAG, "Cannot parse vine entity", e);
            }
        }
        Lumber.LOGE(TAG, "Cannot fetch vine entity");
        return null;
    }

    public static class AuthRequest {
    }
}

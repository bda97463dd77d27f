/*
 * Queries the Giphy REST API for search results or trending GIFs, parses the JSON reply into
 * GifResult entries and posts them on the default EventBus. It extends the plain job class, so it
 * posts directly rather than through a Twitter job base. With re-runs turned off, any throw in
 * onRun, such as a missing reply or malformed JSON, ends in onCancel, which posts an empty list.
 */
package it.tallarel.android.fenix.jobs;

import android.net.Uri;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventSearchGifComplete;
import it.tallarel.android.fenix.ui.fragment.GifSearchFragment.GifResult;
import it.tallarel.android.fenix.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches GIFs on Giphy, or fetches the trending ones when the query is null. A failure posts no
 * results.
 */
public class JobSearchGif extends Job {

    /**
     * Sent as the api_key query parameter on every request.
     */
    private static final String API_KEY = "YOUR_GIPHY_API_KEY";

    private final String mQuery;

    public JobSearchGif() {
        this(null);
    }

    public JobSearchGif(String query) {
        super(new Params(1).requireNetwork());
        mQuery = query;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // The base URL can be replaced through the fenix.giphyBaseURL system property. The path is
        // appended as already encoded, while the query text is escaped as the q parameter.
        Uri.Builder b = Uri.parse(System.getProperty("fenix.giphyBaseURL", "http://api.giphy.com/v1/"))
                .buildUpon();
        if (mQuery == null) {
            b.appendEncodedPath("gifs/trending");
        } else {
            b.appendEncodedPath("gifs/search").appendQueryParameter("q", mQuery);
        }
        String response = Util.readUrl(b.appendQueryParameter("api_key", API_KEY).build().toString());
        // A null reply is turned into an exception so that it reaches onCancel like any other
        // failure.
        if (response == null) {
            throw new IOException("Cannot fetch GIFs");
        }
        JSONArray data = new JSONObject(response).getJSONArray("data");
        List<GifResult> gifs = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject images = data.getJSONObject(i).getJSONObject("images");
            // Each entry takes the still, the original and the downsized rendition of one result,
            // in that order.
            gifs.add(new GifResult(url(images, "fixed_width_still"), url(images, "original"),
                    url(images, "downsized")));
        }
        EventBus.getDefault().post(new EventSearchGifComplete(gifs));
    }

    /**
     * Returns the url of one image rendition, or null when the rendition or its url is absent, so
     * a missing size does not abort the whole list.
     */
    private static String url(JSONObject images, String rendition) {
        JSONObject o = images.optJSONObject(rendition);
        return o == null ? null : o.optString("url", null);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new EventSearchGifComplete(new ArrayList<GifResult>()));
    }

    /**
     * Returning false means a failed request is never retried; the job is cancelled instead.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}

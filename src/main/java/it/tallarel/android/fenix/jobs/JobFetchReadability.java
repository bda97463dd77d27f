/*
 * Queued job that asks the Readability parser for a page's reader view and always posts one
 * EventReadability: success with the parsed fields, or failure with only the original URL.
 */
package it.tallarel.android.fenix.jobs;

import android.net.Uri;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventReadability;
import it.tallarel.android.fenix.util.Util;

import org.json.JSONObject;

/**
 * Fetches the reader view (title and cleaned-up HTML) of a web page from the Readability parser.
 */
public class JobFetchReadability extends Job {

    private static final String TOKEN = "YOUR_READABILITY_API_KEY";

    private final String mUrl;

    public JobFetchReadability(String url) {
        // Priority 1; the queue holds the job until a network is available.
        super(new Params(1).requireNetwork());
        mUrl = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // The base URL can be overridden by the system property. "parser" is appended as a path
        // segment, and the page URL and token are added as encoded query parameters.
        String request = Uri.parse(System.getProperty("fenix.readabilityBaseURL",
                "https://www.readability.com/api/content/v1/")).buildUpon()
                .appendEncodedPath("parser")
                .appendQueryParameter("url", mUrl)
                .appendQueryParameter("token", TOKEN).build().toString();
        EventReadability event;
        try {
            JSONObject o = new JSONObject(Util.readUrl(request));
            // The returned "url" and "title" are optional and fall back to the requested URL and
            // an empty string; a missing "content" throws, which turns the result into a failure.
            event = new EventReadability(true, o.optString("url", mUrl), o.optString("title"),
                    o.getString("content"));
        } catch (Exception e) {
            // No answer (null body) or no content: the page is shown as it is.
            event = new EventReadability(false, mUrl, null, null);
        }
        // Posted outside the try block, so subscribers get exactly one event whatever the fetch
        // did.
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Never retried; onRun already turns fetch errors into a failure event.
        return false;
    }
}

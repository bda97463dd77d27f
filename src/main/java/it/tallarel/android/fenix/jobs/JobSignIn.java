/*
 * Finishes an OAuth sign-in on a network thread. The request token and verifier are exchanged for
 * an access token, the signed-in user is fetched, and a sticky EventSignedIn carrying a new
 * Account is posted. Any failure posts a sticky failure event with the throwable and ends the job
 * with no retry.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.events.EventSignedIn;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class JobSignIn extends Job {
    private RequestToken mRequestToken;
    private String mOAuthVerifier;
    /**
     * Index 0 and index 1 go to setOAuthConsumer as consumer key and secret, so an array with
     * fewer than two entries makes onRun throw.
     */
    private String[] mData;

    public JobSignIn(RequestToken requestToken, CharSequence oauthVerifier, String[] data) {
        // There is no persist(), so the pending sign-in exists only in memory.
        super(new Params(1).requireNetwork());

        mRequestToken = requestToken;
        // Converted once here, so a null verifier throws at construction time rather than in
        // onRun.
        mOAuthVerifier = oauthVerifier.toString();
        mData = data;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Finish the sign in flow
        Twitter t = new TwitterFactory().getInstance();
        t.setOAuthConsumer(mData[0], mData[1]);
        // The consumer must be set before this exchange, and verifyCredentials then uses the
        // access token this call stores on the same instance.
        AccessToken accessToken = t.getOAuthAccessToken(mRequestToken, mOAuthVerifier);
        User user = t.verifyCredentials();

        // Create new Account object
        Account account = new Account(user.getId(), accessToken.getToken(), accessToken.getTokenSecret(), user);

        // Warn the UI
        EventSignedIn event = new EventSignedIn(account);
        // Sticky, so a screen that registers after the job has finished still receives the result.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventSignedIn event = new EventSignedIn(null);
        event.success = false;
        event.error = throwable;

        EventBus.getDefault().postSticky(event);

        // Returning false ends the job after a single attempt for every kind of error, including
        // short network failures.
        return false;
    }
}

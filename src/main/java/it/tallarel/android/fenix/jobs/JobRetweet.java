package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.events.EventRetweetComplete;
import it.tallarel.android.fenix.jobs.base.BaseTwitterJob;

/**
 * Retweets a tweet as the current account, or as the given one, and reports the result with
 * EventRetweetComplete (success false once the job gives up).
 */
public class JobRetweet extends BaseTwitterJob {

    private long mTweetId;
    private Account mAccount;

    public JobRetweet(long tweetId) {
        this(tweetId, null);
    }

    public JobRetweet(long tweetId, Account account) {
        super(new Params(PRIORITY).requireNetwork());
        mTweetId = tweetId;
        // The account is fixed when the job is built, so a later account switch does not move the
        // retweet to another account.
        mAccount = account != null ? account : DataStore.get().getCurrentAccount();
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient client = TwitterClient.get();
        // Another account gets a client of its own, as PostTweetService does.
        if (mAccount.getId() != DataStore.get().getCurrentAccount().getId()) {
            client = new TwitterClient();
            client.init(mAccount, FenixApp.getInstance());
        }
        client.getTwitterInstance().retweetStatus(mTweetId);
        // Reached only if retweetStatus did not throw.
        postEvent(new EventRetweetComplete(mTweetId, mAccount.getId()));
    }

    @Override
    protected void onCancel() {
        // The failure names the same tweet and account, so a listener can match it to the request.
        EventRetweetComplete event = new EventRetweetComplete(mTweetId, mAccount.getId());
        event.success = false;
        postEvent(event);
    }
}

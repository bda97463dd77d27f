package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventFetchedRetweeters;
import it.tallarel.android.fenix.jobs.JobFetchRetweeters;
import it.tallarel.android.fenix.ui.fragment.base.UserListFragment;
import it.tallarel.android.fenix.util.BundlePacker;

/**
 * Lists the users who retweeted a tweet, a page at a time by cursor.
 */
public class RetweetersFragment extends UserListFragment {
    private static final String ARG_TWEET = "arg_tweet";

    private long mTweetId;
    private boolean mInitialized = false;
    /**
     * -1 asks for the first page; each page's next cursor replaces it.
     */
    private long mCursor = -1;

    public static RetweetersFragment newInstance(Tweet tweet) {
        RetweetersFragment f = new RetweetersFragment();
        f.setArguments(BundlePacker.get()
                .putParcelable(ARG_TWEET, tweet)
                .pack());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mTweetId, mCursor and mInitialized across configuration
        // changes, so the first page is not fetched again.
        setRetainInstance(true);
        Tweet tweet = getArguments().getParcelable(ARG_TWEET);
        // Retweets of a retweet count on the original tweet; no tweet means nothing to list.
        mTweetId = tweet == null ? -1 : tweet.isRetweet() ? tweet.getOriginalId() : tweet.getId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.retweeters_empty));
        // With no tweet (id -1) nothing is fetched, and the empty text shows at once.
        if (!mInitialized && mTweetId > 0) {
            getNetworkJobManager().addJobInBackground(new JobFetchRetweeters(mTweetId, mCursor));
            mInitialized = true;
        } else {
            setListLoading(false);
        }
        expandView();
    }

    @Override
    protected void loadPastTweets() {
        // Asks for the page after the last one received, using the cursor stored from that page.
        getNetworkJobManager().addJobInBackground(new JobFetchRetweeters(mTweetId, mCursor));
    }

    public void onEventMainThread(EventFetchedRetweeters event) {
        if (event.tweetId != mTweetId) return;
        if (event.success) {
            getAdapter().append(event.users);
            mCursor = event.nextCursor;
            // A next cursor of 0 marks the last page.
            if (mCursor == 0) setCanLoadPastItems(false);
        } else {
            // A failed page ends paging, and scrolling does not retry it.
            setCanLoadPastItems(false);
        }
        setListLoading(false);
        setLoadingPastItems(false);
    }
}

/*
 * Lists the users who liked a tweet, fetched once over the network with JobFetchFavoriters and
 * delivered as EventFetchedFavoriters. For a retweet the original tweet's id is used, so likes of
 * the original are shown. Because the instance is retained, mInitialized survives activity
 * recreation: the fetch is not repeated and only the loading state is cleared.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.os.Bundle;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.EventFetchedFavoriters;
import it.tallarel.android.fenix.jobs.JobFetchFavoriters;
import it.tallarel.android.fenix.ui.fragment.base.UserListFragment;
import it.tallarel.android.fenix.util.BundlePacker;

public class FavoritersFragment extends UserListFragment {
    private static final String ARG_TWEET = "arg_tweet";

    private long mTweetId;
    private boolean mInitialized = false;

    public static FavoritersFragment newInstance(Tweet tweet) {
        FavoritersFragment f = new FavoritersFragment();
        Bundle b = BundlePacker.get()
                .putParcelable(ARG_TWEET, tweet)
                .pack();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setCanLoadPastItems(false);
        Tweet tweet = getArguments().getParcelable(ARG_TWEET);

        mTweetId = tweet.getId();
        if (tweet.isRetweet()) {
            mTweetId = tweet.getOriginalId();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.no_likes));
        if (!mInitialized) {
            getNetworkJobManager().addJobInBackground(new JobFetchFavoriters(mTweetId));
            mInitialized = true;
        } else {
            setListLoading(false);
        }
        expandView();
    }

    @Override
    protected void loadPastTweets() {

    }

    public void onEventMainThread(EventFetchedFavoriters event) {
        // Only results for this tweet id are taken. On failure nothing is appended, but both
        // loading indicators are still turned off.
        if (event.tweetId == mTweetId) {
            if (event.success) {
                getAdapter().append(event.users);
            }
            setListLoading(false);
            setLoadingPastItems(false);
        }
    }
}

/*
 * Queued job that builds a Conversation for a tweet from two lookups and posts it; cancelling the
 * job posts a failure event instead.
 */
package it.tallarel.android.fenix.jobs;

import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.Conversation;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.factory.TweetFactory;
import it.tallarel.android.fenix.events.EventFetchedTweetConversation;
import it.tallarel.android.fenix.jobs.base.VolatileTwitterJob;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Builds the thread around a tweet: the chain of tweets it replies to and the replies to it, both
 * oldest first.
 */
public class JobFetchTweetConversation extends VolatileTwitterJob {

    /**
     * Cap on the in-reply-to chain, so a long thread costs at most 20 tweet lookups.
     */
    private static final int MAX_IN_REPLY_TO = 20;
    private Tweet mTweet;

    public JobFetchTweetConversation(Tweet tweet) {
        super(new Params(PRIORITY).requireNetwork().groupBy("fetch-conversation"));
        mTweet = tweet;
    }

    @Override
    public void onRun() throws Throwable {
        TwitterClient tc = TwitterClient.get();
        // Must accept add(0, ...), since every step inserts at the front.
        List<Tweet> inReplyTo = Lists.emptyList();
        long replyId = mTweet.getReplyStatusId();
        // A reply id of 0 or less marks the top of the thread. For example, C replying to B, which
        // replies to A, gives [B] and then [A, B], ending because A has no reply id.
        while (replyId > 0 && inReplyTo.size() < MAX_IN_REPLY_TO) {
            Tweet t;
            try {
                t = tc.getTweet(replyId);
            } catch (TwitterException e) {
                // A deleted or protected tweet ends the chain.
                break;
            }
            inReplyTo.add(0, t);
            replyId = t.getReplyStatusId();
        }
        // A retweet's replies point at the original tweet, so its id is the one matched.
        long id = mTweet.isRetweet() ? mTweet.getOriginalId() : mTweet.getId();
        List<Tweet> replies = Lists.emptyList();
        // Search answers newest first, so each reply goes in at the top.
        for (Status s : tc.searchStatuses("to:" + mTweet.getUser().getScreenName(), id, -1)) {
            // Only direct replies to this tweet are kept; other tweets sent to the same user are
            // dropped.
            if (s.getInReplyToStatusId() == id) replies.add(0, TweetFactory.newTweet(s));
        }
        Conversation conversation = new Conversation(mTweet);
        conversation.setInReplyTo(inReplyTo);
        conversation.setReplies(replies);
        // Errors from searchStatuses are not caught here, so a failing search posts nothing from
        // onRun.
        postEvent(new EventFetchedTweetConversation(conversation));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The failure event is keyed by the tweet's own id, even for a retweet.
        postEvent(new EventFetchedTweetConversation(mTweet.getId(), false));
    }
}

/*
 * Groups one tweet with the tweets it answers and the tweets that answer it. Only the tweet is set
 * by the constructor, so both lists stay null until their setters are called.
 */
package it.tallarel.android.fenix.data.twitter;

import java.util.List;

public class Conversation {

    private List<Tweet> mInReplyTo;
    private Tweet mTweet;
    private List<Tweet> mReplies;

    public Conversation(Tweet tweet) {
        mTweet = tweet;
    }

    public List<Tweet> getInReplyTo() {
        return mInReplyTo;
    }
    public void setInReplyTo(List<Tweet> inReplyTo) {
        mInReplyTo = inReplyTo;
    }

    public Tweet getTweet() {
        return mTweet;
    }
    public void setTweet(Tweet tweet) {
        mTweet = tweet;
    }

    public List<Tweet> getReplies() {
        return mReplies;
    }
    public void setReplies(List<Tweet> replies) {
        mReplies = replies;
    }
}

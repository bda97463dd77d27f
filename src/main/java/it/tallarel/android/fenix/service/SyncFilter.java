package it.tallarel.android.fenix.service;

import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * A class for applying user defined mute filters.
 */
public class SyncFilter {

    private static final String TAG = Lumber.makeLogTag(SyncFilter.class);
    /** Regex metacharacters that a keyword or client name matches literally ("|" is left out). */
    private static final String REGEX_METACHARACTERS = "[\\\\.^$?*+()\\[\\]{}]";

    private List<Long> mFilteredUsersId = null;
    private List<String> mLowerCaseFilteredTags = null;
    private String mKeywordFilter = null;
    private String mClientsFilter = null;
    private boolean mNoFilters = true;

    public SyncFilter(MuteFilter filter) {
        Map<MuteFilter.Type, List<MuteFilter>> filters = new HashMap<>();
        filters.put(filter.getType(), Arrays.asList(filter));
        init(filters);
    }

    public SyncFilter(Map<MuteFilter.Type, List<MuteFilter>> filters) {
        init(filters);
    }

    /**
     * An empty map marks the filter as having no filters. A non-empty map whose lists are all null
     * or empty still runs every check, and each check finds nothing.
     */
    private void init(Map<MuteFilter.Type, List<MuteFilter>> filters) {
        if (filters.isEmpty()) {
            mNoFilters = true;
            return;
        }
        mNoFilters = false;
        List<MuteFilter> userFilters = filters.get(MuteFilter.Type.USER);
        if(userFilters!=null && !userFilters.isEmpty()) {
            mFilteredUsersId = Lists.emptyList();
            for(MuteFilter f : userFilters) {
                mFilteredUsersId.add(f.getUserIdFilter());
            }
        }
        List<MuteFilter> tagFilters = filters.get(MuteFilter.Type.HASHTAG);
        if(tagFilters!=null && !tagFilters.isEmpty()) {
            mLowerCaseFilteredTags = Lists.emptyList();
            for(MuteFilter f : tagFilters) {
                // Hashtags are stored lowercased and compared case-insensitively later. Callers
                // compare them with a leading "#", so stored text must include it.
                mLowerCaseFilteredTags.add(f.getTextFilter().toLowerCase());
            }
        }
        // Concatenate filters into one filtering string. Keyword starting with # or @ (tags and user mentions)
        // only match the start of a word (so #twitter filters #twitter but not #twitterforandroid)
        List<MuteFilter> wordFilters = filters.get(MuteFilter.Type.KEYWORD);
        if(wordFilters!=null && !wordFilters.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for(int i = 0; i<wordFilters.size(); i++) {
                // Regex metacharacters are escaped, so a keyword such as "f(x" or "c++" is matched
                // literally; only "|" still separates alternatives.
                String filter = wordFilters.get(i).getTextFilter().trim().replaceAll(REGEX_METACHARACTERS, "\\\\$0");
                // A "#" or "@" keyword gets an extra alternative that needs a non-word boundary
                // before it, so it matches only where the tag starts.
                if(filter.startsWith("#") || filter.startsWith("@")) {
                    b.append("(?is)^.*\\B").append(filter).append("\\b.*$|");
                }
                // (?is) makes matching case-insensitive and lets "." cross newlines, so
                // String.matches can test the whole multi-line text. The keyword must end on a
                // word boundary.
                b.append("(?is)^.*(\\n|\\b)").append(filter).append("\\b.*$");
                if(i<wordFilters.size()-1) {
                    b.append("|");
                }
            }
            mKeywordFilter = b.toString();
            Lumber.LOGD(TAG, "Keyword filter: " + mKeywordFilter);
        }
        // Concatenate filters for clients
        List<MuteFilter> clientFilters = filters.get(MuteFilter.Type.CLIENT);
        if(clientFilters!=null && !clientFilters.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for(int i = 0; i<clientFilters.size(); i++) {
                String filter = clientFilters.get(i).getTextFilter().trim().replaceAll(REGEX_METACHARACTERS, "\\\\$0");
                // Each client name is anchored on both ends, so the whole source string must equal
                // one name, ignoring case.
                b.append("(?i)^").append(filter).append("$");
                if(i<clientFilters.size()-1) {
                    b.append("|");
                }
            }
            mClientsFilter = b.toString();
            Lumber.LOGD(TAG, "Clients filter: " + mClientsFilter);
        }
    }

    /**
     * The heart of the filter
     * @param tweets The list of tweets to be filtered
     * @return A list of tweets without any filtered
     */
    public List<Status> filter(List<Status> tweets) {
        // With no filters the same list instance comes back. Otherwise a new list holds the kept
        // tweets in their original order.
        if(mNoFilters) {
            return tweets;
        }
        List<Status> filtered = Lists.emptyList();
        for(Status s : tweets) {
            if(!matchesFilters(s)) {
                // Tweet does not match filters
                filtered.add(s);
            }
        }
        return filtered;
    }

    public boolean matchesFilters(Status s) {
        // For a retweet only the retweeting user is checked against user filters. Every filter
        // then runs on the original tweet.
        if (s.isRetweet() && s.getRetweetedStatus() != null) {
            if(mFilteredUsersId != null && mFilteredUsersId.contains(s.getUser().getId())) {
                // The retweeting user is filtered
                return true;
            }
            // We don't want to apply the other filters to the retweet, we want to check the original tweet
            s = s.getRetweetedStatus();
        }
        if (mFilteredUsersId != null && mFilteredUsersId.contains(s.getUser().getId())) {
            // This tweet's user is filtered
            return true;
        } else if (mClientsFilter != null && s.getSource()!=null && s.getSource().matches(mClientsFilter)) {
            // This tweet's client is filtered
            return true;
        }
        if(mLowerCaseFilteredTags!=null) {
            boolean match = false;
            for(HashtagEntity tagEntity : s.getHashtagEntities()) {
                // Entity text lacks "#", so it is added here to match the stored form.
                if(mLowerCaseFilteredTags.contains("#"+tagEntity.getText().toLowerCase())) {
                    // Tag matched
                    match = true;
                }
            }
            if(match) {
                return true;
            }
        }
        if(mFilteredUsersId!=null) {
            boolean match = false;
            for(UserMentionEntity e : s.getUserMentionEntities()) {
                // A mention of a muted user hides the tweet just as authorship does.
                if(mFilteredUsersId.contains(e.getId())) {
                    // User mention matched
                    match = true;
                }
            }
            if(match) {
                return true;
            }
        }
        if(mKeywordFilter!=null) {
            if (s.getText().matches(mKeywordFilter)) {
                // Word filter matched
                return true;
            }
            // Display URLs are tested too, so a keyword inside a link's shown text also mutes the
            // tweet.
            for (URLEntity e : s.getURLEntities()) {
                if (e.getDisplayURL().matches(mKeywordFilter)) {
                    // Link filter matched
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesFilters(Tweet tweet) {
        // A stored tweet keeps the retweeter id next to the author id, so one check covers both
        // users.
        if(mFilteredUsersId != null && (mFilteredUsersId.contains(tweet.getUser().getId()) || mFilteredUsersId.contains(tweet.getRetweetUserId()))) {
            // This tweet's user (or retweeting user) is filtered
            return true;
        } else if (mClientsFilter != null && tweet.getSource()!=null && tweet.getSource().matches(mClientsFilter)) {
            // This tweet's client is filtered
            return true;
        }
        for(TweetEntity e : tweet.getTweetEntities()) {
            // Hashtag resource URIs are compared as stored, lowercased, against the stored tags.
            if(e.getType() == TweetEntity.Type.HASHTAG && mLowerCaseFilteredTags!=null && mLowerCaseFilteredTags.contains(e.getResourceUri().toLowerCase())) {
                // Tag matched
                return true;
            } else if(e.getType() == TweetEntity.Type.USER_MENTION && mFilteredUsersId!=null && mFilteredUsersId.contains(e.getUserId())) {
                // User mention matched
                return true;
            }
        }
        if(mKeywordFilter!=null) {
            if (tweet.getText().matches(mKeywordFilter)) {
                // Word filter matched
                return true;
            }
            for (TweetEntity e : tweet.getTweetEntities()) {
                // Entities without display text are skipped.
                if (e.getDisplayText()!=null && e.getDisplayText().matches(mKeywordFilter)) {
                    // Link filter matched (eg: pic.twitter.com/twitter, the term "twitter" will be filtered)
                    return true;
                }
            }
        }
        return false;
    }
}

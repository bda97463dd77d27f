/*
 * Exercises the mute logic of SyncFilter by writing Twitter status JSON by hand, parsing it with
 * TwitterObjectFactory.createStatus, and asserting whether matchesFilters or filter treats the
 * status as muted. StatusBuilder assembles the status JSON one field at a time. FilterBuilder
 * groups MuteFilter objects from MuteFilterFactory by type into the map given to the SyncFilter
 * constructor. Most cases pair a filter with a status that sits just inside or just outside a
 * rule, so the assertions record the expected rules for hashtag equality, word boundaries, case,
 * retweets, mentions and expanded URLs.
 */
package it.tallarel.android.fenix.test;

import android.test.InstrumentationTestCase;

import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.service.SyncFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

public class MuteTest extends InstrumentationTestCase {

    /**
     * Hashtag filters are written with a leading '#', while the status hashtag entities carry bare
     * text. The cases expect whole-tag equality: "#bell" misses "bella" and "#bella" misses
     * "bell". One listed tag equal to one status tag is enough for a match.
     */
    public void testMuteHashtagSingleStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().hashtags("#bella").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("bella").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#bell").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("bella").build());
        assertFalse(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("bell").build());
        assertFalse(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#uno", "#due", "#tre").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("due").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#uno", "#due", "#tre").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("prova", "due", "bella").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#uno").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("prova", "due", "uno").build());
        assertTrue(f.matchesFilters(s));

        // Each status tag differs from a filter tag by one letter ("uuu", "dued", "tres"), and all
        // of them must fail, so neither prefixes nor extended tags may match.
        f = new FilterBuilder().hashtags("#uno", "#due", "#tre").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("uuu", "dued", "tres").build());
        assertFalse(f.matchesFilters(s));
    }

    /**
     * The same rule of a '#'-prefixed filter against bare entity text must hold for non-Latin
     * scripts, including a tag that mixes in digits and underscores.
     */
    public void testMuteUnicodeHashtagSingleStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().hashtags("#مكتوب_على_أتوبيس_الفراعنة").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("مكتوب_على_أتوبيس_الفراعنة").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().hashtags("#ふって打って出てきた言葉が10年後の姿").build();

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().hashtags("ふって打って出てきた言葉が10年後の姿").build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * Only the nested status carries the hashtag. The outer status keeps the default "Prova" text
     * and has no entities, so a match means the filter looks inside retweeted_status.
     */
    public void testMuteHashtagSingleRetweetedStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().hashtags("#bella").build();

        StatusBuilder source = StatusBuilder.get().hashtags("bella");
        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().retweet(source.json).build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * Keyword cases pin the word-boundary rules. Punctuation such as '-', ':', ',', '!' or '.', or
     * a newline, ends a word, but '_' does not. So "_test" and "bellaa" stay unmatched, while
     * "prova_test" matches as a whole keyword.
     */
    public void testMuteKeywordSingleStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().keywords("test").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a simple test!").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().keywords("test").build();
        // The underscore before "test" joins it into a longer word, so this must not match.
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a simple failing _test!").build());
        assertFalse(f.matchesFilters(s));

        f = new FilterBuilder().keywords("ciao bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a ciao bella test!").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().keywords("ciao bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a ciao bella- test!").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().keywords("ciao bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a failing ciao bellaa, test!").build());
        assertFalse(f.matchesFilters(s));

        // A keyword that starts with '#' is checked against the plain text. This status has no
        // hashtag entities at all.
        f = new FilterBuilder().keywords("#bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a #bella test!").build());
        assertTrue("manual hashtag", f.matchesFilters(s));

        f = new FilterBuilder().keywords("#bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a #bella: test!").build());
        assertTrue("manual hashtag", f.matchesFilters(s));

        f = new FilterBuilder().keywords("#bella", "prova_test").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a prova_test: test!").build());
        assertTrue(f.matchesFilters(s));

        // The text "bella,test!" has no spaces. The assertion holds when either keyword hits, and
        // "test!" directly follows the comma.
        f = new FilterBuilder().keywords("|bella", "test!").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("bella,test!").build());
        assertTrue(f.matchesFilters(s));

        // A trailing period after "Ask.fm" must not block the match. The dot inside the keyword
        // has to match the literal dot in the text.
        f = new FilterBuilder().keywords("Ask.fm").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a test, Ask.fm.").build());
        assertTrue(f.matchesFilters(s));

        // Other regex metacharacters are plain text too: "(sigh" breaks no filter, and "c++ code"
        // matches itself.
        f = new FilterBuilder().keywords("c++ code", "(sigh").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("I write c++ code daily").build());
        assertTrue(f.matchesFilters(s));

        // Only a keyword filter is set, so the author set on the status plays no part. The '@'
        // form must match literally in the text.
        f = new FilterBuilder().keywords("@janedoe").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(111, "janedoe").text("@janedoe").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().keywords("Narendra Modi").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("Narendra Modi's rape-charged minister belittles zero tolerance against rape policy: Rashid Alvi http://dnai.in/cf8Z").build());
        assertTrue(f.matchesFilters(s));

        // The keyword and the text differ in case here ("#bella" against "#Bella", and below
        // "#Test" against "#test"), so keyword matching is expected to ignore case.
        f = new FilterBuilder().keywords("#bella").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a test #Bella").build());
        assertTrue("manual case-insensitive hashtag", f.matchesFilters(s));

        // In the newline cases the word either starts a line directly or follows a space after the
        // newline.
        f = new FilterBuilder().keywords("test").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a bella\ntest").build());
        assertTrue("new line", f.matchesFilters(s));

        f = new FilterBuilder().keywords("#Test").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a bella\n#test").build());
        assertTrue("hashtag new line", f.matchesFilters(s));

        f = new FilterBuilder().keywords("#Test").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a bella\n a #test").build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * The three texts probe a whole keyword, the same letters as the start of a longer word, and a
     * phrase right after a colon. The assertion fixes only how many statuses come back, not which
     * ones.
     */
    public void testMuteKeywordMultipleStatuses() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().keywords("test", "bella prova").build();

        // The double-brace initializer makes an anonymous ArrayList subclass that fills itself
        // during construction.
        List<Status> result = f.filter(new ArrayList<Status>() {{
            add(TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a simple test!").build()));
            add(TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a simple testimony!").build()));
            add(TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a a:bella prova!").build()));
        }});
        assertNotNull(result);
        assertEquals(1, result.size());
    }

    /**
     * The first mismatch keeps the screen name but changes the filter's id, and the second changes
     * the author's id. Both expect the id, not the screen name, to decide. testMuteAll also mutes
     * id 111 under a different name.
     */
    public void testMuteUserSingleStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().user(111, "janedoe").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(111, "janedoe").build());
        assertTrue(f.matchesFilters(s));

        f = new FilterBuilder().user(1112, "janedoe").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(111, "janedoe").build());
        assertFalse(f.matchesFilters(s));

        f = new FilterBuilder().user(111, "janedoe").build();
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(999, "janedoe").build());
        assertFalse(f.matchesFilters(s));
    }

    /**
     * The retweeter is the muted user and the original author is not. testMuteAll covers the
     * reverse, so either side of a retweet is expected to trigger the mute.
     */
    public void testMuteUserRetweets() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().user(111, "janedoe").build();

        StatusBuilder source = StatusBuilder.get().user(999, "prova");
        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().retweet(source.json).user(111, "janedoe").build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * The author is not muted. Only a user_mentions entry carries the muted id.
     */
    public void testMuteUserMentionSingleStatus() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().user(111, "janedoe").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(222, "prova").userMention(111, "janedoe").build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * The keyword appears only in the URL entity's display_url, so the first case expects display
     * URLs to be searched. The "ask fm" case must fail, so the dot in a keyword does not stand in
     * for a space.
     */
    public void testUrls() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder().keywords("ask.fm").build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("Bella di padella http:\\/\\/t.co\\/IOwBrTZR").url("http:\\/\\/t.co\\/IOwBrTZR", "ask.fm/a/bpio3i31").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a ask fm test").build());
        assertFalse(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().text("This is a ask.fm test").build());
        assertTrue(f.matchesFilters(s));
    }

    /**
     * All three filter types are set at once, and a status is expected to match as soon as any
     * single rule hits. The last case combines near misses (id 1111, tag "due_", text "padellaa"),
     * and each one must fail.
     */
    public void testMuteAll() throws TwitterException, JSONException {
        SyncFilter f = new FilterBuilder()
                .user(111, "janedoe")
                .hashtags("#uno", "#due", "#tre", "#bellì")
                .keywords("bella di padella", "#qweqwe", "test", "_test_")
                .build();

        Status s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(111, "prova").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(1111, "prova").build());
        assertFalse(f.matchesFilters(s));

        // Here the muted user is the original author, not the retweeter.
        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(999, "prova").retweet(StatusBuilder.get().user(111, "janedoe").json).build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(1111, "prova").hashtags("prova", "due").text("Bella di padella").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(9999, "prova").text("Bella di padella").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(9999, "prova").hashtags("prova", "bellì").text("Bella di padella").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(9999, "prova").hashtags("prova", "not").text("#qweqwe").build());
        assertTrue(f.matchesFilters(s));

        s = TwitterObjectFactory.createStatus(StatusBuilder.get().user(1111, "prova").hashtags("prova", "due_").text("Bella di padellaa").build());
        assertFalse(f.matchesFilters(s));
    }

    /**
     * Collects one status in a JSONObject whose toString output is parsed by
     * TwitterObjectFactory.createStatus. Each setter returns this for chaining and passes on
     * JSONException from org.json. The tests read json directly to nest one builder's object as
     * another's retweeted_status.
     */
    private static class StatusBuilder {
        private JSONObject json = new JSONObject();

        public static StatusBuilder get() throws JSONException {
            return new StatusBuilder();
        }

        private StatusBuilder() throws JSONException {
            // Every status starts with the text "Prova", so a status built without calling text()
            // still has a text field.
            json.put("text", "Prova");
        }

        public StatusBuilder text(String text) throws JSONException {
            json.put("text", text);
            return this;
        }

        /**
         * Unlike url and userMention, which append, this puts a new hashtags array on each call. A
         * second hashtags() call therefore replaces the tags from the first.
         */
        public StatusBuilder hashtags(String... tags) throws JSONException {
            if (!json.has("entities")) {
                JSONObject ent = new JSONObject();
                json.put("entities", ent);
            }

            JSONObject ent = json.getJSONObject("entities");
            JSONArray tt = new JSONArray();
            for (String t : tags) {
                final JSONObject tag = new JSONObject();
                tag.put("text", t);
                // Indices are always [1, 11], whatever the text, so these tests give no coverage
                // of index positions.
                tag.put("indices", new JSONArray() {{put(1); put(11);}});
                tt.put(tag);
            }
            ent.put("hashtags", tt);

            return this;
        }

        public StatusBuilder url(String url, String displayUrl) throws JSONException {
            if (!json.has("entities")) {
                JSONObject ent = new JSONObject();
                json.put("entities", ent);
            }

            JSONObject ent = json.getJSONObject("entities");
            // The urls array is created only on the first call, so repeated url() calls add up.
            // userMention handles user_mentions the same way.
            if (!ent.has("urls")) {
                JSONArray mentions = new JSONArray();
                ent.put("urls", mentions);
            }

            JSONArray urls = ent.getJSONArray("urls");
            JSONObject uu = new JSONObject();
            uu.put("url", url);
            uu.put("display_url", displayUrl);
            uu.put("indices", new JSONArray() {{put(1); put(11);}});
            urls.put(uu);

            return this;
        }

        public StatusBuilder userMention(long id, String screenName) throws JSONException {
            if (!json.has("entities")) {
                JSONObject ent = new JSONObject();
                json.put("entities", ent);
            }

            JSONObject ent = json.getJSONObject("entities");
            if (!ent.has("user_mentions")) {
                JSONArray mentions = new JSONArray();
                ent.put("user_mentions", mentions);
            }

            JSONArray mentions = ent.getJSONArray("user_mentions");
            JSONObject user = new JSONObject();
            user.put("id", id);
            user.put("screen_name", screenName);
            user.put("indices", new JSONArray() {{put(1); put(11);}});
            mentions.put(user);

            return this;
        }

        public StatusBuilder retweet(JSONObject original) throws JSONException {
            json.put("retweeted_status", original);
            return this;
        }

        /**
         * Replaces any earlier user object. Only id and screen_name are set.
         */
        public StatusBuilder user(long id, String screenName) throws JSONException {
            JSONObject user = new JSONObject();
            user.put("id", id);
            user.put("screen_name", screenName);
            json.put("user", user);

            return this;
        }

        /**
         * Serialises the state at this moment, so the same builder can be changed and built again.
         */
        public String build() {
            return json.toString();
        }
    }

    /**
     * Maps each MuteFilter.Type to the filters of that type. A type that is never set has no key
     * at all in the map passed to SyncFilter.
     */
    private static class FilterBuilder {
        private Map<MuteFilter.Type, List<MuteFilter>> filters = new HashMap<>();

        /**
         * Puts a new list on each call, so only the last hashtags() call counts. keywords()
         * behaves the same way.
         */
        public FilterBuilder hashtags(String... tags) {
            List<MuteFilter> f = new ArrayList<>();
            for (String t : tags) {
                f.add(MuteFilterFactory.newHashtagFilter(t));
            }
            filters.put(MuteFilter.Type.HASHTAG, f);
            return this;
        }

        public FilterBuilder keywords(String... words) {
            List<MuteFilter> f = new ArrayList<>();
            for (String t : words) {
                f.add(MuteFilterFactory.newKeywordFilter(t));
            }
            filters.put(MuteFilter.Type.KEYWORD, f);
            return this;
        }

        /**
         * Creates the USER list on the first call and appends after that, so chained user() calls
         * mute several users.
         */
        public FilterBuilder user(long userId, String name) {
            if (!filters.containsKey(MuteFilter.Type.USER)) {
                List<MuteFilter> f = new ArrayList<>();
                filters.put(MuteFilter.Type.USER, f);
            }

            List<MuteFilter> f = filters.get(MuteFilter.Type.USER);
            f.add(MuteFilterFactory.newUserFilter(userId, name));
            return this;
        }

        /**
         * Each test creates a new FilterBuilder for each filter, so no map is shared between
         * SyncFilter instances.
         */
        public SyncFilter build() {
            return new SyncFilter(filters);
        }
    }
}

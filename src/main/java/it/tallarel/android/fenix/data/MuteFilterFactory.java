package it.tallarel.android.fenix.data;

import java.util.Date;

/**
 * Builds new mute filters of each type.
 */
public class MuteFilterFactory {

    /** The text is kept as given, leading "#" included. */
    public static MuteFilter newHashtagFilter(String hashtag) {
        return newFilter(MuteFilter.Type.HASHTAG, hashtag, 0);
    }

    /**
     * The text is stored as given, with no trimming or case change.
     */
    public static MuteFilter newKeywordFilter(String keyword) {
        return newFilter(MuteFilter.Type.KEYWORD, keyword, 0);
    }

    /** Matches the tweet source (client name) as a whole. */
    public static MuteFilter newClientFilter(String source) {
        return newFilter(MuteFilter.Type.CLIENT, source, 0);
    }

    /** The screen name is the text, so the (account, text, type) unique key sees duplicates. */
    public static MuteFilter newUserFilter(long userId, String screenName) {
        return newFilter(MuteFilter.Type.USER, screenName, userId);
    }

    /**
     * Non-user filters pass 0 as user id. The creation date is the moment of the call.
     */
    private static MuteFilter newFilter(MuteFilter.Type type, String text, long userId) {
        MuteFilter f = new MuteFilter();
        f.setType(type);
        f.setTextFilter(text);
        f.setUserIdFilter(userId);
        f.setCreated(new Date());
        return f;
    }

}

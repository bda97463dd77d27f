/*
 * Converts a tweet's raw text and its entities into display text, replacing each entity's range
 * with its display text when it has one. buildClickableText and buildHighlightedText both run
 * buildText and differ only in the span factory: one attaches spans whose clicks go to the
 * TweetEventListener, the other only colors the range. buildDisplayText walks the offsets the same
 * way but returns a plain string. The account and link color are read once in the constructor and
 * reused by every later call, including buildRetweetLabel.
 */
package it.tallarel.android.fenix.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.BaseEntity;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.TweetEntitySpan;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.util.DateFormatter;
import it.tallarel.android.fenix.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TweetViewHelper {

    private static final Map<String, Integer> mFlags;
    static {
        Map<String, Integer> flags = new HashMap<>();
        flags.put("#bra", R.drawable.bra);
        flags.put("#cro", R.drawable.cro);
        flags.put("#mex", R.drawable.mex);
        flags.put("#cmr", R.drawable.cmr);
        flags.put("#esp", R.drawable.esp);
        flags.put("#ned", R.drawable.ned);
        flags.put("#chi", R.drawable.chi);
        flags.put("#aus", R.drawable.aus);
        flags.put("#col", R.drawable.col);
        flags.put("#gre", R.drawable.gre);
        flags.put("#civ", R.drawable.civ);
        flags.put("#jpn", R.drawable.jpn);
        flags.put("#uru", R.drawable.uru);
        flags.put("#crc", R.drawable.crc);
        flags.put("#eng", R.drawable.eng);
        flags.put("#ita", R.drawable.ita);
        flags.put("#sui", R.drawable.sui);
        flags.put("#ecu", R.drawable.ecu);
        flags.put("#fra", R.drawable.fra);
        flags.put("#hon", R.drawable.hon);
        flags.put("#arg", R.drawable.arg);
        flags.put("#bih", R.drawable.bih);
        flags.put("#irn", R.drawable.irn);
        flags.put("#nga", R.drawable.nga);
        flags.put("#ger", R.drawable.ger);
        flags.put("#por", R.drawable.por);
        flags.put("#gha", R.drawable.gha);
        flags.put("#usa", R.drawable.usa);
        flags.put("#bel", R.drawable.bel);
        flags.put("#alg", R.drawable.alg);
        flags.put("#rus", R.drawable.rus);
        flags.put("#kor", R.drawable.kor);
        mFlags = Collections.unmodifiableMap(flags);
    }

    private Context mContext;
    private EntitySpanFactory mActionSpanFactory;
    private EntitySpanFactory mHighlightSpanFactory;
    private TweetEventListener mListener;
    private Account mCurrentAccount;
    private int mClickableTextColor;
    private float mFlagHeight;

    public TweetViewHelper(Activity context, TweetEventListener listener) {
        mContext = context;
        mListener = listener;
        mCurrentAccount = DataStore.get().getCurrentAccount();
        mClickableTextColor = Prefs.get(context).getCurrentPrimaryColor();
        // A stored primary color of 0 counts as unset, so the theme's clickableTextColor attribute
        // is resolved to a color instead.
        if (mClickableTextColor == 0) {
            mClickableTextColor = context.getResources().getColor(Util.getThemeResourceId(context, R.attr.clickableTextColor));
        }
        mFlagHeight = Util.dpToPixel(mContext, 18);
        // Factory for buildClickableText: entity spans report clicks with the entity and its
        // source, and user spans report them with the screen name.
        mActionSpanFactory = new EntitySpanFactory() {

            @Override
            public CharacterStyle buildSpan(TweetEntity entity, BaseEntity sourceEntity) {
                return new TweetEntitySpan(entity, sourceEntity) {
                    @Override
                    public void onClick(View widget) {
                        // With no listener, clicks do nothing.
                        if (mListener != null) {
                            mListener.loadTweetResource(mEntity, mSourceTweet);
                        }
                    }

                    // Not calling super drops ClickableSpan's default link color and underline, so
                    // the span takes only the configured color.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mClickableTextColor);
                    }
                };
            }

            @Override
            public CharacterStyle buildUserSpan(long userId, String userScreenName) {
                return new UserSpan(userId, userScreenName) {
                    @Override
                    public void onClick(View widget) {
                        if (mListener != null) {
                            mListener.loadUser(mUserScreenName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mClickableTextColor);
                    }
                };
            }
        };
        // Returns a plain color span for each entity; its buildUserSpan is left as the null
        // default.
        mHighlightSpanFactory = new EntitySpanFactory() {
             @Override
             public CharacterStyle buildSpan(TweetEntity entity, BaseEntity sourceEntity) {
                return new ForegroundColorSpan(mClickableTextColor);
             }
        };
    }
    
    /**
     * Defaults return null so each factory overrides only the builders it uses; neither factory
     * overrides the one-argument buildSpan.
     */
    private abstract class EntitySpanFactory {
        
        public CharacterStyle buildSpan(TweetEntity entity) {
            return null;
        }

        public CharacterStyle buildSpan(TweetEntity entity, BaseEntity sourceEntity) {
            return null;
        }

        public CharacterStyle buildUserSpan(long userId, String userScreenName) {
            return null;
        }
    }

    /**
     * Same offset walk as buildText, without spans; entities must come in ascending,
     * non-overlapping order because the running deltas only move forward.
     */
    public static String buildDisplayText(BaseEntity entity) {
        StringBuilder s = new StringBuilder(entity.getText());
        // replacementDelta is the net length change from earlier replacements; adjustDelta is the
        // count of low surrogates seen so far, which turns code-point offsets into char indices.
        int replacementDelta = 0;
        int adjustDelta = 0;
        int adjustCheckStart = 0;
        if (entity.getTweetEntities() != null) {
            for (TweetEntity e : entity.getTweetEntities()) {
                String txt = entity.getText();
                // entity offsets count "\uD83D\uDE02" as one, but it is "\uD83D" + "\uDE02" here
                // adjust the offset beforehand: 
                // check the low surrogate count, and add it to adjustDelta
                for (int i = adjustCheckStart; i < e.getStart() + adjustDelta; i++) {
                    if (i < txt.length())
                        if (Character.isLowSurrogate(txt.charAt(i))) {
                            adjustDelta++;
                        }
                }
                // Example: in a text made of one surrogate-pair emoji, a space and "#go", the
                // entity spans code points 2..5; the scan finds the low surrogate at char 1,
                // raising adjustDelta to 1, so the range becomes chars 3..6.
                int adjustedEntityStart = replacementDelta + adjustDelta + e.getStart();
                int adjustedEntityEnd = replacementDelta + adjustDelta + e.getEnd();
                // The scan runs over the original text, so it goes on from the entity's end there.
                adjustCheckStart = adjustDelta + e.getEnd();
                // An entity whose adjusted end lies past the text is skipped and changes neither
                // delta; one without display text leaves the text unchanged.
                if (adjustedEntityEnd <= s.length()) {
                    if (e.getDisplayText() != null) {
                        String replacementString = e.getDisplayText();
                        s.replace(adjustedEntityStart, adjustedEntityEnd, replacementString);
                        // Example: a 23-char link at 10..33 shown as a 13-char display text gives
                        // 10 + 13 - 33 = -10, so the next entity at 40 lands at 30.
                        replacementDelta += e.getStart() + replacementString.length() - e.getEnd();
                    } 

                }
            }
        }

        return s.toString();
    }


    /**
     * The span for each entity is built before the range check, so the factory is called even for
     * entities that are then skipped.
     */
    private Spannable buildText(BaseEntity entity, EntitySpanFactory factory) {
        SpannableStringBuilder s = new SpannableStringBuilder(entity.getText());
        int replacementDelta = 0;
        int adjustDelta = 0;
        int adjustCheckStart =0;
        if (entity.getTweetEntities() != null) {
            for (TweetEntity e : entity.getTweetEntities()) {
                String txt = entity.getText();
                for (int i = adjustCheckStart; i < e.getStart() + adjustDelta; i++) {
                    if (i < txt.length())
                        if (Character.isLowSurrogate(txt.charAt(i))) {
                            adjustDelta++;
                        }
                }
                CharacterStyle span = factory.buildSpan(e, entity);
                int adjustedEntityStart = replacementDelta + adjustDelta +e.getStart();
                int adjustedEntityEnd = replacementDelta + adjustDelta + e.getEnd();
                adjustCheckStart = adjustDelta + e.getEnd();
                if (adjustedEntityEnd <= s.length() ) {
                    if (e.getDisplayText() != null) {
                        String replacementString = e.getDisplayText();
                        s.replace(adjustedEntityStart, adjustedEntityEnd, replacementString);
                        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins
                        // it and text at its end does not; the span covers the display text, not
                        // the original range.
                        s.setSpan(span, adjustedEntityStart, adjustedEntityStart + replacementString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        replacementDelta += e.getStart() + replacementString.length() - e.getEnd();
                    } else {
                        // Without display text, the span covers the original characters at their
                        // shifted position.
                        s.setSpan(span, adjustedEntityStart, adjustedEntityEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return s;
    }

    /**
     * Same replacement as buildClickableText, but the ranges are only colored and cannot be
     * clicked.
     */
    public Spannable buildHighlightedText(BaseEntity entity) {
        return buildText(entity, mHighlightSpanFactory);
    }

    public Spannable buildClickableText(BaseEntity entity) {
        return buildText(entity, mActionSpanFactory);
    }
    public Spannable buildRetweetLabel(Tweet tweet, DateFormatter dateFormatter) {
        SpannableStringBuilder b;

        // Own retweets, whether flagged or with the retweeter matching the account read in the
        // constructor, get the plain retweeted_by_me string with no span or time.
        if (tweet.isRetweetedByMe() || tweet.getRetweetUserId() == mCurrentAccount.getId()) {
            b = new SpannableStringBuilder(mContext.getString(R.string.retweeted_by_me));
        } else {
            String r = mContext.getString(R.string.retweeted_by);
            b = new SpannableStringBuilder(r)
                    .append(" @")
                    .append(tweet.getRetweetUsername())
                    .append(" ")
                    .append(dateFormatter.format(tweet.getRetweetTime()));
            CharacterStyle span = mActionSpanFactory.buildUserSpan(tweet.getRetweetUserId(), tweet.getRetweetUsername());
            // The text is r, " @", the name, " " and the time, so the span starts at the @ and
            // ends after the name; e.g. if r were 12 chars and the name "bob", it covers chars
            // 13..17, "@bob".
            b.setSpan(span, r.length() + 1, r.length() + tweet.getRetweetUsername().length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return b;
    }


}

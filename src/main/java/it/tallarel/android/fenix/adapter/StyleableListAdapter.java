/*
 * Base for the list adapters here. Its constructor reads display preferences once and turns them
 * into pixel font sizes, avatar size and margin, regular and bold typefaces, and a date formatter.
 * Subclasses read these protected fields when styling rows in newView and formatting times in
 * bindView, so a preference change shows only in adapters built afterwards.
 */
package it.tallarel.android.fenix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.util.AbsoluteDateFormatter;
import it.tallarel.android.fenix.util.DateFormatter;
import it.tallarel.android.fenix.util.RelativeDateFormatter;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public abstract class StyleableListAdapter<T> extends BindableListAdapter<T>  {

    protected SharedPreferences mPrefs;

    protected float mTweetFontSize;
    protected float mTimeFontSize;
    protected float mScreenNameFontSize;
    protected float mNameFontSize;
    protected int mAvatarSize;
    protected int mAvatarMargin;
    protected Typeface mTextTypeface;
    protected Typeface mTextBoldTypeface;

    protected DateFormatter mDateFormatter;

    public StyleableListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Must run after mPrefs is assigned, because it reads the font-size preference from it.
        initSizes();
        String typeValue = mPrefs.getString(getContext().getString(R.string.pref_key_font_type),
                getContext().getString(R.string.pref_default_font_type));
        // sans-serif
        if ("0".equals(typeValue)) {
            mTextTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            mTextBoldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
        } else if ("2".equals(typeValue)) { // sans-serif-condensed
            mTextTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            mTextBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        } else { // sans-serif-light
            mTextTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            mTextBoldTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        String dateFormat = mPrefs.getString(
                context.getString(R.string.pref_key_date_format),
                context.getString(R.string.pref_default_date_format));
        // "1" selects absolute dates; any other value selects relative dates.
        if ("1".equals(dateFormat)) {
            mDateFormatter = new AbsoluteDateFormatter();
        } else {
            mDateFormatter = new RelativeDateFormatter();
        }
    }


    private void initSizes() {
        String sp = mPrefs.getString(
                getContext().getString(R.string.pref_key_font_size),
                getContext().getString(R.string.pref_default_font_size));
        // The preference is a signed offset parsed with Float.valueOf; a non-numeric string throws
        // NumberFormatException here.
        float sizeReduction = Float.valueOf(sp);
        // tweet font size
        mTweetFontSize = (int) getContext().getResources().getDimension(
                R.dimen.default_font_size);
        mTweetFontSize += Util.spToPixel(getContext(), sizeReduction);
        mTimeFontSize = (int) getContext().getResources().getDimension(
                R.dimen.default_time_font_size);
        // Only the tweet font grows with a positive offset; time, name, screen-name and avatar
        // sizes only shrink. With "-2", each of the four font sizes gets spToPixel(-2) added, and
        // avatar size and margin each get 2 × dpToPixel(-2). With "2", only the tweet font
        // changes.
        if (sizeReduction < 0) {
            mTimeFontSize += Util.spToPixel(getContext(), sizeReduction);
        }
        mNameFontSize = (int) getContext().getResources().getDimension(
                R.dimen.default_user_name_font_size);
        if (sizeReduction < 0) {
            mNameFontSize += Util.spToPixel(getContext(), sizeReduction);
        }
        mScreenNameFontSize = (int) getContext().getResources().getDimension(
                R.dimen.default_user_screen_name_font_size);
        if (sizeReduction < 0) {
            mScreenNameFontSize += Util.spToPixel(getContext(), sizeReduction);
        }
        mAvatarSize = (int) getContext().getResources().getDimension(
                R.dimen.default_avatar_size);
        mAvatarMargin = (int) getContext().getResources().getDimension(
                R.dimen.default_avatar_margin);
        if (sizeReduction < 0) {
            mAvatarSize += Util.dpToPixel(getContext(), sizeReduction)*2;
            mAvatarMargin += Util.dpToPixel(getContext(), sizeReduction)*2;
        }
    }

}

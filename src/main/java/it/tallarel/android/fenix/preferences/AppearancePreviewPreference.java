/*
 * Renders a disabled sample tweet on the settings screen that mirrors the current appearance
 * preferences. The constructor picks the regular or compact layout and fixes a sample date.
 * onBindView wraps the bound view in a ViewHolder and calls update, which reads layout, date
 * format, media preview, font size, theme and font type from the default SharedPreferences and
 * applies each to the held views. update and updatePreviewText do nothing until a view has been
 * bound, and onColorSelected re-colors only the sample text's leading mention.
 */
package it.tallarel.android.fenix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.colorpicker.ColorPickerSwatch;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.ui.widget.ClickableTextView;
import it.tallarel.android.fenix.util.AbsoluteDateFormatter;
import it.tallarel.android.fenix.util.RelativeDateFormatter;
import it.tallarel.android.fenix.util.ShortRelativeDateFormatter;
import it.tallarel.android.fenix.util.Util;

import java.util.Calendar;
import java.util.Date;

public class AppearancePreviewPreference extends Preference implements ColorPickerSwatch.OnColorSelectedListener {

    /**
     * Set on each bind and null until the first onBindView, which is why update and
     * updatePreviewText check it first.
     */
    private ViewHolder mViewHolder;
    private SharedPreferences mPrefs;
    /**
     * Sample tweet time, fixed once at construction rather than taken anew on each update.
     */
    private Date mDate;

    public AppearancePreviewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only the exact value "regular", ignoring case, selects the full layout; any other stored
        // value gets the compact one.
        String layout = mPrefs.getString(getContext().getString(R.string.pref_key_layout), getContext().getString(R.string.pref_default_layout));
        if ("regular".equalsIgnoreCase(layout)) {
            setLayoutResource(R.layout.preference_appearance_preview);
        } else {
            setLayoutResource(R.layout.preference_appearance_preview_compact);
        }
        // Disabled because the preview only displays settings and takes no clicks.
        setEnabled(false);
        Calendar c = Calendar.getInstance();
        // Calendar.HOUR with -2 moves the clock back two hours, rolling the date back when needed.
        c.add(Calendar.HOUR, -2);
        mDate = c.getTime();
    }


    public AppearancePreviewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppearancePreviewPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // A new holder is built on every bind because the framework can pass a different view each
        // time; update then applies every setting to that view.
        mViewHolder = ViewHolder.init(view);
        update();
    }

    private void updatePreviewText() {
        if (mViewHolder != null) {
            // The stored primary color doubles as the link color; 0 is treated as unset and
            // replaced by the theme's clickable color.
            int linkColor = Prefs.get(getContext()).getCurrentPrimaryColor();

            if (linkColor == 0) {
                linkColor = getDefaultColor();
            }
            SpannableStringBuilder text = new SpannableStringBuilder("@dante nel mezzo del cammin di nostra vita mi ritrovai per una selva oscura, ché la diritta via era smarrita.");

            // Characters 0 to 6 are exactly the six-character leading mention, so only that
            // mention takes the link color.
            text.setSpan(new ForegroundColorSpan(linkColor), 0, 6, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

            mViewHolder.text.setText(text);
        }
    }

    /**
     * Theme values 1 and 2 share the dark clickable color; every other value, including 0, gets
     * the light one. Integer.parseInt throws NumberFormatException if the stored theme is not a
     * number.
     */
    private int getDefaultColor() {
        int color;
        int theme = Integer.parseInt(mPrefs.getString(getContext().getString(R.string.pref_key_theme), getContext().getString(R.string.pref_default_theme)));
        if (theme == 1 || theme == 2) {
            color = getContext().getResources().getColor(R.color.text_clickable_dark);
        } else {
            color = getContext().getResources().getColor(R.color.text_clickable_light);
        }
        return color;
    }

    public void update() {
        if (mViewHolder != null) {

            String layout = mPrefs.getString(getContext().getString(R.string.pref_key_layout), getContext().getString(R.string.pref_default_layout));

            if ("regular".equalsIgnoreCase(layout)) {
                setLayoutResource(R.layout.preference_appearance_preview);
            } else {
                setLayoutResource(R.layout.preference_appearance_preview_compact);
            }

            updatePreviewText();

            // These flags collect overrides decided by the date-format branch and applied further
            // down to the time size and the screen-name visibility.
            boolean forceSmallTimeTextSize = false;
            boolean forceHiddenTwitterName = false;
            String dateFormat = mPrefs.getString(getContext().getString(R.string.pref_key_date_format), getContext().getString(R.string.pref_default_date_format));
            // Format "1" shows an absolute date, and only with the compact layout does it also
            // force the small time size and hide the screen name; every other format shows
            // relative time, shortened in the compact layout.
            if ("1".equals(dateFormat)) {
                mViewHolder.time.setText(new AbsoluteDateFormatter().format(mDate));
                if ("compact".equalsIgnoreCase(layout)) {
                    forceSmallTimeTextSize = true;
                    forceHiddenTwitterName = true;
                }
            } else {

                if ("compact".equalsIgnoreCase(layout)) {
                    mViewHolder.time.setText(new ShortRelativeDateFormatter(getContext()).format(mDate));
                } else {
                    mViewHolder.time.setText(new RelativeDateFormatter().format(mDate));
                }
            }

            String mediaPreviewOption = mPrefs.getString(getContext().getString(R.string.pref_key_media_preview), getContext().getString(R.string.pref_default_media_preview));

            // Value "0" hides both media previews, "1" shows only the small one, and any other
            // value shows only the large one.
            if ("0".equals(mediaPreviewOption)) {
                mViewHolder.mediaPreviewContainer.setVisibility(View.GONE);
                mViewHolder.mediaPreviewContainerSmall.setVisibility(View.GONE);
            } else if ("1".equals(mediaPreviewOption)) {
                mViewHolder.mediaPreviewContainer.setVisibility(View.GONE);
                mViewHolder.mediaPreviewContainerSmall.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mediaPreviewContainer.setVisibility(View.VISIBLE);
                mViewHolder.mediaPreviewContainerSmall.setVisibility(View.GONE);
            }

            String fontDeltaString = mPrefs.getString(getContext().getString(R.string.pref_key_font_size), getContext().getString(R.string.pref_default_font_size));

            // The font-size preference is a signed delta in sp; Float.valueOf throws
            // NumberFormatException on a non-numeric string.
            float fontDelta = Float.valueOf(fontDeltaString);

            int fontSize = (int) getContext().getResources().getDimension(R.dimen.default_font_size);
            // Body text follows the delta in both directions: a delta of 2 adds the pixel size of
            // 2sp to the default dimension. Each size is truncated to whole pixels by the int
            // casts.
            fontSize += Util.spToPixel(getContext(), fontDelta);
            mViewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            int timeFontSize = (int) getContext().getResources().getDimension(R.dimen.default_time_font_size);

            // Time, name and screen-name sizes follow only negative deltas, so a larger font
            // setting leaves them at their defaults while a delta of -2 shrinks each by the pixels
            // of 2sp.
            if(fontDelta < 0)
                timeFontSize += Util.spToPixel(getContext(), fontDelta);

            // The forced small size replaces whatever the delta produced instead of adjusting it.
            if (forceSmallTimeTextSize) {
                timeFontSize = (int) getContext().getResources().getDimension(R.dimen.small_time_font_size);
            }

            mViewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeFontSize);

            int nameSize = (int) getContext().getResources().getDimension(R.dimen.default_user_name_font_size);

            if(fontDelta < 0)
                nameSize += Util.spToPixel(getContext(), fontDelta);

            mViewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);

            int twitterNameSize = (int) getContext().getResources().getDimension(R.dimen.default_user_screen_name_font_size);

            if(fontDelta < 0)
                twitterNameSize += Util.spToPixel(getContext(), fontDelta);

            mViewHolder.twitterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, twitterNameSize);
            mViewHolder.twitterName.setVisibility(forceHiddenTwitterName ? View.GONE : View.VISIBLE);

            int avatarSize = (int) getContext().getResources().getDimension(R.dimen.default_avatar_size);
            int avatarRightMargin = (int) getContext().getResources().getDimension(R.dimen.default_avatar_margin);

            // A negative delta shrinks the avatar by twice the delta in dp, for both width and
            // height, and narrows its right margin the same way; with -2, each loses the pixels of
            // 4dp.
            if (fontDelta < 0) {
                avatarSize += 2 * Util.dpToPixel(getContext(), fontDelta);
                avatarRightMargin += 2 * Util.dpToPixel(getContext(), fontDelta);
            }

            // The layout params are edited in place, and the cast below requires the avatar's
            // parent to be a RelativeLayout or it throws ClassCastException.
            mViewHolder.avatar.getLayoutParams().width = avatarSize;
            mViewHolder.avatar.getLayoutParams().height = avatarSize;

            ((RelativeLayout.LayoutParams) mViewHolder.avatar.getLayoutParams()).rightMargin = avatarRightMargin;


            // Themes 0, 1 and 2 each apply a matching set of background and text colors; any other
            // value leaves the views with the colors they already have.
            int theme = Integer.parseInt(mPrefs.getString(getContext().getString(R.string.pref_key_theme), getContext().getString(R.string.pref_default_theme)));

            if (theme == 0) {
                mViewHolder.externalContainer.setBackgroundResource(R.color.background_light);

                mViewHolder.container.setBackgroundResource(R.color.secondary_background_light);
                mViewHolder.text.setTextColor(getContext().getResources().getColor(R.color.tweet_text_light));
                mViewHolder.time.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_light));
                mViewHolder.twitterName.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_light));
                mViewHolder.name.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_light));

            } else if (theme == 1) {
                mViewHolder.externalContainer.setBackgroundResource(R.color.background_dark);

                mViewHolder.container.setBackgroundResource(R.color.secondary_background_dark);
                mViewHolder.text.setTextColor(getContext().getResources().getColor(R.color.tweet_text_dark));
                mViewHolder.time.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_dark));
                mViewHolder.twitterName.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_dark));
                mViewHolder.name.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_dark));

            } else if (theme == 2) {
                mViewHolder.externalContainer.setBackgroundResource(R.color.background_black);

                mViewHolder.container.setBackgroundResource(R.color.secondary_background_black);
                mViewHolder.text.setTextColor(getContext().getResources().getColor(R.color.tweet_text_black));
                mViewHolder.time.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_black));
                mViewHolder.twitterName.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_secondary_black));
                mViewHolder.name.setTextColor(getContext().getResources().getColor(R.color.tweet_foreground_black));
            }

            String fontType = mPrefs.getString(getContext().getString(R.string.pref_key_font_type), getContext().getString(R.string.pref_default_font_type));

            // Font type "0" uses regular sans-serif, "2" condensed and any other value light; only
            // the body text changes typeface.
            if ("0".equals(fontType)) {
                mViewHolder.text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            } else if ("2".equals(fontType)) {
                mViewHolder.text.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            } else {
                mViewHolder.text.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
        }
    }

    @Override
    public void onColorSelected(int color) {
        updatePreviewText();
    }


    /**
     * Caches the views of one bound preview layout so update can reach them without new lookups;
     * both layouts must provide each id that update touches, or the matching field is null and
     * update throws.
     */
    private static class ViewHolder {
        public final View externalContainer;
        public final View container;
        public final TextView name;
        public final TextView twitterName;
        public final TextView time;
        public final ClickableTextView text;
        public final TextView retweet;
        public final ImageView avatar;
        public final ImageView mediaPreview;
        public final View mediaPreviewContainer;
        public final ImageView mediaPreviewSmall;
        public final View mediaPreviewContainerSmall;

        public static ViewHolder init(View view) {
            return new ViewHolder(view);
        }

        private ViewHolder(View view) {
            // Stores the holder on the view as its tag.
            view.setTag(this);
            externalContainer = view.findViewById(R.id.preview_container);
            container = view.findViewById(R.id.container);
            name = (TextView) view.findViewById(R.id.user_name);
            twitterName = (TextView) view.findViewById(R.id.user_tweetname);
            time = (TextView) view.findViewById(R.id.tweet_time);
            text = (ClickableTextView) view.findViewById(R.id.tweet_text);
            retweet = (TextView) view.findViewById(R.id.retweeted_by);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            mediaPreview = (ImageView) view.findViewById(R.id.media_preview);
            mediaPreviewContainer = view.findViewById(R.id.media_preview_container);
            mediaPreviewSmall = (ImageView) view.findViewById(R.id.media_preview_small);
            mediaPreviewContainerSmall = view.findViewById(R.id.media_preview_container_small);
        }
    }
}

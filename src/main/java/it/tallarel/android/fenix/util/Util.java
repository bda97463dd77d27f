/*
 * Static helpers called from across the app: dp/sp to pixels, theme attribute lookup, connectivity
 * checks, the soft keyboard, a blocking HTTP GET, and sharing, copying, translating and widget
 * refresh. readUrl hands the response body to readStream and turns every error into null.
 * shareTweet and shareTweetLink both build their text, the latter through getTweetLink, and pass
 * it to the private share chooser.
 */
package it.tallarel.android.fenix.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.widget.FenixWidgetProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers: units, theme attributes, network state, keyboard, sharing and widgets.
 */
public class Util {

    private static final String TAG = Lumber.makeLogTag(Util.class);

    public static float dpToPixel(Context context, float dp) {
        // applyDimension multiplies by the display density, so 16dp at density 2.0 gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPixel(Context context, float sp) {
        // Scaled like dp and also by the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Returns the resource id the current theme gives to the attribute, 0 if none. */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed to the final resource. If the
        // attribute is not in the theme, the new TypedValue keeps resourceId 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null active network, such as in airplane mode, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager also yields null, so both callers report no network.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        // MATCH_DEFAULT_ONLY limits the query to activities that take implicit intents, which are
        // the ones startActivity would resolve.
        return !context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the view's window token, so it only acts on a view that is attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String numberFormat(int number) {
        // Groups digits for the default locale, so 12345 becomes "12,345" in English.
        return NumberFormat.getIntegerInstance().format(number);
    }

    /** GETs the URL and returns the body, or null on any failure or a non-2xx answer. */
    public static String readUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both 15-second timeouts bound the blocking request made by getResponseCode. Do not
            // call this on the main thread, where Android throws NetworkOnMainThreadException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division keeps only the status class: 204 / 100 is 2 and continues, while
            // 301 / 100 is 3 and returns null.
            if (connection.getResponseCode() / 100 != 2) return null;
            return readStream(connection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block runs on every path, including the early null return and the catch,
            // so a connection that was opened is released.
            if (connection != null) connection.disconnect();
        }
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 only at end of stream and may fill less than the 4096-byte buffer, so
        // only the n bytes read are copied.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters whole when
        // they straddle two buffer reads.
        return out.toString("UTF-8");
    }

    /** The public link of the tweet (of the original one for a retweet). */
    public static String getTweetLink(Tweet tweet) {
        // A retweet links to the retweeted tweet through getOriginalId().
        long id = tweet.isRetweet() ? tweet.getOriginalId() : tweet.getId();
        return "https://twitter.com/" + tweet.getUser().getScreenName() + "/status/" + id;
    }

    public static void shareTweet(Activity activity, Tweet tweet) {
        // Example: screen name "ann" and text "hi" give "@ann: hi".
        share(activity, String.format("@%s: %s", tweet.getUser().getScreenName(), tweet.getText()));
    }

    public static void shareTweetLink(Activity activity, Tweet tweet) {
        share(activity, getTweetLink(tweet));
    }

    private static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app picker titled with R.string.share each time, rather than a
        // remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "tweet" is only the clip's description; the text argument is what gets pasted.
        cm.setPrimaryClip(ClipData.newPlainText("tweet", text));
    }

    /** Opens the text in the web translator, into the device language. */
    public static void translate(Activity activity, String text) {
        try {
            // The target is the device language code, for example "it", while "auto" lets the page
            // detect the source language. URL-encoding keeps spaces and '#' intact inside the
            // fragment.
            String url = "https://translate.google.com/#auto/" + Locale.getDefault().getLanguage()
                    + "/" + URLEncoder.encode(text, "UTF-8");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Lumber.LOGW(TAG, "Cannot translate", e);
        }
    }

    /** Tells the timeline widgets that their list data changed. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        // Looks up only widgets of FenixWidgetProvider. When none are placed the array is empty
        // and no notification is sent.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, FenixWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            // Makes each widget's RemoteViewsFactory run onDataSetChanged again for the
            // widget_list collection.
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }

    /** Unread-count ("quick") widgets: the code holds no provider for them, so nothing to update. */
    public static void updateQuickWidgets(Context context) {
    }

}

/*
 * Drives the tweet screen's media and link handling end to end under Robolectric against the
 * StandIn server and its State: each test seeds users, tweets and media, signs in a viewer, opens
 * the tweet, taps an image or a link, then builds whatever activity the tap started from the
 * captured Intent. Tests check the photo pager, the GIF and Vine video players, the Instagram
 * viewer, YouTube links and the web browser. Most waits are bounded polls or fixed idles of the
 * main looper, since loading runs asynchronously. The static helpers at the end synthesise taps
 * and swipes and read the image matrix.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.ComposeActivityTest.app;
import static it.tallarel.android.fenix.ui.activity.ComposeActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixel sizes, so the Vine thumbnail's width check and the
 * PNG written by Screen.png both work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewersTest {

  /** A tweet's photos open at the one tapped; a swipe pages, a tap hides the controls, a double tap zooms. */
  @Test public void tweetPhotos() throws Exception {
    State s = StandIn.state();
    long friend = StandIn.newUser("Photographer");
    long tweet = s.addTweet(friend, "three photos", s.addPhoto(640, 480), s.addPhoto(480, 640),
        s.addPhoto(600, 600));
    StandIn.signIn(StandIn.newUser("Viewer"));
    TweetActivity t = tweet(tweet);
    ViewGroup grid = (ViewGroup) ((ViewGroup) t.findViewById(R.id.tweet_images_container)).getChildAt(0);
    for (int i = 0; i < grid.getChildCount(); i++) {
      // The counter then reads "2 / 3", so the tag 1 marks the second of the three photos; only
      // that cell is clicked.
      if (Integer.valueOf(1).equals(grid.getChildAt(i).getTag())) click(grid.getChildAt(i));
    }
    // The tap does not start the viewer itself; the Intent it recorded is taken from the shadow
    // and used to build the activity.
    ImageActivity a = Robolectric.buildActivity(ImageActivity.class, shadowOf(t).getNextStartedActivity())
        .setup().get();
    TextView counter = (TextView) a.findViewById(R.id.image_counter);
    assertEquals("2 / 3", counter.getText().toString());

    ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
    long at = SystemClock.uptimeMillis();
    float w = pager.getWidth(), y = pager.getHeight() / 2f;
    touch(pager, at, MotionEvent.ACTION_DOWN, w * 0.95f, y);
    // A fast right-to-left drag: x runs 0.95w, 0.81w, 0.67w … down to 0.11w in 10 ms steps, then
    // lifts at 0.05w after 70 ms, enough to page forward.
    for (int i = 1; i <= 6; i++) touch(pager, at + i * 10, MotionEvent.ACTION_MOVE, w * (0.95f - i * 0.14f), y);
    touch(pager, at + 70, MotionEvent.ACTION_UP, w * 0.05f, y);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("3 / 3", counter.getText().toString());

    // Page index 2 is the third photo, now shown; its image view is fetched through the adapter's
    // fragment.
    ImageView image = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView()
        .findViewById(R.id.imageview);
    // The image loads asynchronously; the matrix and taps are meaningless until a drawable is set.
    StandIn.until(() -> image.getDrawable() != null, 10000);
    // A single tap hides the controls; the second-long idle lets any delayed tap handling and
    // animation finish before visibility is read.
    tap(image);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.GONE, a.findViewById(R.id.image_controls).getVisibility());
    tap(image);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, a.findViewById(R.id.image_controls).getVisibility());
    // The fitted scale before zooming is the baseline for the double tap below.
    float fit = scale(image);
    // Two tap() calls, each down/up 50 ms apart plus a 100 ms idle, land close enough together to
    // form a double tap.
    tap(image);
    tap(image);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(scale(image) > fit * 1.5f);
    // Screen.png writes the rendered window to a file.
    Screen.png(a, "target/image-screen.png");
  }

  /** A GIF plays in the video viewer; an Instagram link opens its image; YouTube falls back to the link. */
  @Test public void gifInstagramYouTube() throws Exception {
    State s = StandIn.state();
    long friend = StandIn.newUser("Mover");
    long gif;
    // The GIF bytes come from the StandIn server over HTTP; try-with-resources closes the stream
    // once read.
    try (InputStream in = new URL(StandIn.server().baseUrl() + "img/gif/wow.gif").openStream()) {
      gif = s.addTweet(friend, "so animated", s.addMedia(readAll(in)));
    }
    long insta = s.addTweet(friend, "on insta https://instagram.com/p/BXyz12/");
    long yt = s.addTweet(friend, "watch https://www.youtube.com/watch?v=dQw4w9WgXcQ");
    StandIn.signIn(StandIn.newUser("Watcher"));

    TweetActivity t = tweet(gif);
    click(((ViewGroup) t.findViewById(R.id.tweet_images_container)).getChildAt(0));
    Intent video = shadowOf(t).getNextStartedActivity();
    String url = StandIn.server().baseUrl() + "img/media/" + s.tweet(gif).mediaIds[0] + ".gif";
    // Registers the GIF's URL with ShadowMediaPlayer as 2000 ms long with no preparation delay, so
    // the VideoView can prepare and play it after the idle.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
    VideoActivity v = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
    VideoView player = (VideoView) v.findViewById(R.id.video_view);
    assertEquals(url, shadowOf(player).getVideoURIString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(player.isPlaying());
    // Clicking the viewer's root closes it, which isFinishing confirms.
    click(v.findViewById(R.id.video_root));
    assertTrue(v.isFinishing());

    t = tweet(insta);
    click(((ViewGroup) t.findViewById(R.id.tweet_images_container)).getChildAt(0));
    InstagramActivity i = Robolectric.buildActivity(InstagramActivity.class, shadowOf(t).getNextStartedActivity())
        .setup().get();
    click(i.findViewById(R.id.image_open_in_browser));
    Intent browser = shadowOf(i).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The browser Intent carries the Instagram post URL unchanged from the tweet text.
    assertEquals("https://instagram.com/p/BXyz12/", browser.getDataString());

    t = tweet(yt);
    // Without the YouTube app installed, the link falls back to a plain ACTION_VIEW of the URL.
    tapLink(t, "youtube");
    Intent watch = shadowOf(t).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, watch.getAction());
    assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", watch.getDataString());

    PackageInfo youTubeApp = new PackageInfo(); // with the YouTube app the tweet's player cues the video
    youTubeApp.packageName = "com.google.android.youtube";
    // Registers the package with the shadow package manager, so a freshly opened tweet finds the
    // YouTube app.
    shadowOf(app().getPackageManager()).installPackage(youTubeApp);
    TweetActivity withApp = tweet(yt);
    // A new TweetActivity is needed because the package is only seen at creation; the poll waits
    // until the video container's texts include the video id.
    StandIn.until(() -> Screen.text(withApp.findViewById(R.id.tweet_video_container)).contains("dQw4w9WgXcQ"), 10000);
  }

  /** A Vine link shows the post's thumbnail in the tweet; a tap plays its video. */
  @Test public void vine() throws Exception {
    State s = StandIn.state();
    long friend = StandIn.newUser("Viner");
    // The media id returned here also names the .mp4 URL the player must load.
    long video = s.addMedia(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
    // The Vine post is keyed by "loop" plus the friend's id, which is the same key the tweet's
    // link ends with below.
    s.addVine("loop" + friend, s.addPhoto(320, 240), video);
    long tweet = s.addTweet(friend, "again https://vine.co/v/loop" + friend);
    StandIn.signIn(StandIn.newUser("Vine Watcher"));

    TweetActivity t = tweet(tweet);
    ImageView thumbnail = (ImageView) ((ViewGroup) t.findViewById(R.id.tweet_images_container)).getChildAt(0);
    // Waiting for a 320-pixel-wide bitmap confirms the Vine's own 320×240 thumbnail loaded, not
    // merely some drawable.
    StandIn.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 320, 10000);
    click(thumbnail);
    String url = StandIn.server().baseUrl() + "img/media/" + video + ".mp4";
    // Registered before the activity is built, because the player sets its source while being set
    // up.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
    VideoActivity v = Robolectric.buildActivity(VideoActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
    VideoView player = (VideoView) v.findViewById(R.id.video_view);
    assertEquals(url, shadowOf(player).getVideoURIString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The player must be both playing and still open after a second.
    assertTrue(player.isPlaying() && !v.isFinishing());
  }

  /** A web link opens in the app's browser, or outside it as the setting says; the reader view on request. */
  @Test public void webLinks() throws Exception {
    State s = StandIn.state();
    String page = "http://example.com/story";
    // The article gives the reader view a title and body to extract.
    s.addArticle(page, "The Story", "<p>Once upon a time.</p>");
    long friend = StandIn.newUser("Linker");
    long tweet = s.addTweet(friend, "read " + page);
    StandIn.signIn(StandIn.newUser("Reader"));
    TweetActivity t = tweet(tweet);

    tapLink(t, "example.com");
    WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
    // With default preferences the link opens in the app's WebView, loading the page URL directly.
    assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

    // Preferences persist for the rest of this test, so the reader view stays on for the later
    // steps.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("readability", "1").commit();
    tapLink(t, "example.com");
    web = Robolectric.buildActivity(WebActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
    WebView view = (WebView) web.findViewById(R.id.webview);
    StandIn.until(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 10000);
    // The reader view loads extracted HTML with a base URL instead of the page URL, and sets the
    // activity title from the article.
    assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Once upon a time."));
    assertEquals("The Story", web.getTitle().toString());
    String unread = "http://example.com/unread"; // nothing to read there: the page itself
    // Built directly with the "arg_url" extra, without a tweet.
    WebActivity plain = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("arg_url", unread)).setup().get();
    StandIn.until(() -> unread.equals(shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl()), 10000);

    // Turning the internal browser off makes the same tap start an external ACTION_VIEW, even with
    // the reader setting still on.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("internal_browser", false).commit();
    tapLink(t, "example.com");
    Intent out = shadowOf(t).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals(page, out.getDataString());
  }

  private static TweetActivity tweet(long id) {
    TweetActivity t = Robolectric.buildActivity(TweetActivity.class,
        new Intent(app(), TweetActivity.class).putExtra("arg_tweet_id", id)).setup().get();
    // Waits until the tweet text is filled in, so its link spans and image views exist before a
    // test uses them.
    StandIn.until(() -> ((TextView) t.findViewById(R.id.tweet_text)).length() > 0, 10000);
    return t;
  }

  /** Taps the link of the tweet's text that shows the given part. */
  private static void tapLink(Activity a, String part) {
    TextView text = (TextView) a.findViewById(R.id.tweet_text);
    // The cast requires the text to carry spans, as linkified tweet text does.
    Spanned s = (Spanned) text.getText();
    for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
      // The first span whose covered text contains part is clicked; for "example.com" that is the
      // article link.
      if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(part)) {
        span.onClick(text);
        // Idling lets the click's posted work run, so the started Intent is recorded before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    // The message includes the whole text to show which links were there.
    throw new AssertionError("no link " + part + " in " + s);
  }

  private static float scale(ImageView image) {
    float[] m = new float[9];
    image.getImageMatrix().getValues(m);
    // The horizontal scale of the image matrix, e.g. a 600-pixel-wide photo fitted into a
    // 300-pixel view reads 0.5.
    return m[Matrix.MSCALE_X];
  }

  private static void touch(View v, long time, int action, float x, float y) {
    // The given time serves as both the down time and the event time; meta state is 0.
    v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
  }

  private static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    // Down and up are 50 ms apart at the view's centre, short enough to count as a tap, not a long
    // press.
    touch(v, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
    touch(v, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static byte[] readAll(InputStream in) throws Exception {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] b = new byte[4096];
    // Copies in 4096-byte chunks until read returns -1 at end of stream.
    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    return out.toByteArray();
  }
}

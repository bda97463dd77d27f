/*
 * Robolectric UI tests of the tweet composer that drive ComposeActivity and the screens which open
 * it, then check what the StandIn server received. Each test signs in server users, builds
 * activities from the intents the app starts, taps views through click, and feeds results of
 * activities started for result back by hand. Sending only queues PostTweetService, so
 * startService runs it, and posted reads the server's tweets by text. The class runs in NATIVE
 * graphics mode, so bitmaps are really drawn, compressed and read pixel by pixel, which png and
 * corner depend on.
 */
package it.tallarel.android.fenix.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;


import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.service.PostTweetService;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.fragment.HomeTimelineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeActivityTest {

  /**
   * From the main screen's button: three gallery images and a camera photo (shrunk to 1600 px),
   * the place, two accounts; each account posts, and the tweet shows in the app's timeline.
   */
  @Test public void postImagesPlaceFromTwoAccounts() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Poster"), alt = StandIn.newUser("Alt Poster");
    StandIn.signIn(alt);
    // me is signed in last, so it is the current account and alt is added through the account
    // dialog.
    StandIn.signIn(me);
    // The location permission is granted and GPS reports 45.5, 9.25, the coordinates checked on
    // both posted tweets.
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(45.5);
    here.setLongitude(9.25);
    here.setTime(System.currentTimeMillis());
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    // A resolvable camera activity is registered for ACTION_IMAGE_CAPTURE, so the take-photo
    // action has somewhere to send its intent.
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "camera";
    camera.activityInfo.name = "camera.Shoot";
    shadowOf(app().getPackageManager())
        .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    // MediaScanner answers under the MediaStore authority, which lets the camera's file output be
    // turned into a file uri.
    Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    // refresh_on_tweet is turned on, so a SyncService start is expected after the post, as awaited
    // at the end of the test.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("refresh_on_tweet", true).commit();

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main.findViewById(R.id.floating_button));
    // The composer is built from the intent that the floating button started.
    ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    TextView text = (TextView) c.findViewById(R.id.tweet_text);
    text.setText("four pictures #composed");
    for (int i = 0; i < 3; i++) {
      ShadowActivity.IntentForResult pick = attach(c, R.id.action_import_gallery);
      assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
      // Each gallery image is 2400x1200, and the upload is expected at 1600x800: scaled by 2/3 so
      // the long side is 1600.
      shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK,
          new Intent().setData(Uri.fromFile(png(new File(app().getCacheDir(), "g" + i + ".png"), 2400, 1200))));
      // A final copy of the count for the lambda: 1, 2, then 3 attachments.
      int n = i + 1;
      StandIn.until(() -> attachments(c) == n, 10000);
    }
    ShadowActivity.IntentForResult shot = attach(c, R.id.action_take_photo);
    // The photo is written to the EXTRA_OUTPUT path that the app chose. At 1000x3000 its long side
    // is the height, expected as 1600 on the fourth media.
    File photo = png(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
        1000, 3000);
    shadowOf(c).receiveResult(shot.intent, Activity.RESULT_OK, null);
    StandIn.until(() -> attachments(c) == 4, 10000);
    // Once the camera photo is attached, the file at the camera's output path no longer exists.
    assertFalse(photo.exists());
    // With four attachments, neither more images nor a GIF can be added.
    assertFalse(c.findViewById(R.id.attach_image).isEnabled());
    assertFalse(c.findViewById(R.id.search_gif).isEnabled());
    // The counter is 140 minus the text length minus 24 for the media; this text has 23
    // characters, so it shows 93.
    assertEquals(String.valueOf(140 - text.length() - 24), text(c, R.id.tweet_length));

    click(c.findViewById(R.id.attach_location));
    click(c.findViewById(R.id.compose_current_user_avatar_container));
    Dialog accounts = ShadowDialog.getLatestDialog();
    ListView rows = (ListView) accounts.findViewById(R.id.list_view);
    for (int i = 0; i < rows.getCount(); i++) {
      // Only the row whose account is alt is clicked, adding it beside the current account; the
      // two distinct authors are checked after sending.
      if (((Account) rows.getItemAtPosition(i)).getId() == alt) shadowOf(rows).performItemClick(i);
    }
    click(((android.app.AlertDialog) accounts).getButton(Dialog.BUTTON_POSITIVE));

    click(c.findViewById(R.id.send_button));
    // Send closes the composer; the post itself only runs when PostTweetService is started next.
    assertTrue(c.isFinishing());
    startService(PostTweetService.class);
    // Each account posts its own tweet with four uploads, hence the longer 30 s wait.
    StandIn.until(() -> posted("four pictures #composed").size() == 2, 30000);
    for (State.Tweet t : posted("four pictures #composed")) {
      // A delta of 0 demands the exact coordinates that GPS reported.
      assertEquals(45.5, t.lat, 0);
      assertEquals(9.25, t.lon, 0);
      assertEquals(4, t.mediaIds.length);
      assertEquals(1600, s.media(t.mediaIds[0]).w);
      assertEquals(800, s.media(t.mediaIds[0]).h);
      assertEquals(1600, s.media(t.mediaIds[3]).h);
    }
    assertEquals(2, posted("four pictures #composed").stream().map(t -> t.userId).distinct().count());

    // The main screen refreshes after a tweet (refresh_on_tweet) and shows it.
    StandIn.until(() -> startService(SyncService.class), 10000);
    // The tweet must appear in a HomeTimelineFragment's list on the main screen.
    StandIn.until(() -> shows(main, posted("four pictures #composed").get(0).id), 20000);
  }

  /** A GIF chosen from the trending list, then from a search, is attached alone and uploaded. */
  @Test public void attachGifFromTrendingOrSearch() throws Exception {
    long me = StandIn.newUser("Gif Poster");
    StandIn.state().addGif("kitten cat", 240, 180);
    // The account id in the tags makes this GIF the only match for the search below.
    StandIn.state().addGif("dog puppy" + me, 200, 150);
    StandIn.signIn(me);
    ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class).setup().get();
    click(c.findViewById(R.id.search_gif));
    ShadowActivity.IntentForResult search = shadowOf(c).getNextStartedActivityForResult();
    GifSearchActivity g = Robolectric.buildActivity(GifSearchActivity.class, search.intent).setup().get();
    // The trending list holds every GIF on the server, so it has at least the two added here.
    StandIn.until(() -> gifs(g).getCount() >= 2, 10000); // trending: all that the service holds
    EditText query = (EditText) g.findViewById(R.id.gif_search_text);
    query.setText("puppy" + me);
    System.setProperty("fenix.giphyBaseURL", StandIn.server().baseUrl() + "gone/"); // a failing search ends its spinner
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The failed search must leave the list shown with no rows.
    StandIn.until(() -> gifs(g).isShown() && gifs(g).getCount() == 0, 10000);
    // Reapplying the server's properties points GIF requests back at the working server, so the
    // repeated search succeeds.
    StandIn.server().applySystemProperties();
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    StandIn.until(() -> gifs(g).getCount() == 1, 10000);
    shadowOf(gifs(g)).performItemClick(0);
    assertTrue(g.isFinishing());
    // The GIF screen's result is handed to the composer as the system would pass it.
    shadowOf(c).receiveResult(search.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
    StandIn.until(() -> attachments(c) == 1, 10000);
    // A GIF is attached alone, so both attach buttons are disabled.
    assertFalse(c.findViewById(R.id.attach_image).isEnabled());
    assertFalse(c.findViewById(R.id.search_gif).isEnabled());

    ((TextView) c.findViewById(R.id.tweet_text)).setText("a puppy gif for you");
    click(c.findViewById(R.id.send_button));
    startService(PostTweetService.class);
    StandIn.until(() -> posted("a puppy gif for you").size() == 1, 20000);
    // The media uploaded with the tweet has type image/gif.
    assertEquals("image/gif", StandIn.state().media(posted("a puppy gif for you").get(0).mediaIds[0]).type);
  }

  /** From a tweet: reply (names and reply id), and a quote that is too long goes to TwitLonger. */
  @Test public void replyAndLongQuote() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Replier"), friend = StandIn.newUser("Friend"), third = StandIn.newUser("Third");
    // The text starts with a mention of third, so the reply must address both users. It is long
    // enough that the quote below is offered the long-post option.
    String said = "@" + s.user(third).screenName + " I have been thinking about this for a very long time now,"
        + " and the answer is not what most of us expected at first, sadly enough.";
    long tweet = s.addTweet(friend, said);
    StandIn.signIn(me);
    TweetActivity t = Robolectric.buildActivity(TweetActivity.class,
        new Intent(app(), TweetActivity.class).putExtra("arg_tweet_id", tweet)).setup().get();
    // The tweet loads asynchronously; the check waits until its text, which starts with "@", is
    // shown.
    StandIn.until(() -> text(t, R.id.tweet_text).startsWith("@"), 10000);

    click(t.findViewById(R.id.reply_button));
    ComposeActivity reply = Robolectric.buildActivity(ComposeActivity.class,
        shadowOf(t).getNextStartedActivity()).setup().get();
    String friendName = s.user(friend).screenName;
    // The reply is prefilled with the author first, then the other mentioned user, followed by a
    // trailing space.
    assertEquals("@" + friendName + " @" + s.user(third).screenName + " ", text(reply, R.id.tweet_text));
    assertEquals("In reply to @" + friendName, text(reply, R.id.tweet_in_reply_to_user));
    ((EditText) reply.findViewById(R.id.tweet_text)).append("agreed, in reply");
    click(reply.findViewById(R.id.send_button));
    startService(PostTweetService.class);
    StandIn.until(() -> posted("agreed, in reply").size() == 1, 20000);
    // The posted reply carries the id of the tweet it answers.
    assertEquals(tweet, posted("agreed, in reply").get(0).inReplyToStatusId);

    click(t.findViewById(R.id.retweet_button));
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // The popup item with id 1 is the one that opens the quote composer checked next.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
    ComposeActivity quote = Robolectric.buildActivity(ComposeActivity.class,
        shadowOf(t).getNextStartedActivity()).setup().get();
    String quoted = "RT @" + friendName + ": " + said;
    assertEquals(quoted, text(quote, R.id.tweet_text));
    // The quote is too long for one tweet, so the long-post view is visible.
    assertEquals(View.VISIBLE, quote.findViewById(R.id.twitlonger).getVisibility());
    click(quote.findViewById(R.id.send_button));
    startService(PostTweetService.class);
    StandIn.until(() -> posted("RT @" + friendName).size() == 1, 20000);
    // The last space-separated word of the posted tweet is the link, and its last path segment is
    // the key under which the server stored the full quote.
    String link = posted("RT @" + friendName).get(0).text.replaceFirst(".* ", "");
    assertEquals(quoted, s.longPosts().get(link.replaceFirst(".*/", "")));
  }

  /** A failed post leaves a draft and a retry notification, which reopens the composer with it. */
  @Test public void failedPostOffersRetry() throws Exception {
    // An account whose access was revoked on the service.
    long me = StandIn.newUser("Revoked");
    // Unlike signIn, only the consumer keys are stored, and the account is added with tokens that
    // the service refuses.
    StandIn.bootstrapped();
    Account revoked = new Account(me, "revoked", "revoked");
    revoked.setScreenName(StandIn.state().user(me).screenName);
    DataStore.get().addAccount(revoked);
    ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class).setup().get();
    ((TextView) c.findViewById(R.id.tweet_text)).setText("will not go");
    click(c.findViewById(R.id.send_button));
    startService(PostTweetService.class);
    NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    // The post fails asynchronously, so the test waits up to 20 s for notification 10001.
    StandIn.until(() -> shadowOf(nm).getNotification(10001) != null, 20000);
    // The failed text is kept as exactly one draft.
    assertEquals(1, DataStore.get().drafts().get().size());

    // The notification's pending intent carries the intent that reopens the composer.
    Intent retry = shadowOf(shadowOf(nm).getNotification(10001).contentIntent).getSavedIntent();
    ComposeActivity again = Robolectric.buildActivity(ComposeActivity.class, retry).setup().get();
    assertEquals("will not go", text(again, R.id.tweet_text));
    // Reopening the composer with the retry intent takes the draft out of the store.
    assertTrue(DataStore.get().drafts().get().isEmpty());
  }

  /** Leaving with text saves a draft; the drafts dialog lists, restores, deletes and clears them. */
  @Test public void drafts() {
    StandIn.signIn(StandIn.newUser("Drafter"));
    leaveWith("first draft");
    leaveWith("second draft");
    // Each back press with text saves a draft and shows this toast.
    assertEquals("Saved as draft", ShadowToast.getTextOfLatestToast());

    ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class).setup().get();
    ListView list = drafts(c);
    assertEquals(2, list.getCount());
    // The draft is deleted through its row's own button, leaving one row.
    click(row(list, "first draft").findViewById(R.id.delete_draft));
    assertEquals(1, list.getCount());
    // Tapping the remaining row puts its text back in the composer and removes it from the store.
    shadowOf(list).performItemClick(0);
    assertEquals("second draft", text(c, R.id.tweet_text));
    assertTrue(DataStore.get().drafts().get().isEmpty());

    leaveWith("third draft");
    list = drafts(Robolectric.buildActivity(ComposeActivity.class).setup().get());
    // The clear-all button empties both the dialog's list and the store.
    click(ShadowDialog.getLatestDialog().findViewById(R.id.clear_all_button));
    assertEquals(0, list.getCount());
    assertTrue(DataStore.get().drafts().get().isEmpty());
  }

  /** Typing @ or # suggests known users and hashtags; a tap completes the word. */
  @Test public void autocomplete() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Typist"), friend = StandIn.newUser("Zebediah");
    s.follow(me, friend);
    StandIn.signIn(me);
    // The friend list is fetched from the server and stored as the account's users, so the @
    // suggestions have a source.
    DataStore.get().setUsers(me, TwitterClient.get().getTwitterInstance().getFriendsList(me, -1));
    DataStore.get().addHashtag("robolectric");
    ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class).setup().get();
    EditText text = (EditText) c.findViewById(R.id.tweet_text);

    text.setText("hi @zeb");
    text.setSelection(text.length());
    // The suggestion views sit inside the first child of the container.
    ViewGroup users = (ViewGroup) ((ViewGroup) c.findViewById(R.id.users_suggestions_container)).getChildAt(0);
    // The test waits for two child views of the suggestion container.
    StandIn.until(() -> users.getChildCount() == 2, 10000);
    click(users.getChildAt(0));
    // Tapping completes the partial name with the full screen name and a trailing space.
    assertEquals("hi @" + s.user(friend).screenName + " ", text.getText().toString());

    text.append("#robo");
    ViewGroup tags = (ViewGroup) ((ViewGroup) c.findViewById(R.id.hashtag_suggestions_container)).getChildAt(0);
    // The container must also be visible, not only filled.
    StandIn.until(() -> tags.getChildCount() == 1
        && c.findViewById(R.id.hashtag_suggestions_container).isShown(), 10000);
    click(tags.getChildAt(0));
    assertEquals("hi @" + s.user(friend).screenName + " #robolectric ", text.getText().toString());
  }

  /** Text or an image shared from another app, and a /intent/tweet link, open the composer filled. */
  @Test public void shareIntoComposer() throws Exception {
    StandIn.signIn(StandIn.newUser("Sharer"));
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "http://example.com/x");
    // The shared subject and text are joined with " - ".
    assertEquals("Title - http://example.com/x", text(open(send), R.id.tweet_text));

    File gif = new File(app().getCacheDir(), "shared.gif");
    // A GIF is copied from the server into a local file so that it can be shared by file uri.
    try (InputStream in = new URL(StandIn.server().baseUrl() + "img/gif/cat.gif").openStream()) {
      Files.copy(in, gif.toPath());
    }
    ComposeActivity c = open(new Intent(Intent.ACTION_SEND).setType("image/gif")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gif)));
    StandIn.until(() -> attachments(c) == 1, 10000);
    // A shared GIF counts as a GIF attachment, so GIF search is disabled.
    assertFalse(c.findViewById(R.id.search_gif).isEnabled());

    WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://twitter.com/intent/tweet?text=Read%20this&url=http%3A%2F%2Fexample.com%2Fy"))).setup().get();
    // The link's text and url parameters are joined by a newline.
    assertEquals("Read this\nhttp://example.com/y",
        text(open(shadowOf(w).getNextStartedActivity()), R.id.tweet_text));
    w = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://twitter.com/share?url=http%3A%2F%2Fexample.com%2Fa"))).setup().get();
    assertEquals("http://example.com/a", text(open(shadowOf(w).getNextStartedActivity()), R.id.tweet_text)); // a url alone
  }

  /** A photo that cannot be saved to the cache (its folder taken by a file) is reported as failed. */
  @Test public void attachmentThatCannotBeSaved() throws Exception {
    StandIn.signIn(StandIn.newUser("Unsaved"));
    // A plain file named compose_cache takes the place where the attachment folder would go, so
    // saving the picked image fails.
    assertTrue(new File(app().getExternalCacheDir(), "compose_cache").createNewFile());
    File picked = png(new File(app().getCacheDir(), "lost.png"), 40, 40);
    ComposeActivity c = open(new Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picked)));
    StandIn.until(() -> c.getString(R.string.cannot_attach_image).equals(ShadowToast.getTextOfLatestToast()), 10000);
    // The failed image must not be added to the attachments.
    assertEquals(0, attachments(c));
  }

  /** Tapping an attached photo opens the editor; a rotation is saved and shown in the composer. */
  @Test public void editAttachment() throws Exception {
    StandIn.signIn(StandIn.newUser("Editor"));
    // png paints the left half red and the right half blue, so the top-right corner of this
    // 800x400 image starts out blue.
    File picked = png(new File(app().getCacheDir(), "wide.png"), 800, 400);
    ComposeActivity c = open(new Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picked)));
    StandIn.until(() -> attachments(c) == 1, 10000);
    ((TextView) c.findViewById(R.id.tweet_text)).setText("turned");
    RecyclerView list = (RecyclerView) c.findViewById(R.id.attachments_list);
    // Blue at the top right gives -1; the preview is polled because it is loaded asynchronously.
    StandIn.until(() -> corner(list) == -1, 10000);

    click(list.getChildAt(0));
    ShadowActivity.IntentForResult edit = shadowOf(c).getNextStartedActivityForResult();
    AttachmentActivity a = Robolectric.buildActivity(AttachmentActivity.class, edit.intent).setup().get();
    click(a.findViewById(R.id.attachment_rotate));
    click(a.findViewById(R.id.attachment_save));
    assertTrue(a.isFinishing());
    shadowOf(c).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    // After the saved rotation the top-right corner is red, so corner returns 1.
    StandIn.until(() -> corner(list) == 1, 10000);
    Screen.png(c, "target/compose-screen.png");
  }

  // ---- helpers ----

  /** A tap, then the frame it starts. */
  static void click(View v) {
    // Fails the test if the view handled no click, then runs what the click posted to the main
    // looper.
    assertTrue(v.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  static android.app.Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** The system's media scanner, which a file:// camera output goes through (targetSdk < 30). */
  public static class MediaScanner extends ContentProvider {
    @Override public Bundle call(String method, String arg, Bundle extras) {
      Bundle out = new Bundle();
      // Whatever string is passed as arg is taken as a file path and returned as a file uri under
      // EXTRA_STREAM; the other methods do nothing.
      out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return out;
    }

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      return null;
    }

    @Override public String getType(Uri u) {
      return null;
    }

    @Override public Uri insert(Uri u, ContentValues v) {
      return null;
    }

    @Override public int delete(Uri u, String s, String[] a) {
      return 0;
    }

    @Override public int update(Uri u, ContentValues v, String s, String[] a) {
      return 0;
    }
  }

  private static ComposeActivity open(Intent i) {
    // setClass sends the intent to ComposeActivity whatever component it carried before.
    return Robolectric.buildActivity(ComposeActivity.class, i.setClass(app(), ComposeActivity.class)).setup().get();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Runs, as the system would, the next started service of that class; false if none is waiting. */
  static boolean startService(Class<? extends android.app.Service> cls) {
    // Idling first lets work posted on the main looper queue its service starts before the search.
    shadowOf(Looper.getMainLooper()).idle();
    // Intents of other classes ahead of a match are taken off the queue and are not run.
    for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
      if (i.getComponent().getClassName().equals(cls.getName())) {
        // The service goes through onStartCommand with start id 1, unlike runStartedServices in
        // SyncServiceTest, which calls onHandleIntent directly.
        Robolectric.buildService(cls, i).create().startCommand(0, 1);
        return true;
      }
    }
    return false;
  }

  private static List<State.Tweet> posted(String part) {
    List<State.Tweet> r = new ArrayList<>();
    // All of the server's tweets are matched by substring of their text.
    for (State.Tweet t : StandIn.state().tweets()) if (t.text.contains(part)) r.add(t);
    return r;
  }

  private static ShadowActivity.IntentForResult attach(ComposeActivity c, int item) {
    click(c.findViewById(R.id.attach_image));
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // The attach button opens a popup, whose item is chosen through the shadow's listener; the
    // activity that the item started for result is returned.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    return shadowOf(c).getNextStartedActivityForResult();
  }

  private static int attachments(ComposeActivity c) {
    // The main looper is idled first, so that attachments added by posted work are counted.
    shadowOf(Looper.getMainLooper()).idle();
    return ((RecyclerView) c.findViewById(R.id.attachments_list)).getAdapter().getItemCount();
  }

  /** The colour at the top right of the first attachment's preview: 1 red, -1 blue, 0 other. */
  private static int corner(RecyclerView list) {
    // Idling 500 ms of main-looper time gives the preview time to load before it is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    if (list.getChildCount() == 0) return 0;
    View v = list.getChildAt(0).findViewById(R.id.attachment_image);
    // The preview view is drawn into a bitmap of its own size, and the pixel 4 px in from the
    // right and top edges is compared exactly with pure red and pure blue.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    int p = b.getPixel(v.getWidth() - 4, 4);
    return p == Color.RED ? 1 : p == Color.BLUE ? -1 : 0;
  }

  private static boolean shows(MainActivity main, long tweetId) {
    for (Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (!(f instanceof HomeTimelineFragment)) continue;
      ListView l = ((HomeTimelineFragment) f).getListView();
      // Each item of every HomeTimelineFragment's list is checked for a Tweet with that id.
      for (int i = 0; i < l.getAdapter().getCount(); i++) {
        Object o = l.getAdapter().getItem(i);
        if (o instanceof Tweet && ((Tweet) o).getId() == tweetId) return true;
      }
    }
    return false;
  }

  private static ListView gifs(GifSearchActivity g) {
    shadowOf(Looper.getMainLooper()).idle();
    // The list is the one inside the fragment hosted in main_container of the GIF screen.
    return (ListView) g.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()
        .findViewById(R.id.list_view);
  }

  private static void leaveWith(String text) {
    ActivityController<ComposeActivity> c = Robolectric.buildActivity(ComposeActivity.class).setup();
    ((TextView) c.get().findViewById(R.id.tweet_text)).setText(text);
    // The back press is what saves the draft; the activity is then taken through pause, stop and
    // destroy.
    c.get().onBackPressed();
    c.pause().stop().destroy();
  }

  private static ListView drafts(ComposeActivity c) {
    click(c.findViewById(R.id.show_drafts));
    return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
  }

  private static View row(ListView list, String text) {
    // Only the rows that currently have views are searched, and null is returned when no row shows
    // that text.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = (TextView) list.getChildAt(i).findViewById(R.id.draft_text);
      if (t.getText().toString().equals(text)) return list.getChildAt(i);
    }
    return null;
  }

  static File png(File f, int w, int h) throws Exception {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(b);
    canvas.drawColor(Color.BLUE);
    // The clip keeps the second fill to the left half, so for a width of 800, x below 400 is red
    // and the rest stays blue.
    canvas.clipRect(0, 0, w / 2, h);
    canvas.drawColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }
}

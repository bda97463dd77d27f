/*
 * Exercises the tweet rows of MainActivity's list under Robolectric against the StandIn server.
 * Each test creates users, follows and tweets through the State s, signs in, and launches
 * MainActivity. It then drives a row's buttons, popups, dialogs and text spans, and checks both
 * the requests the server recorded and what the UI shows. The private helpers find a row by tweet
 * id, pick popup items, tap dialog actions, and send touches at the laid-out position of a
 * substring in a TextView.
 */
package it.tallarel.android.fenix.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.TweetViewHolder;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.TweetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.MainActivityTest.follow;
import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.list;
import static it.tallarel.android.fenix.ui.activity.Screen.runServices;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.screen;
import static it.tallarel.android.fenix.ui.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetAdapterTest {

  /**
   * Runs before each test and before any launch, so the app sees the server's system properties
   * when it starts.
   */
  @Before public void useThisSandboxServer() {
    StandIn.server().applySystemProperties();
  }
  /**
   * The server-side data: users, follows, tweets, and the request log that hits reads.
   */
  private State s = StandIn.state();
  private MainActivity main;

  private void launch() throws Exception {
    // After the activity is set up, runServices runs the work it started, so the timeline rows
    // exist before row() searches for them.
    main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arg_first_launch", true)).setup().get();
    runServices();

  }

  /** Retweet, retweet from another account, like and unlike, delete own, share and copy. */
  @Test public void rowActions() throws Exception {
    // A second account is created so the retweet-as dialog has two accounts to choose from.
    long me = StandIn.newUser("Row Me"), friend = StandIn.newUser("Row Friend"), second = StandIn.newUser("Row Second");
    s.follow(me, friend);
    long theirs = s.addTweet(friend, "worth sharing");
    long mine = s.addTweet(me, "regret this");
    StandIn.signIn(second);
    // me signs in last, and the hits checks below expect the actions to come from me.
    StandIn.signIn(me);
    launch();

    // Each click sends one request and toggles the row's favourite marker: like shows it VISIBLE,
    // unlike hides it with GONE.
    row(theirs).favoriteButton.performClick();
    runServices();
    // hits counts only requests made by the given account, so one account's calls cannot satisfy a
    // check on another.
    assertEquals(1, hits("favorites/create", me));
    assertEquals(View.VISIBLE, row(theirs).favoriteImageView.getVisibility());
    row(theirs).favoriteButton.performClick();
    runServices();
    assertEquals(1, hits("favorites/destroy", me));
    assertEquals(View.GONE, row(theirs).favoriteImageView.getVisibility());

    row(theirs).retweetButton.performClick();
    // The retweet button opens a popup menu, and pick chooses its retweet entry.
    pick(R.string.retweet);
    runServices();
    assertEquals(1, hits("retweet/" + theirs, me));
    assertEquals(main.getString(R.string.retweet_successful), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, row(theirs).retweet.getVisibility());

    PopupMenu retweetPopup = ShadowPopupMenu.getLatestPopupMenu();
    hold(row(theirs).retweetButton);
    // The popup reference is unchanged, which proves the long press opened only the account dialog
    // and no new popup.
    assertTrue(ShadowPopupMenu.getLatestPopupMenu() == retweetPopup); // the long press opens no popup as well
    Dialog d = ShadowDialog.getLatestDialog();
    ListView accounts = (ListView) d.findViewById(R.id.list_view);
    assertEquals(2, accounts.getAdapter().getCount());
    // Both signed-in accounts are listed, and the loop clicks whichever row holds second, since
    // this test does not rely on their order.
    for (int i = 0; i < 2; i++) {
      if (((Account) accounts.getAdapter().getItem(i)).getId() == second) shadowOf(accounts).performItemClick(i);
    }
    runServices();
    assertEquals(1, hits("retweet/" + theirs, second));

    row(theirs).otherActionsButton.performClick();
    pick(R.string.share);
    // Share goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
    Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("@" + s.user(friend).screenName + ": worth sharing", share.getStringExtra(Intent.EXTRA_TEXT));
    row(theirs).otherActionsButton.performClick();
    pick(R.string.copy_tweet);
    // Copy puts the same "@screenName: text" string on the clipboard that share sends.
    assertEquals("@" + s.user(friend).screenName + ": worth sharing", clip());

    row(theirs).otherActionsButton.performClick();
    // findItem(1) returns null, so the menu for another user's tweet holds no item with id 1.
    assertEquals(null, ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(1)); // no Delete on theirs
    row(mine).otherActionsButton.performClick();
    pick(R.string.delete);
    runServices();
    // After delete the server no longer has the tweet (s.tweet gives null), and its text is gone
    // from the list.
    assertEquals(null, s.tweet(mine));
    assertTrue(!text(list(main)).contains("regret this"));
  }

  /** Reply and quote open the composer prefilled; a quoted tweet shows as a card that opens it. */
  @Test public void composerAndQuotedCard() throws Exception {
    long me = StandIn.newUser("Card Me"), friend = StandIn.newUser("Card Friend"), far = StandIn.newUser("Card Far");
    s.follow(me, friend);
    long quoted = s.addTweet(far, "words from afar");
    // Linking to another tweet's status URL makes the row show that tweet as a quoted card.
    long card = s.addTweet(friend, "look https://twitter.com/" + s.user(far).screenName + "/status/" + quoted);
    long plain = s.addTweet(friend, "reply to me");
    StandIn.signIn(me);
    launch();

    row(plain).replyButton.performClick();
    // follow(main) opens the activity that main started. screen returns its texts, in which the
    // reply box holds "@friend " on a line of its own.
    String compose = screen(follow(main)); // the text box holds the mention, the tweet is shown above
    // Passing compose as the message prints the whole screen text when the check fails.
    assertTrue(compose, compose.contains("\n@" + s.user(friend).screenName + " \n") && compose.contains("reply to me"));
    row(plain).retweetButton.performClick();
    pick(R.string.quote);
    assertTrue(screen(follow(main)).contains("reply to me"));

    // Lets the quoted tweet's fetch finish and the list rebind before the card's text is read.
    StandIn.settle();
    idle();
    assertTrue(text(row(card).quotedTweetView).contains("words from afar"));
    row(card).quotedTweetView.performClick();
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(TweetActivity.class.getName(), open.getComponent().getClassName());
  }

  /** A quoted tweet whose first fetch failed is fetched again when its card is next shown. */
  @Test public void quotedCardAfterFailedFetch() throws Exception {
    long me = StandIn.newUser("Retry Me"), friend = StandIn.newUser("Retry Friend"), far = StandIn.newUser("Retry Far");
    s.follow(me, friend);
    long before = s.addTweet(far, "older words");
    // The link targets before + 2, an id that does not exist yet, so the first fetch of the quoted
    // tweet fails. With before = 40, the card takes 41.
    long card = s.addTweet(friend, "look https://twitter.com/" + s.user(far).screenName + "/status/" + (before + 2));
    StandIn.signIn(me);
    launch();
    // Ids are handed out in sequence, so this new tweet takes exactly the id the card links to (42
    // in that example).
    assertEquals(before + 2, s.addTweet(far, "words from afar")); // there now, not at the first fetch
    // A new MainActivity binds the rows again, and showing the card again must fetch the quoted
    // tweet a second time.
    main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app opened again
    runServices();
    assertTrue(text(row(card).quotedTweetView).contains("words from afar"));
  }

  /** A long press on a link, hashtag or mention offers to open, share, copy or mute it. */
  @Test public void entityLongPress() throws Exception {
    long me = StandIn.newUser("Entity Me"), friend = StandIn.newUser("Entity Friend"), loud = StandIn.newUser("Entity Loud");
    s.follow(me, friend);
    // One tweet holding a link, a hashtag and a mention, each a separate entity to long press.
    long t = s.addTweet(friend, "see http://example.com/page about #rowtag with @" + s.user(loud).screenName);
    StandIn.signIn(me);
    launch();

    longPress(row(t).text, "example.com");
    tap(R.string.open_in_browser);
    assertEquals("http://example.com/page", shadowOf(main).getNextStartedActivity().getDataString());
    // The returned entity dialog lets the share step check that a different dialog, the share
    // target list, is now the latest and is showing.
    Dialog entity = longPress(row(t).text, "example.com");
    tap(R.string.share);
    assertTrue(ShadowDialog.getLatestDialog() != entity && ShadowDialog.getLatestDialog().isShowing()); // share to
    longPress(row(t).text, "#rowtag");
    tap(R.string.copy_hashtag);
    assertEquals("#rowtag", clip());
    // "@entity_loud" is the mention as shown in the text for the user named "Entity Loud".
    longPress(row(t).text, "@entity_loud");
    tap(R.string.mute_user);
    assertEquals(main.getString(R.string.user_muted), ShadowToast.getTextOfLatestToast());
    // Muting stores a filter for that user under the signed-in account.
    assertTrue(DataStore.get().getUserMuteFilter(me, loud) != null);
  }

  /** A tap on a link after a long press let go off it opens it; a status link with no id opens as a page. */
  @Test public void linkTaps() throws Exception {
    long me = StandIn.newUser("Tap Me"), friend = StandIn.newUser("Tap Friend");
    s.follow(me, friend);
    // The second link ends at "/status/" with no id.
    long t = s.addTweet(friend, "see http://example.com/page or https://twitter.com/someone/status/");
    StandIn.signIn(me);
    launch();

    // The press starts on the link but is let go on "see", and then the dialog is dismissed. The
    // tap that follows must still open the link.
    longPress(row(t).text, "example.com", "see").dismiss();
    tap(row(t).text, "example.com");
    // A tap opens the link in an activity that receives it as the arg_url extra, while the
    // long-press "open in browser" action sends it as intent data.
    assertEquals("http://example.com/page", shadowOf(main).getNextStartedActivity().getStringExtra("arg_url"));
    tap(row(t).text, "twitter.com");
    assertEquals("https://twitter.com/someone/status/", shadowOf(main).getNextStartedActivity().getStringExtra("arg_url"));
  }

  /** Links shown shorter and an emoji before later entities: the row and a quoting card show each in place. */
  @Test public void textAroundEmoji() throws Exception {
    long me = StandIn.newUser("Emoji Me"), friend = StandIn.newUser("Emoji Friend");
    s.follow(me, friend);
    // The emoji is written as a surrogate pair, two Java chars for one character, so every entity
    // after it sits at a shifted char offset.
    long t = s.addTweet(friend, "see http://example.com/page \uD83D\uDE02 #one http://example.com/two");
    long card = s.addTweet(friend, "look https://twitter.com/" + s.user(friend).screenName + "/status/" + t);
    StandIn.signIn(me);
    launch();
    StandIn.settle();
    idle();

    // The shown text has links without their scheme.
    String shown = "see example.com/page \uD83D\uDE02 #one example.com/two";
    Spanned text = (Spanned) row(t).text.getText();
    assertEquals(shown, text.toString());
    // Exactly one ClickableSpan covers the range from the last link to the end of the text, so
    // that span sits on the right characters despite the emoji and the shortened links.
    assertEquals(1, text.getSpans(shown.indexOf("example.com/two"), shown.length(), ClickableSpan.class).length);
    assertTrue(text(row(card).quotedTweetView).contains(shown));
  }

  private TweetViewHolder row(long id) {
    ListView l = list(main);
    for (int i = 0; i < l.getChildCount(); i++) {
      Object h = l.getChildAt(i).getTag();
      // A row is matched through the Tweet stored as its reply button's tag. Only child views
      // currently in the list are searched, so a row outside the visible area fails with the
      // AssertionError.
      if (h instanceof TweetViewHolder && ((Tweet) ((TweetViewHolder) h).replyButton.getTag()).getId() == id) return (TweetViewHolder) h;
    }
    throw new AssertionError("no row for " + id);
  }

  /** Taps the item of the open popup menu. */
  private void pick(int title) {
    PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
    for (int i = 0; i < p.getMenu().size(); i++) {
      MenuItem item = p.getMenu().getItem(i);
      // Calls the popup's listener directly with every item whose title equals the string, then
      // idle runs whatever the choice posted.
      if (item.getTitle().toString().equals(main.getString(title))) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(item);
    }
    idle();
  }

  private Dialog longPress(TextView v, String part) {
    return longPress(v, part, part);
  }

  /** Pressed on part, held, and let go on the text upOn. */
  private Dialog longPress(TextView v, String part, String upOn) {
    float[] down = at(v, part), up = at(v, upOn);
    long now = SystemClock.uptimeMillis();
    v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, down[0], down[1], 0));
    // performLongClick fires the long press between DOWN and UP without waiting for the timeout.
    // The UP, stamped 600 ms later, ends the gesture at upOn.
    v.performLongClick();
    v.onTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, up[0], up[1], 0));
    idle();
    return ShadowDialog.getLatestDialog();
  }

  private void tap(TextView v, String part) {
    float[] p = at(v, part);
    long now = SystemClock.uptimeMillis();
    v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
    v.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, p[0], p[1], 0));
    idle();
  }

  private static float[] at(TextView v, String part) {
    // The +1 aims one character into part, so the point falls inside its span and not on the
    // boundary before it. In "see example.com/page", "example.com" starts at 4, so the offset is
    // 5.
    int off = v.getText().toString().indexOf(part) + 1;
    Layout l = v.getLayout();
    // x is the horizontal position of that offset, and y is 2 px below the top of its line. Both
    // add the view's total padding to give view coordinates.
    return new float[] {v.getTotalPaddingLeft() + l.getPrimaryHorizontal(off), v.getTotalPaddingTop() + l.getLineTop(l.getLineForOffset(off)) + 2};
  }

  /** A finger held on the view past the long-press time, then lifted. */
  private static void hold(View v) {
    long now = SystemClock.uptimeMillis();
    // The press lands at (1, 1), just inside the view. The idle between DOWN and UP runs the main
    // looper while the finger is still down.
    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    idle();
    // The UP takes the current uptime, so its event time is later than the DOWN's.
    v.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    idle();
  }

  /** Taps the action of the open dialog. */
  private void tap(int label) {
    View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    java.util.ArrayList<View> found = new java.util.ArrayList<>();
    // findViewsWithText matches views whose text contains the label, ignoring case, and the first
    // match is clicked.
    root.findViewsWithText(found, main.getString(label), View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    idle();
  }

  private long hits(String path, long caller) {
    // Counts requests to the path that were made by the caller account.
    return s.requests(path).stream().filter(h -> h.callerId == caller).count();
  }

  private String clip() {
    // Returns the text of the primary clip's first item.
    return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
  }
}
